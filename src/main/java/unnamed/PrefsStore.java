package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Small settings of the app kept in its preferences: whether the system-maintenance notice is shown, and
 * the chat rooms that have new discussions.
 */
public class PrefsStore {

    public static final String PREFS = "app_flags";
    public static final String KEY_NOTICE_ENABLED = "system_notice_enabled";
    public static final String KEY_STRING_SET = "discussion_rooms";

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOTICE_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NOTICE_ENABLED, enabled).apply();
    }

    public static boolean containsString(Context context, String value) {
        return prefs(context).getStringSet(KEY_STRING_SET, new HashSet<String>()).contains(value);
    }

    public static void addToSet(Context context, String value) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(KEY_STRING_SET, new HashSet<String>()));
        values.add(value);
        prefs(context).edit().putStringSet(KEY_STRING_SET, values).apply();
    }

    public static void removeFromSet(Context context, String value) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(KEY_STRING_SET, new HashSet<String>()));
        values.remove(value);
        prefs(context).edit().putStringSet(KEY_STRING_SET, values).apply();
    }
}
