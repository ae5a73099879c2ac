package unnamed;

import android.app.Activity;

/**
 * The fingerprint prompt of devices older than Android 9 (BiometricUnlocker's fingerprint branch): title,
 * message and a cancel button; the fingerprint reader's results are handed on to the unlock listener.
 */
public class BiometricDialog {

    public final Activity activity;
    public final BiometricUnlocker.UnlockListener listener;
    public final AppDialog.Builder builder;
    public AppDialog dialog;

    public BiometricDialog(Activity activity, BiometricUnlocker.UnlockListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.builder = new AppDialog.Builder(activity);
        builder.setCancelable(false);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setNegativeText(String text) {
        builder.setNegativeButton(text, (d, which) -> {
            d.dismiss();
            listener.onNegative();
        });
    }

    public void setMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        } else {
            builder.setMessage(message);
        }
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void notifySuccess() {
        listener.onSuccess();
    }

    public void notifyHelp(int code, CharSequence help) {
        listener.onHelp(code, help);
    }

    public void notifyError(int code, CharSequence error) {
        listener.onError(code, error);
    }

    public void notifyFailed() {
        listener.onFailed();
    }
}
