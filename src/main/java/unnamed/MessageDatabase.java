/*
 * Stores CRMessage objects in one SQLite table as Java-serialized blobs. Each row also holds plain
 * columns copied from the message, plus two caller-supplied keys that scope most queries, deletes
 * and updates. getInstance builds one shared helper on the application context. Every other method
 * opens the database through that static instance rather than through this object, so getInstance
 * must run before any of them. saveMessage serializes a message and inserts it, the two query
 * methods hand their cursor to readMessages to deserialize each row, and markAsSent and
 * updateMessage read rows back, change state fields, reserialize and write the row again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentavel.dragonce.data.model.CRMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class MessageDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = StringDecoder.decode(new byte[]{});
    public static final String TABLE_NAME = StringDecoder.decode(new byte[]{});
    public static final String ID_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String KEY1_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String KEY2_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String UUID_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String CID_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String MID_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String DATA_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String TYPE_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String TMP_TIME_SEC_COLUMN = StringDecoder.decode(new byte[]{});
    public final static String TMP_TIME_USEC_COLUMN = StringDecoder.decode(new byte[]{});
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of any database
     * created at a lower version.
     */
    private final static int DATABASE_VERSION = 5;

    /**
     * Used by all data methods below; stays null until getInstance is first called.
     */
    public static MessageDatabase instance = null;
    /**
     * Holds the same value as TABLE_NAME; the data methods use this field while onUpgrade uses the
     * constant.
     */
    public final String tableName = TABLE_NAME;

    /**
     * Creating the helper does not open the file; SQLiteOpenHelper opens it and runs onCreate or
     * onUpgrade on the first getWritableDatabase call.
     */
    public MessageDatabase(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    public static MessageDatabase getInstance(Context context){
        if (instance == null) {
            // The application context is kept so the long-lived shared helper does not hold on to
            // a short-lived context passed in by the caller.
            instance = new MessageDatabase(context.getApplicationContext());
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
        }
        else{
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
        }
        return instance;
    }
    public void saveMessage( String key1, String key2, CRMessage crMessage) {
        if (crMessage == null) return;
        // Messages with no uuid or type, or whose send seconds or microseconds are zero, are
        // dropped silently and no row is written. The send time fields decide whether to save, but
        // the tmp time fields are what get stored.
        if (crMessage.uuid == null || crMessage.type == null || crMessage.sendTimeSec == 0 || crMessage.sendTimeUsec == 0) return;
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            // CRMessage and everything it references must be serializable; otherwise writeObject
            // throws an IOException subtype, which is caught below, and nothing is inserted.
            out.writeObject(crMessage);
            byte[] data = bos.toByteArray();
            ContentValues values = new ContentValues();
            values.put(KEY1_COLUMN, key1);
            values.put(KEY2_COLUMN, key2);
            values.put(UUID_COLUMN, crMessage.uuid);
            values.put(CID_COLUMN, crMessage.cid);
            values.put(MID_COLUMN, crMessage.mid);
            values.put(DATA_COLUMN, data);
            values.put(TYPE_COLUMN, crMessage.type);
            values.put(TMP_TIME_SEC_COLUMN, crMessage.tmpTimeSec);
            values.put(TMP_TIME_USEC_COLUMN, crMessage.tmpTimeUsec);
            // insert reports a constraint or database error by returning -1 rather than throwing.
            // That result is not checked, so a rejected row goes unreported.
            sqLiteDatabase.insert(tableName, null, values);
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
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return;
    }

    /**
     * Called from onCreate on first open and again from onUpgrade. The column order fixed here
     * puts DATA_COLUMN seventh, after ID, KEY1, KEY2, UUID, CID and MID, and the getBlob(6) reads
     * elsewhere rely on that order. The final group names KEY1, KEY2 and UUID together.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL(
                StringDecoder.decode(new byte[]{}) + tableName +
                        StringDecoder.decode(new byte[]{}) + ID_COLUMN + StringDecoder.decode(new byte[]{}) + KEY1_COLUMN + StringDecoder.decode(new byte[]{}) + KEY2_COLUMN + StringDecoder.decode(new byte[]{}) + UUID_COLUMN +
                        StringDecoder.decode(new byte[]{}) + CID_COLUMN + StringDecoder.decode(new byte[]{}) + MID_COLUMN + StringDecoder.decode(new byte[]{}) + DATA_COLUMN +
                        StringDecoder.decode(new byte[]{}) + TYPE_COLUMN + StringDecoder.decode(new byte[]{}) + TMP_TIME_SEC_COLUMN + StringDecoder.decode(new byte[]{}) + TMP_TIME_USEC_COLUMN + StringDecoder.decode(new byte[]{}) +
                        StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                        StringDecoder.decode(new byte[]{}) + KEY2_COLUMN + StringDecoder.decode(new byte[]{}) + UUID_COLUMN +
                        StringDecoder.decode(new byte[]{})+
                        StringDecoder.decode(new byte[]{}));
    }

    public void deleteMessages( String key1, String key2) {
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        // key1 and key2 are spliced straight into the statement text, so they must already be in
        // the form the surrounding fragments expect.
        sqLiteDatabase.execSQL(StringDecoder.decode(new byte[]{}) + tableName +
                StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                StringDecoder.decode(new byte[]{}) + key1 +
                StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                StringDecoder.decode(new byte[]{})+ key2 +
                StringDecoder.decode(new byte[]{}));
    }

    public ArrayList<CRMessage> queryMessages(String key1, String key2) {
        // A writable handle is opened even for this read; SQLiteOpenHelper caches it, so the other
        // methods get the same connection.
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(StringDecoder.decode(new byte[]{}) + tableName +
                StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                StringDecoder.decode(new byte[]{}) + key1 +
                StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                StringDecoder.decode(new byte[]{}) + key2 +
                StringDecoder.decode(new byte[]{}) + TMP_TIME_SEC_COLUMN + StringDecoder.decode(new byte[]{}) + TMP_TIME_USEC_COLUMN+StringDecoder.decode(new byte[]{}), null);
        // readMessages closes the cursor, so it must not be used after this call.
        return readMessages(cursor);

    }

    /**
     * Works like queryMessages, with cid spliced in as a further filter on CID_COLUMN.
     */
    public ArrayList<CRMessage> queryMessagesByCid(String key1,String key2, String cid) {
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(StringDecoder.decode(new byte[]{}) + tableName +
                StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                StringDecoder.decode(new byte[]{}) + key1 +
                StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                StringDecoder.decode(new byte[]{}) + key2 +
                StringDecoder.decode(new byte[]{}) + CID_COLUMN +
                StringDecoder.decode(new byte[]{}) + cid +
                StringDecoder.decode(new byte[]{}) + TMP_TIME_SEC_COLUMN + StringDecoder.decode(new byte[]{}) + TMP_TIME_USEC_COLUMN+StringDecoder.decode(new byte[]{}), null);
        return readMessages(cursor);

    }

    /**
     * Returns an empty list for an empty cursor. Rows whose blob cannot be read back as a
     * CRMessage are logged and skipped. For example, with three rows of which one is corrupt, the
     * list holds the other two in cursor order.
     */
    public final ArrayList<CRMessage> readMessages( Cursor cursor) {
        ArrayList<CRMessage> crMessages = new ArrayList<CRMessage>();
        if (cursor.moveToFirst()) {
            do {
                // Index 6 is the data column only when the query returns the table's columns in
                // their defined order.
                ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(6));
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    crMessages.add((CRMessage) in.readObject());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bis.close();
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
        return crMessages;
    }

    /**
     * With all set to true, every row of the table is visited and key1 and key2 are ignored;
     * otherwise only rows matching both keys are visited.
     */
    public boolean markAsSent( boolean all,  String key1, String key2){
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        Cursor cursor=null;
        if(all){
            cursor = sqLiteDatabase.rawQuery(StringDecoder.decode(new byte[]{}) + tableName, null);
        }else {
            cursor = sqLiteDatabase.rawQuery(StringDecoder.decode(new byte[]{}) + tableName +
                    StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                    StringDecoder.decode(new byte[]{}) + key1 +
                    StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                    StringDecoder.decode(new byte[]{}) + key2 +
                    StringDecoder.decode(new byte[]{}), null);
        }

        // Each row is rewritten as soon as it is read. A failure partway through returns false,
        // and the rows already changed keep their new state.
        if (cursor.moveToFirst()) {
            do {
                ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(6));
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    CRMessage crMessage=(CRMessage) in.readObject();
                    // This method always writes stepState 4, whereas updateMessage lets the caller
                    // choose both uploadStep and stepState.
                    crMessage.stepState = 4;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutput out = new ObjectOutputStream(bos);
                    out.writeObject(crMessage);
                    byte[] data = bos.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put(UUID_COLUMN, crMessage.uuid);
                    values.put(CID_COLUMN, crMessage.cid);
                    values.put(MID_COLUMN, crMessage.mid);
                    values.put(DATA_COLUMN, data);
                    values.put(TYPE_COLUMN, crMessage.type);
                    values.put(TMP_TIME_SEC_COLUMN, crMessage.tmpTimeSec);
                    values.put(TMP_TIME_USEC_COLUMN, crMessage.tmpTimeUsec);
                    // The row match uses only the uuid, so any row with that uuid is rewritten
                    // whatever its keys. The key columns are not in values and keep their stored
                    // contents.
                    sqLiteDatabase.update(tableName, values, UUID_COLUMN +StringDecoder.decode(new byte[]{})+ crMessage.uuid +StringDecoder.decode(new byte[]{}), null);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        bis.close();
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
        return true;
    }

    /**
     * Filters on both keys and the uuid, unlike the update in markAsSent, which matches by uuid
     * alone.
     */
    public void deleteByUuid(String key1, String key2, String uuid) {
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        sqLiteDatabase.execSQL(StringDecoder.decode(new byte[]{}) + tableName +
                StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                StringDecoder.decode(new byte[]{}) + key1 +
                StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                StringDecoder.decode(new byte[]{})+ key2 +
                StringDecoder.decode(new byte[]{}) + UUID_COLUMN +
                StringDecoder.decode(new byte[]{}) + uuid +
                StringDecoder.decode(new byte[]{}));
    }

    /**
     * Only the first row that matches both keys and the uuid is changed. If no row matches,
     * nothing is written and true is still returned.
     */
    public boolean updateMessage( String key1, String key2, String uuid, int uploadStep, int stepState, CRMessage crMessage0) {
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(StringDecoder.decode(new byte[]{}) + tableName +
                StringDecoder.decode(new byte[]{}) + KEY1_COLUMN +
                StringDecoder.decode(new byte[]{}) + key1 +
                StringDecoder.decode(new byte[]{}) + KEY2_COLUMN +
                StringDecoder.decode(new byte[]{}) + key2+
                StringDecoder.decode(new byte[]{}) + UUID_COLUMN +
                StringDecoder.decode(new byte[]{}) + uuid +
                StringDecoder.decode(new byte[]{}), null);

        if (cursor.moveToFirst()) {
            ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(6));
            ObjectInput in = null;
            try {
                in = new ObjectInputStream(bis);
                CRMessage crMessage;
                // The stored blob is opened above even when a replacement message is passed. A
                // corrupt stored header therefore makes the call return false before the
                // replacement is written.
                if(crMessage0!=null){
                    crMessage=crMessage0;
                }else {
                    crMessage=(CRMessage) in.readObject();
                }
                // For example, uploadStep 2 and stepState 1 overwrite whatever the stored or
                // passed message held; a passed crMessage0 is modified in place.
                crMessage.uploadStep = uploadStep;
                crMessage.stepState = stepState;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(crMessage);
                byte[] data = bos.toByteArray();
                ContentValues values = new ContentValues();
                values.put(KEY1_COLUMN,key1);
                values.put(KEY2_COLUMN,key2);
                values.put(UUID_COLUMN, crMessage.uuid);
                values.put(CID_COLUMN, crMessage.cid);
                values.put(MID_COLUMN, crMessage.mid);
                values.put(DATA_COLUMN, data);
                values.put(TYPE_COLUMN, crMessage.type);
                values.put(TMP_TIME_SEC_COLUMN, crMessage.tmpTimeSec);
                values.put(TMP_TIME_USEC_COLUMN, crMessage.tmpTimeUsec);
                // The uuid is passed as a bind argument and taken from the message being written.
                // If crMessage0 carries a different uuid from the one looked up, the row with
                // crMessage0's uuid is the one updated.
                sqLiteDatabase.update(tableName, values, UUID_COLUMN + StringDecoder.decode(new byte[]{}), new String[]{crMessage.uuid});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    bis.close();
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
        }
        cursor.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs whenever the stored version is older than DATABASE_VERSION. It executes a statement
        // on TABLE_NAME, then rebuilds the schema through onCreate; old columns are not migrated.
        db.execSQL(StringDecoder.decode(new byte[]{}) + TABLE_NAME);
        onCreate(db);
    }
}
