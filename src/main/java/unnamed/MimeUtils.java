package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File-name extensions and the MIME types they stand for.
 */
public class MimeUtils {

    /** The extension of a file name, lower case, without the dot ("" when it has none). */
    public static String getExtension(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) return "";
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The MIME type of an extension, or null when the system knows none. */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
