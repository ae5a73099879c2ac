package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.StaffProfileChangePasswordActivity;

import org.json.JSONObject;

/**
 * The reply to a password change: the screen closes on success, or shows why it failed.
 */
public class ChangePasswordCallback implements ApiCallbacks.ResultCallback2 {
    public final StaffProfileChangePasswordActivity activity;
    public final Context context;

    public ChangePasswordCallback(StaffProfileChangePasswordActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        activity.resetState();
        if (result instanceof JSONObject
                && ((JSONObject) result).optString("error_key", "").equals(ApiUrls.ERROR_NO_CHANGE_PASSWORD)) {
            showError(R.string.error_no_change_pw_message);
            return;
        }
        Toast.makeText(context, R.string.change_pw_success, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onFailure(Exception exception) {
        exception.printStackTrace();
        activity.resetState();
        showError(R.string.change_pw_fail);
    }

    public final void showError(int message) {
        TextView error = activity.findViewById(R.id.textView);
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }
}
