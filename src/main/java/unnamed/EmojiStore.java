package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The most recently chosen emoji, newest first, kept in the app's preferences.
 */
public class EmojiStore extends ArrayList<TextValue> {

    public static final int MAX_RECENTS = 40;
    public static final String PREFS = "emoji_recents";
    public static final String KEY = "recents";
    public static final String SEPARATOR = "\n";

    public static EmojiStore instance;

    public final SharedPreferences prefs;

    public EmojiStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String value : prefs.getString(KEY, "").split(SEPARATOR)) {
            if (!value.isEmpty()) {
                add(TextValue.of(value));
            }
        }
    }

    public static synchronized EmojiStore getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiStore(context);
        }
        return instance;
    }

    public void addRecent(TextValue emoji) {
        remove(emoji);
        add(0, emoji);
        while (size() > MAX_RECENTS) {
            remove(size() - 1);
        }
        StringBuilder joined = new StringBuilder();
        for (TextValue value : this) {
            joined.append(value.getValue()).append(SEPARATOR);
        }
        prefs.edit().putString(KEY, joined.toString()).apply();
    }
}
