package unnamed;

import android.util.Log;

import com.rentavel.dragonce.App;

/**
 * Usage tracking (screens seen, events) for Google Analytics, which can't be had here (no tracking id or
 * service): each hit is written to the log.
 */
public class SessionManager {

    public static final String TAG = "SessionManager";
    public static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void trackScreen(int screenNameId) {
        Log.i(TAG, "screen " + App.getInstance().getResourceString(screenNameId));
    }

    public void trackEvent(int categoryId, int actionId) {
        Log.i(TAG, "event " + App.getInstance().getResourceString(categoryId) + " " + App.getInstance().getResourceString(actionId));
    }
}
