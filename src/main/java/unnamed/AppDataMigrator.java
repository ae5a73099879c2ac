/*
 * Runs one-time upgrade cleanup of stored app data, with each step gated by integer markers kept
 * in preferences. runMigrations calls Bootstrap.init first, then the cache-clearing step, then
 * compares versions stored through VersionPrefs against fixed thresholds. When they are too old it
 * deletes files, directories and a database. Failures while deleting are printed and swallowed, so
 * a migration never stops the caller.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavel.dragonce.App;

import java.io.File;
import java.io.IOException;

public class AppDataMigrator {

    /**
     * Preferences file that holds the marker for the cache-clearing step; it is separate from the
     * keys VersionPrefs manages.
     */
    public static final String prefsName = StringDecoder.decode(new byte[]{});

    public static final String migrationKey = StringDecoder.decode(new byte[]{});

    public static void clearLegacyCache() {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A missing marker reads as 0, so an install that never ran this step deletes the cache
        // directory once.
        int migrationVersion = prefs.getInt(migrationKey, 0);
        if (migrationVersion < 1) {
            try {
                File file = FileUtils.getCacheDirectory(App.getInstance());
                FileUtils.deleteRecursively(file);
                // The marker is written only after the deletion returns, so if deletion throws,
                // the catch skips the write and the step is retried on the next run.
                prefs.edit().putInt(migrationKey, 1).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void runMigrations() {
        Bootstrap.init();
        clearLegacyCache();

        int version = VersionPrefs.getVersion(App.getInstance(), VersionPrefs.VERSION_KEY);
        // For example, a stored 16450000 is below 16450900, so the key is reset, set to 16450900
        // and the old files are removed; the next run skips this block.
        if (version < 16450900) {
            VersionPrefs.reset(App.getInstance(), VersionPrefs.VERSION_KEY);
            // The new version is recorded before clearOldFiles runs, and that method swallows its
            // own errors, so a failed deletion is not retried.
            VersionPrefs.setVersion(App.getInstance(), VersionPrefs.VERSION_KEY, 16450900);
            AppDataMigrator.clearOldFiles();
        }

        // If either the cache or the store marker is below 5, both are reset and cleared and both
        // base directories are removed together.
        if (VersionPrefs.getVersion(App.getInstance(), VersionPrefs.CACHE_KEY) < 5
                || VersionPrefs.getVersion(App.getInstance(), VersionPrefs.STORE_KEY) < 5) {
            VersionPrefs.reset(App.getInstance(), VersionPrefs.CACHE_KEY);
            VersionPrefs.clear(App.getInstance(), VersionPrefs.CACHE_KEY);
            VersionPrefs.reset(App.getInstance(), VersionPrefs.STORE_KEY);
            VersionPrefs.clear(App.getInstance(), VersionPrefs.STORE_KEY);

            try {
                // the delete calls do not declare IOException
                if (false) {
                    throw (IOException) null;
                }
                FileUtils.deleteRecursively(
                        new File(ApiClient2.getBaseDir(App.getInstance(), VersionPrefs.CACHE_KEY))
                );
                FileUtils.deleteRecursively(
                        new File(ApiClient2.getBaseDir(App.getInstance(), VersionPrefs.STORE_KEY))
                );
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Drops a database by name after the directories are gone; Context.deleteDatabase
            // reports failure by its return value, which is ignored here.
            App.getInstance().deleteDatabase(StringDecoder.decode(new byte[]{}));
        }
    }

    public static void clearOldFiles() {
        try {
            String path = FileUtils.getFilesSubdirPath(App.getInstance());
            final File oldFilesDir = new File(path);
            FileUtils.deleteRecursively(oldFilesDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
