/*
 * Wraps Android runtime permission checks and requests for activities. isGranted and
 * isGrantedInContext ask ContextCompat directly. requestPermissions sends the platform request,
 * first showing an explanation dialog when any permission needs a rationale. checkPermissions goes
 * through Dexter and reports the outcome to a Callback<Boolean>, showing a dialog first when
 * anything is denied; AttachmentPicker calls it and acts only on true.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionHelper {

    public static boolean isGranted(Activity context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isGrantedInContext(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when the rationale dialog was shown and the request waits until OK is tapped,
     * and false when the request was sent at once; the outcome reaches the activity's
     * onRequestPermissionsResult under requestCode.
     */
    public static boolean requestPermissions(final Activity activity, final int requestCode,
                                             final String... permissions) {
        boolean shouldShow = false;
        for (String permission : permissions) {
            // A single permission that needs a rationale is enough to show the dialog for the
            // whole set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                shouldShow = true;
                break;
            }
        }
        if (shouldShow) {
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setTitle(R.string.permission_ab_title);
            builder.setMessage(R.string.permission_ab_content);
            // The dialog cannot be cancelled, so OK, which always sends the request, is the only
            // way out.
            builder.setCancelable(false);
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
            builder.show();
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
    }

    /**
     * The callback gets true once all permissions are granted; otherwise a non-cancelable dialog
     * appears and false arrives only when OK is tapped; a Dexter error is only logged, and the
     * callback is not called.
     */
    public static void checkPermissions(Activity activity, Callback<Boolean> callback, String... permissions) {
        Dexter.withContext(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            callback.accept(true);
                        } else {
                            // explain that the permissions are required
                            AppDialog.Builder builder = new AppDialog.Builder(activity);
                            builder.setTitle(R.string.permission_ab_title);
                            builder.setCancelable(false);
                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.accept(false);
                                }
                            });
                            // A permanently denied permission gets a different message, because
                            // the system no longer shows its prompt.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                builder.setMessage(App.getInstance().getString(R.string.permission_ab_content_permanently));
                            } else {
                                builder.setMessage(App.getInstance().getString(R.string.permission_ab_content));
                            }
                            builder.show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without a custom rationale; the
                        // explanation dialog appears only after a denial.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Log.e(StringDecoder.decode(new byte[]{}), error.name());
            }
        })
                .onSameThread()
                .check();
    }
}
