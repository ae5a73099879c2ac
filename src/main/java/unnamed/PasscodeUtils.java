/*
 * Enforces a device passcode policy. This happens when the stored credential equals the current
 * one, requires a passcode, and the device has no secure lock. The credential's directory is then
 * deleted and a loading dialog is shown. After a delay a non-cancelable alert appears, and its OK
 * button resumes activity handling and sends a pairing request. In every other case the caller's
 * callback runs at once.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import java.io.IOException;
import java.util.HashMap;

public class PasscodeUtils {
    public static AppDialog createPasscodeEnforceDialog(final Context context, final Callback<Object> callback) {
        final AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setMessage(R.string.device_passcode_enforce_alert_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.general_btn_ok,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback may be null; the dialog is dismissed either way.
                if (callback != null) {
                    callback.accept(null);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public static void verifyCredentialAndRun(Context context, Credential current, Callback<Object> callback) {
        final Credential cred = App.getInstance().loadCredential();
        // All three conditions must hold; in this branch the caller's callback never runs and the
        // pairing flow takes its place.
        if (cred.equals(current) && cred.isDevicePasscodeEnforce() && !isDeviceSecure(context)) {
            final Activity activity = App.getInstance().activityStack.getTopActivity();
            try {
                if (false) {
                    throw (IOException) null;
                }
                FileUtils.deleteCredentialDir(activity, cred);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shown in finally so the loading dialog appears even when deleting the directory
                // throws.
                LoadingDialogs.show(activity, null, false, null);
            }
            // After 500 ms the top activity is read again rather than reusing activity, since the
            // stack may have changed during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Activity atv = App.getInstance().activityStack.getTopActivity();
                    // This lambda runs on OK and builds the pairing params from the credential
                    // loaded at the start, not from current.
                    createPasscodeEnforceDialog(atv, o -> {
                        if (atv instanceof BaseActivity) {
                            ((BaseActivity) atv).startOrDefer();
                        }
                        HashMap<String, Object> params = RequestParams.buildPairParams(atv, cred.email, cred.sub, cred.token);
                        HttpRequests.getAsyncRaw(atv, ApiUrls.PAIR_URL, params, new ResponseHandler(this, atv));
                    }).show();
                }
            }, 500);
        } else {
            callback.accept(null);
        }
    }

    public static boolean isDeviceSecure(Context context) {
        KeyguardManager kgm = (KeyguardManager)context.getSystemService(Activity.KEYGUARD_SERVICE);
        // With no KeyguardManager the device counts as not secure, which triggers enforcement.
        if (kgm == null) {
            return false;
        }
        // isDeviceSecure exists only from API 23; earlier versions fall back to isKeyguardSecure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return kgm.isDeviceSecure();
        } else {
            return kgm.isKeyguardSecure();
        }
    }
}
