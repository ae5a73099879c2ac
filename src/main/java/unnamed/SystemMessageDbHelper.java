/*
 * Stores system messages in a database table through an ORMLite DAO, opened at schema version 8
 * via one shared helper. Both lookups filter on four columns at once. saveMessage uses the
 * single-row lookup to reuse an existing row's id, so createOrUpdate overwrites that row instead
 * of inserting another. Any version change drops and recreates the table, discarding stored
 * messages.
 */
package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.RBSystemMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SystemMessageDbHelper extends BaseDatabaseHelper {

    public static final String DB_NAME = StringDecoder.decode(new byte[]{});

    /**
     * Holds the helper from the first getInstance call; later calls ignore their context argument.
     */
    public static SystemMessageDbHelper instance = null;

    /**
     * Filled on the first messageDao call and reused afterwards.
     */
    public Dao<RBSystemMessage, Integer> dao = null;

    public SystemMessageDbHelper(Context context) {
        super(context, DB_NAME, null, 8);
    }

    public static SystemMessageDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new SystemMessageDbHelper(context);
        return instance;
    }

    /**
     * Returns matches keyed by msgId, or an empty map when none match. If two rows share a msgId,
     * the one later in query order replaces the earlier.
     */
    public HashMap<String, RBSystemMessage> findMessagesByKeys(String sub, String address, String uid, String session) throws SQLException {
        HashMap<String, RBSystemMessage> messages = new HashMap<>();
        List<RBSystemMessage> ml = messageDao().queryBuilder()
                .where()
                .eq(StringDecoder.decode(new byte[]{}), sub)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), address)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), uid)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), session)
                .query();
        for (RBSystemMessage m : ml) {
            messages.put(m.msgId, m);
        }
        return messages;
    }

    public Dao<RBSystemMessage, Integer> messageDao() {
        if (dao == null) {
            dao = getDao(RBSystemMessage.class);
        }
        return dao;
    }

    public final RBSystemMessage findMessage(String sub, String envId, String uid, String msgId) throws SQLException {
        List<RBSystemMessage> mList = messageDao().queryBuilder()
                .where()
                .eq(StringDecoder.decode(new byte[]{}), sub)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), envId)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), uid)
                .and()
                .eq(StringDecoder.decode(new byte[]{}), msgId)
                .query();
        // Only the first match is returned. Null means no stored row, which makes saveMessage
        // insert rather than update.
        if (mList.size() > 0)
            return mList.get(0);
        return null;
    }

    public void saveMessage(RBSystemMessage message) throws SQLException {
        Dao<RBSystemMessage, Integer> dao = messageDao();
        // reuse the stored row's id so an existing message is updated instead of duplicated
        RBSystemMessage old = findMessage(message.sub, message.envId, message.uid, message.msgId);
        if (old != null) {
            message.id = old.id;
        }
        // ORMLite inserts when the id matches no stored row and updates the row when it does.
        dao.createOrUpdate(message);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A SQLException is only printed, so onCreate returns normally even if the table was
            // not created.
            TableUtils.createTable(connectionSource, RBSystemMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            // Passing true ignores errors when the table is missing, so the upgrade still
            // recreates it. The old and new version numbers are not consulted.
            TableUtils.dropTable(connectionSource, RBSystemMessage.class, true);
            TableUtils.createTable(connectionSource, RBSystemMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
