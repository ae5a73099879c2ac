/*
 * Keeps a process-wide SQLite cache that maps three text keys to a HashMap of string lists, stored
 * as a Java-serialized blob. getInstance creates the one helper on the application context, and
 * insert, query, deleteRow and delete all open the database through that static instance, so
 * getInstance must run before any of them. The schema is version 5: a lower stored version makes
 * onUpgrade run a statement on the table and then rebuild it through onCreate. Writers close the
 * database after each call, and the next getWritableDatabase reopens it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheDbHelper extends SQLiteOpenHelper {

    /**
     * The database file name and table name come from decoded strings, and tableName copies table
     * so createTable and the queries use the same name.
     */
    public static final String databaseName = StringDecoder.decode(new byte[]{});
    public static final String table = StringDecoder.decode(new byte[]{});

    public static CacheDbHelper instance;

    public static final String firstColumn = StringDecoder.decode(new byte[]{});
    public static final String secondColumn = StringDecoder.decode(new byte[]{});
    public static final String thirdColumn = StringDecoder.decode(new byte[]{});
    public static final String dataColumn = StringDecoder.decode(new byte[]{});

    public final String tableName = table;

    public CacheDbHelper(Context context) {
        // Version 5 is what SQLiteOpenHelper compares with the stored version to decide whether
        // onUpgrade runs.
        super(context, databaseName, null, 5);
    }

    /**
     * Lazily creates the shared helper on the application context, so it does not keep an activity
     * alive. Later calls return the same object whatever context they pass.
     */
    public static CacheDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDbHelper(context.getApplicationContext());
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
        } else {
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
        }

        return instance;
    }

    public void createTable(SQLiteDatabase database) {
        // The columns are declared in the order first, second, third, data, and query depends on
        // that order when it reads the blob by index.
        String sql = StringDecoder.decode(new byte[]{}) + tableName
                + StringDecoder.decode(new byte[]{}) + firstColumn
                + StringDecoder.decode(new byte[]{}) + secondColumn
                + StringDecoder.decode(new byte[]{}) + thirdColumn
                + StringDecoder.decode(new byte[]{}) + dataColumn
                + StringDecoder.decode(new byte[]{})
                + StringDecoder.decode(new byte[]{}) + firstColumn
                + StringDecoder.decode(new byte[]{}) + secondColumn
                + StringDecoder.decode(new byte[]{}) + thirdColumn
                + StringDecoder.decode(new byte[]{})
                + StringDecoder.decode(new byte[]{});
        database.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // The upgrade ignores both version numbers, runs one statement built from the table name
        // and then recreates the table, so existing rows are not migrated.
        String sql = StringDecoder.decode(new byte[]{}) + table;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Serializes the map with ObjectOutputStream and stores it as a blob next to the three key
     * values. Inserting the same keys again adds another row rather than replacing the old one.
     */
    public void insert(String firstCol, String secondCol, String thirdCol,
                       HashMap<String, ArrayList<String>> cache) {
        SQLiteDatabase database = instance.getWritableDatabase();
        ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(streamOut);
            out.writeObject(cache);

            byte[] blobStream = streamOut.toByteArray();

            ContentValues contentValue = new ContentValues();
            contentValue.put(firstColumn, firstCol);
            contentValue.put(secondColumn, secondCol);
            contentValue.put(thirdColumn, thirdCol);
            contentValue.put(dataColumn, blobStream);

            database.insert(tableName, null, contentValue);
            // The database is closed only after a successful insert. An IOException skips both the
            // insert and the close.
            database.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }

            try {
                streamOut.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Returns an empty map when no row matches. With several matching rows each blob is decoded in
     * turn and the last one to decode returns, and a blob that fails to decode leaves the previous
     * map in place.
     */
    public HashMap<String, ArrayList<String>> query(String firstCol, String secondCol, String thirdCol) {
        SQLiteDatabase database = instance.getWritableDatabase();

        String selection = firstColumn + " = ? AND " + secondColumn + " = ? AND " + thirdColumn + " = ?";
        byte[] blob;
        Cursor cursor = database.query(tableName, null, selection,
                new String[]{firstCol, secondCol, thirdCol}, null, null, null);
        ByteArrayInputStream byteIn;
        ObjectInput in = null;
        HashMap<String, ArrayList<String>> cache = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                int cacheInt = 3;
                // With a null projection the columns come in table order, so index 3 is
                // dataColumn, the fourth column createTable declares.
                blob = cursor.getBlob(cacheInt);
                byteIn = new ByteArrayInputStream(blob);

                try {
                    in = new ObjectInputStream(byteIn);
                    cache = (HashMap<String, ArrayList<String>>) in.readObject();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                } catch (StreamCorruptedException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        byteIn.close();
                    } catch (IOException ex) {
                        // ignore close exception
                    }

                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        // ignore close exception
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return cache;
    }

    /**
     * Matches only the first two key columns, so it removes every row for those two values
     * whatever the third value is.
     */
    public void deleteRow(String cache1, String cache2) {
        SQLiteDatabase database = instance.getWritableDatabase();
        String whereClause = firstColumn + " = ? AND " + secondColumn + " = ?";
        database.delete(tableName, whereClause, new String[]{cache1, cache2});
        database.close();
    }

    /**
     * Removes only rows matching all three keys, the same key set that insert writes and query
     * reads.
     */
    public void delete(String cache1, String cache2, String cache3) {
        SQLiteDatabase database = instance.getWritableDatabase();
        String whereClause = firstColumn + " = ? AND " + secondColumn + " = ? AND " + thirdColumn + " = ?";
        database.delete(tableName, whereClause, new String[]{cache1, cache2, cache3});
        database.close();
    }
}
