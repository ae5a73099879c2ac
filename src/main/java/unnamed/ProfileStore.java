package unnamed;

import android.content.Context;

/**
 * Held by the app list; it keeps nothing yet.
 */
public class ProfileStore {
    public static ProfileStore create(Context context) {
        return new ProfileStore();
    }
}
