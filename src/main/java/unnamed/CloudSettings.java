package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

/**
 * The cloud's settings for the signed-in account. After a login the home screen opens in place of the login
 * screens; the home screen then fetches the account's settings from the cloud (the account sync, whose reply
 * NotificationHelper.handleResponse applies).
 */
public class CloudSettings {

    public final App app;
    public MainActivity home;
    public boolean initialized = false;

    public CloudSettings(App app) {
        this.app = app;
    }

    /** After a login: the account just stored is the current one; the home screen replaces the login screens. */
    public void apply(Activity activity) {
        initialized = false;
        app.loadCredential();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void register(MainActivity home) {
        this.home = home;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(MainActivity home) {
        Credential credential = app.loadCredential();
        if (credential != null) {
            NotificationHelper.sendNotification(home, credential, NotificationHelper.getStoredValue(home));
            initialized = true;
        }
    }
}
