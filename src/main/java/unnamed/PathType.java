package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavel.dragonce.R;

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
}
