package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for use with {@link File#list(FilenameFilter)}.
 */
public final class ExtensionFilter implements FilenameFilter {
    public final String extension;

    /**
     * Creates a name filter for the given extension.
     *
     * @param extension The file extension.
     * @return The filter.
     */
    public static FilenameFilter forExtension(final String extension) {
        return new ExtensionFilter(extension);
    }

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        return FileNameMatcher.matches(extension, dir, name);
    }
}
