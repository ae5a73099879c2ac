package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a media request's file is kept (its directory and file name), and writing bitmaps and copies there.
 */
public class CacheFiles {

    /** The request's file; its directory is made when missing. */
    public static File getFile(BaseRequest request) {
        File file = new File(request.getDirectory(), request.getFileName());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        return file;
    }

    /** Copies the file into the request's file. */
    public static void copyFile(BaseRequest request, File source) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(getFile(request))) {
            StreamUtils.copy(in, out);
        }
    }

    /** Copies what the uri holds into the request's file. */
    public static void copyFromUri(Context context, BaseRequest request, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(getFile(request))) {
            if (in == null) throw new IOException("no content at " + uri);
            StreamUtils.copy(in, out);
        }
    }

    public static String getPath(BaseRequest request) {
        return getFile(request).getPath();
    }

    /** Writes the bitmap to the request's file as PNG. */
    public static void saveBitmap(BaseRequest request, Bitmap bitmap) throws IOException {
        if (saveBitmap(request, bitmap, "image/png") == null) throw new IOException("bitmap not written");
    }

    /**
     * Writes the bitmap to the request's file, as JPEG for a JPEG MIME type and as PNG otherwise.
     * Returns the request, or null when it could not be written.
     */
    public static BaseRequest saveBitmap(BaseRequest request, Bitmap bitmap, String mimeType) {
        Bitmap.CompressFormat format = "image/jpeg".equals(mimeType) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(getFile(request))) {
            return bitmap != null && bitmap.compress(format, 90, out) ? request : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
