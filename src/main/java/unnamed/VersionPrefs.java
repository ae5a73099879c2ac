package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Versions of the app's stored data, one a key: the app's data version, and those of the form cache and
 * of the app store folders (their keys are the folder types that ApiClient2.getBaseDir reads).
 */
public final class VersionPrefs {

    public static final String VERSION_KEY = "data_version";
    public static final String CACHE_KEY = ActionTypes.FORM;
    public static final String STORE_KEY = ActionTypes.APP;

    /** Version of the cache and store folders' layout that this build writes. */
    public static final int STORE_VERSION = 5;

    private static final String PREFS = "version_prefs";

    private VersionPrefs() {
    }

    public static int getVersion(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setVersion(Context context, String key, int version) {
        prefs(context).edit().putInt(key, version).apply();
    }

    /** Marks the data under this key as written by this build. */
    public static void reset(Context context, String key) {
        setVersion(context, key, STORE_VERSION);
    }

    /** Forgets what was recorded about the data kept under this key. */
    public static void clear(Context context, String key) {
        context.getSharedPreferences(PREFS + "_" + key, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
