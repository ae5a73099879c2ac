package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap sizes, scaling and EXIF orientation of pictures.
 */
public class BitmapBlurHelper {

    /** Width and height of the picture at the uri, without decoding its pixels ({0, 0} when unreadable). */
    public static int[] getImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** The picture at the uri, sampled down so that its longer side comes near maxSize (null when unreadable). */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxSize) {
        int[] size = getImageSize(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSize > 0 && Math.max(size[0], size[1]) / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bitmap scaled so that its longer side is at most maxSize (the same bitmap when it already is). */
    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) return bitmap;
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The EXIF orientation of the picture at the uri (ExifInterface.ORIENTATION_*), normal when unknown. */
    public static int getOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The picture in the file, sampled down so that its longer side comes near maxSize (0: full size). */
    public static Bitmap decodeBitmap(Context context, File file, int maxSize) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap blurred: shrunk by the radius and drawn back to its size with filtering. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int factor = Math.max(1, radius);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                Math.max(1, bitmap.getHeight() / factor), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** The bitmap itself, ready to show (null stays null). */
    public static Bitmap apply(Bitmap bitmap) {
        return bitmap;
    }
}
