package unnamed;

import java.io.File;

/**
 * The test of ExtensionFilter: a file name in a directory matches when it ends with the extension.
 */
public class FileNameMatcher {

    public static boolean matches(String extension, File dir, String name) {
        return name.endsWith(extension);
    }
}
