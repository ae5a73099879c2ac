package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Small settings of the app kept in its preferences: whether the system-maintenance notice is shown, the
 * chat rooms that have new discussions, and the numbers of the discussion notifications.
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

    // the numbers under which each account's discussion notifications are shown, by discussion id
    public static final String INDEX_PREFS = "notification_index";

    public static JSONObject indexes(Context context, String uid) {
        try {
            return new JSONObject(context.getApplicationContext().getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE)
                    .getString(String.valueOf(uid), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void saveIndexes(Context context, String uid, JSONObject indexes) {
        context.getApplicationContext().getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(uid), indexes.toString()).apply();
    }

    public static Iterable<String> getKeyIds(Context context, String uid) {
        JSONObject indexes = indexes(context, uid);
        ArrayList<String> numbers = new ArrayList<>();
        for (Iterator<String> it = indexes.keys(); it.hasNext(); ) {
            numbers.add(String.valueOf(indexes.optInt(it.next())));
        }
        return numbers;
    }

    public static void removeKey(Context context, String uid) {
        context.getApplicationContext().getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE).edit()
                .remove(String.valueOf(uid)).apply();
    }

    // the discussion's number, given the first time it is asked for
    public static String getOrAddIndex(Context context, String uid, String id) {
        JSONObject indexes = indexes(context, uid);
        if (!indexes.has(String.valueOf(id))) {
            int next = 1;
            for (Iterator<String> it = indexes.keys(); it.hasNext(); ) {
                next = Math.max(next, indexes.optInt(it.next()) + 1);
            }
            try {
                indexes.put(String.valueOf(id), next);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveIndexes(context, uid, indexes);
        }
        return String.valueOf(indexes.optInt(String.valueOf(id)));
    }

    public static void removeByValue(Context context, String uid, String id) {
        JSONObject indexes = indexes(context, uid);
        indexes.remove(String.valueOf(id));
        saveIndexes(context, uid, indexes);
    }
}
