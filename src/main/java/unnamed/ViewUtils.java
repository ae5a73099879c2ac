package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

/** Small view setters of the calendar views, and a view's offsets inside one of its ancestors. */
public class ViewUtils {

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /** The size is in pixels, as Resources.getDimension gives it. */
    public static void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    public static void setTypefaceStyle(TextView view, int style) {
        view.setTypeface(Typeface.defaultFromStyle(style));
    }

    public static void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static int getLeftOffset(View view, Class<?> ancestor) {
        int left = 0;
        View v = view;
        while (v != null && !ancestor.isInstance(v)) {
            left += v.getLeft();
            v = parentView(v);
        }
        return left;
    }

    public static int getTopOffset(View view, Class<?> ancestor) {
        int top = 0;
        View v = view;
        while (v != null && !ancestor.isInstance(v)) {
            top += v.getTop();
            v = parentView(v);
        }
        return top;
    }

    public static int getRightOffset(View view, Class<?> ancestor) {
        View root = ancestorOf(view, ancestor);
        return root == null ? 0 : root.getWidth() - getLeftOffset(view, ancestor) - view.getWidth();
    }

    public static int getBottomOffset(View view, Class<?> ancestor) {
        View root = ancestorOf(view, ancestor);
        return root == null ? 0 : root.getHeight() - getTopOffset(view, ancestor) - view.getHeight();
    }

    private static View ancestorOf(View view, Class<?> ancestor) {
        View v = view;
        while (v != null && !ancestor.isInstance(v)) {
            v = parentView(v);
        }
        return v;
    }

    private static View parentView(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View) parent : null;
    }
}
