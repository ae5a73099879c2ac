/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher).
 * The served library loads Android-only native libraries (libsqlcipher.so), which a desktop JVM under
 * Robolectric can't load. This stand-in keeps the two members the app uses: loadLibs (nothing to load for
 * Android's own SQLite) and the database handed to the helpers' onCreate/onUpgrade, backed by Android's
 * SQLite (no encryption).
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    public final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static void loadLibs(Context context) {
    }
}
