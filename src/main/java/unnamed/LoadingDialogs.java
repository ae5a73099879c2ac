package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.exception.InvalidTokenException;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

/**
 * Signs the current account out on this device, when the server ends its session (status -1) or the user logs out:
 * forgets its credential, tells the request that waited, shows the notice when asked to, and goes back to the home
 * screen, which opens the account switcher or the login.
 */
public final class LoadingDialogs {

    private LoadingDialogs() {
    }

    /**
     * @param path      what the request that got the reply asked for, handed to its callback
     * @param notify    show the "session ended" notice before going home
     * @param callback  the request's callback, or null
     */
    public static void show(final Context context, String path, boolean notify, ApiCallbacks.ResultCallback2 callback) {
        Credential credential = App.getInstance().loadCredential();
        if (credential != null) {
            try {
                CredentialDatabase.getInstance(context).delete(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        App.getInstance().clearCredential();
        if (callback != null) {
            callback.onFailure(new InvalidTokenException(path));
        }
        Context host = context instanceof Activity ? context : App.getInstance().activityStack.getTopActivity();
        if (!notify || host == null) {
            goHome(context);
            return;
        }
        AppDialog.Builder builder = new AppDialog.Builder(host);
        builder.setTitle(App.getInstance().getResourceString(R.string.session_ended_title));
        builder.setMessage(App.getInstance().getResourceString(R.string.session_ended_message));
        builder.setCancelable(false);
        builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), (dialog, which) -> goHome(context));
        builder.show();
    }

    private static void goHome(Context context) {
        Intent home = new Intent(context, MainActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
