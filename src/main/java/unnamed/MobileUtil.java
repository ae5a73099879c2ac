package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.rentavel.dragonce.App;

/**
 * Screen measures and device checks used by the home screen.
 */
public class MobileUtil {

    /** The client's name sent to the OAuth login page. */
    public static String getLoginParameter() {
        return App.getInstance().getPackageName();
    }

    /** On each return to the home screen: the device passcode rule of the current account. */
    public static void checkState(Activity activity) {
        PasscodeUtils.verifyCredentialAndRun(activity, App.getInstance().loadCredential(), o -> {
        });
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
