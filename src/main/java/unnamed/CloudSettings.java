package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

/**
 * The cloud's settings for the signed-in account. After a login the home screen opens in place of the login
 * screens and registers here. The settings themselves come with the account sync (NotificationHelper
 * .sendNotification, whose reply handleResponse applies), which runs once the device's push token is known.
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
        register(home);
        initialized = app.loadCredential() != null;
    }
}
