package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The blocking progress indicator of a screen: a dialog holding a spinning progress bar.
 */
public class ProgressController {

    public final Dialog dialog;

    public boolean enabled = true;

    public ProgressController(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (enabled) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /** Whether the indicator may show at all. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) dismiss();
    }
}
