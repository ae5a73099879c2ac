package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.helper.biometric.SimpleLifecycleListener;

/** OK on the SafetyNet warning shown when the app comes back to the foreground: the app closes. */
public class SafetyNetExitListener implements DialogInterface.OnClickListener {

    public final SimpleLifecycleListener.Callback lifecycleCallback;

    public SafetyNetExitListener(SimpleLifecycleListener.Callback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Activity top = App.getInstance().activityStack.getTopActivity();
        if (top != null) {
            top.finishAndRemoveTask();
        }
        System.exit(0);
    }
}
