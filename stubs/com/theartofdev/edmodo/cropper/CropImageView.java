package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo:android-image-cropper is
 * not served on Maven Central). It shows the picture, turns it by quarter turns, and crops the turned
 * picture to its crop window: the whole picture, or the largest centred window of the aspect ratio set.
 * The window is not dragged by touch.
 */
public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCropImageCompleteListener listener;
    private Bitmap source;
    private int degrees;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap loaded = bitmap;
            handler.post(() -> {
                source = loaded;
                setImageBitmap(rotated());
            });
        }).start();
    }

    public int getImageResource() {
        return 0;
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setMultiTouchEnabled(boolean enabled) {
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(this.degrees + degrees);
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = ((degrees % 360) + 360) % 360;
        if (source != null) setImageBitmap(rotated());
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fixedAspectRatio = true;
    }

    public void clearAspectRatio() {
        fixedAspectRatio = false;
    }

    public void resetCropRect() {
        if (source != null) setImageBitmap(rotated());
    }

    public void getCroppedImageAsync() {
        new Thread(() -> {
            Bitmap result = null;
            Exception error = null;
            try {
                Bitmap image = rotated();
                int w = image.getWidth();
                int h = image.getHeight();
                if (fixedAspectRatio) {
                    if (w * aspectY > h * aspectX) {
                        w = h * aspectX / aspectY;
                    } else {
                        h = w * aspectY / aspectX;
                    }
                }
                result = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
            } catch (Exception e) {
                error = e;
            }
            final CropResult cropResult = new CropResult(result, error);
            handler.post(() -> {
                if (listener != null) listener.onCropImageComplete(this, cropResult);
            });
        }).start();
    }

    private Bitmap rotated() {
        if (degrees == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
