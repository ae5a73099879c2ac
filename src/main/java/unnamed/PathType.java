package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.network.service.DragonceDownloadSystemDataService;

/**
 * Which of the backend's paths the app works with (primary, secondary, or the default one) and the outside
 * places it opens (the app's store page), with the status numbers the app reports to the backend.
 */
public final class PathType {

    public static final String PRIMARY = "primary";
    public static final String SECONDARY = "secondary";
    public static final String DEFAULT = "default";
    public static final String APP_STORE = "app_store";
    public static final String APP_VERSION = "app_version";
    public static final String LOAD_STATUS = "load_status";

    /**
     * Which system data (the request tag of DragonceDownloadSystemDataService, the folder of the form file
     * store): the RB pages' data (the default one, whose download the app list follows) or the circulars'.
     */
    public static final String DEFAULT_TAG = ActionTypes.APP;
    public static final String CIRCULAR_DATA = ActionTypes.FORM;
    public static final String SD_CARD = DEFAULT_TAG;
    public static final String CURRENT = DEFAULT_TAG;
    public static final String SYSTEM_DATA = CIRCULAR_DATA;
    public static final String CIRCULAR = CIRCULAR_DATA;

    /** Keys of the system data's download and of the core-data app's update state. */
    public static final String systemData = DEFAULT_TAG;
    public static final String coreDataKey = DEFAULT_TAG;

    private static final String PREFS = "path_type";
    private static final String SELECTED = "selected";

    private PathType() {
    }

    public static void select(Context context, String pathType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(SELECTED, pathType).apply();
    }

    public static void openAction(Context context, String target) {
        if (APP_STORE.equals(target)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.playstore_link)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The app's version code for APP_VERSION; the status recorded under the other types (0 when none). */
    public static int getStatus(Context context, String statusType) {
        if (APP_VERSION.equals(statusType)) {
            return AppPreferences.getVersionCode(context);
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(statusType, 0);
    }

    /** 0 when the data of this key is downloaded; another number while it is missing or downloading. */
    public static int getDownloadState(Context context, String key) {
        return getUpdateStatus(context, key);
    }

    public static int getState(Context context, String key) {
        return getDownloadState(context, key);
    }

    /** Downloads the system data of this key (DragonceDownloadSystemDataService keeps its state here). */
    public static void startDownload(Context context, String key) {
        context.startService(new Intent(context, DragonceDownloadSystemDataService.class)
                .putExtra(StringDecoder.decode(new byte[]{}), key));
    }

    /** Whether the system data of this key is missing (not downloaded). */
    public static void checkSymlink(Context context, String key, Callback<Boolean> callback) {
        callback.accept(getDownloadState(context, key) != 0);
    }

    /** Forgets that the system data of this key was downloaded, so that it is downloaded again. */
    public static void delete(Context context, String key) {
        prefs(context).edit().remove(key + ".status").remove(key + ".progress").apply();
    }

    /** Hands the current download state of this key to the callback. */
    public static void update(Context context, String key, Callback<Integer> callback) {
        callback.accept(getDownloadState(context, key));
    }

    /** -1: never checked, 0: up to date, 1: updating, 2: an update is available. */
    public static int getUpdateStatus(Context context, String key) {
        return prefs(context).getInt(key + ".status", -1);
    }

    public static void setUpdateStatus(Context context, int status, String key) {
        prefs(context).edit().putInt(key + ".status", status).apply();
    }

    public static int getStoredProgress(Context context, String key) {
        return prefs(context).getInt(key + ".progress", 0);
    }

    public static void setUpdateProgress(Context context, int progress, String key) {
        prefs(context).edit().putInt(key + ".progress", progress).apply();
    }

    /** Forgets the stored progress of this key and downloads its system data afresh. */
    public static void clearUpdateState(Context context, String key) {
        prefs(context).edit().remove(key + ".progress").apply();
        startDownload(context, key);
    }

    /** Asks the backend about the system data; the reply goes to the callback. */
    public static void requestCoreDataUpdate(Context context, ApiCallbacks.ResultCallback2 callback, String key) {
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.SYSTEM_DATA_URL, RequestParams.buildBaseParams(context), callback);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
