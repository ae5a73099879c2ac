package unnamed;

import android.util.Log;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

/**
 * Crash-report context of the app. Crash reporting (Crashlytics) can't be had here (no Firebase project):
 * the signed-in account is kept as the reports' user and recorded errors go to the log.
 */
public class DataStore2 {

    public static final String TAG = "DataStore2";

    public final App app;
    public String userId;

    public DataStore2(App app) {
        this.app = app;
    }

    public void setCredential(Credential credential) {
        userId = credential == null ? null : credential.sub + "/" + credential.uid;
    }

    public void logError(Throwable error) {
        Log.e(TAG, "error of user " + userId, error);
    }
}
