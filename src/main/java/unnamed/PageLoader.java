package unnamed;

import android.content.Context;

/** The session of the simulation (test-user) account that RB pages are loaded with. */
public class PageLoader {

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
