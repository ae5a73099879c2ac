package unnamed;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppList;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;

/**
 * The session of the simulation (test-user) account that RB pages are loaded with; and the loading of
 * one page of a stored RB app for the screens that open it (page list, pins, deep link, inbox).
 */
public class PageLoader {

    public interface Listener {
        void onStarted();

        void onFailed(RBMobilePageDisplay page, Exception error);

        void onLoaded(RBMobilePageDisplay page);

        void onCancelled();
    }

    public final Context context;
    public final RBMobilePageDisplay page;
    public final Listener listener;

    public PageLoader(Context context, RBMobilePageDisplay page, Listener listener) {
        this.context = context;
        this.page = page;
        this.listener = listener;
    }

    /** Hands the page to the listener; a page the app doesn't hold fails. */
    public void load() {
        listener.onStarted();
        if (page == null) {
            listener.onFailed(null, new IllegalArgumentException("The app has no such page"));
        } else {
            listener.onLoaded(page);
        }
    }

    public void start() {
        load();
    }

    /** The stored app of the current account with this name in the environment, or null. */
    public static void findApp(Context context, String appName, String envId, Callback<RBApp> callback) {
        RBApp found = null;
        try {
            Credential credential = App.getInstance().loadCredential();
            RBAppList apps = UserRoleRepository.getInstance(context).loadAppList(credential.uid, credential.sub, envId);
            if (apps != null) {
                for (RBApp app : apps.getMap().values()) {
                    if (app.name != null && app.name.equals(appName)) {
                        found = app;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.accept(found);
    }

    /** The stored app of the current account with this id in the environment, or null. */
    public static void loadApp(Context context, String appId, String envId, Callback<RBApp> callback) {
        RBApp app = null;
        try {
            app = AppRepository.getInstance(context).findApp(App.getInstance().loadCredential().sub, envId, appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.accept(app);
    }

    private static final String PREFS = "simulation_session";
    private static final String SESSION = "session";
    private static final String MACHINE = "machine";

    public static String getSession(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SESSION, null);
    }

    /** Stores the session and the device that holds it; a null device keeps the one stored. */
    public static void saveSession(Context context, String session, String machine) {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SESSION, session);
        if (machine != null) {
            editor.putString(MACHINE, machine);
        }
        editor.apply();
    }
}
