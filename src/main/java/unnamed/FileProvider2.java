/*
 * Declares seven File getters so callers get directories and working files without knowing their
 * paths.
 */
package unnamed;

import java.io.File;

public interface FileProvider2 {

    File getCacheDir();

    File getFilesDir();

    File getExternalDir();

    File getTempFile();

    File getOutputFile();

    File getPreviewFile();

    File getDefaultFile();
}
