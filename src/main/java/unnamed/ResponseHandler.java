package unnamed;

import android.app.Activity;

import com.rentavel.dragonce.ui.view.activity.BaseActivity;

/**
 * Reply to the device-unpairing request that PasscodeUtils sends when the account requires a screen lock
 * the device lacks: the screen's waiting state ends, whatever the reply.
 */
public class ResponseHandler implements ApiCallbacks.ResultCallback2 {

    public final Runnable source;
    public final Activity activity;

    public ResponseHandler(Runnable source, Activity activity) {
        this.source = source;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        finish();
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        finish();
    }

    private void finish() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).resetState();
        }
    }
}
