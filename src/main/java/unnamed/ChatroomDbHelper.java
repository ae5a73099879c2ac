/*
 * Keeps Chatroom rows in an ORMLite database on SQLCipher, reached through one lazily created
 * shared instance bound to the App context. onCreate builds the Chatroom table, and onUpgrade
 * drops and rebuilds it, so stored chatrooms are lost on upgrade. Each data method reaches the
 * table through getChatroomDao, and the queries filter by conversation id and account id.
 */
package unnamed;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Chatroom;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatroomDbHelper extends BaseDatabaseHelper {
	/**
	 * Database file name
	 */
	public static final String DATABASE_NAME = StringDecoder.decode(new byte[]{});
	
	/**
	 * Chatroom DAO for CRUD operations
	 */
	public Dao<Chatroom, Integer> chatroomDao = null;

    public static ChatroomDbHelper instance;
	
	/**
	 * Creates the helper with the application context on the first call and returns that same
	 * object on later calls.
	 */
	public static ChatroomDbHelper getInstance() {
	    if (instance == null) {
            instance = new ChatroomDbHelper(App.getInstance());
        }
        return instance;
    }

	public ChatroomDbHelper(Context context) {
		// 18 is the schema version; raising it makes the base helper call onUpgrade, which wipes
		// the Chatroom table.
		super(context, DATABASE_NAME, null, 18);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Chatroom.class);
		} catch (SQLException e) {
			// The failure is only printed, and creation continues without the table.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag makes ORMLite ignore errors when the table is absent, so the rebuild
			// also works on a database that lacks it.
			TableUtils.dropTable(connectionSource, Chatroom.class, true);
			TableUtils.createTable(connectionSource, Chatroom.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the stored chatrooms of a conversation with the given list.
	 */
	public void replaceChatrooms(String accountId, String conversationId, ArrayList<Chatroom> chatrooms) throws SQLException {
	    // Deleting first means rows for this account and conversation that are not in the new list
	    // do not survive.
	    deleteChatrooms(accountId, conversationId);

        Dao<Chatroom, Integer> dao = getChatroomDao();
	    for (Chatroom c : chatrooms) {
	        // createOrUpdate inserts the chatroom, or updates the row that already has its id.
	        dao.createOrUpdate(c);
        }
	}
	
	/**
	 * Save chatroom
	 */
	public void saveChatroom(Chatroom chatroom) throws SQLException {
		getChatroomDao().createOrUpdate(chatroom);
	}
	
	/**
	 * Delete chatrooms
	 */
	public void deleteChatrooms(String accountId, String conversationId) throws SQLException {
		Dao<Chatroom, Integer> dao = getChatroomDao();
		QueryBuilder<Chatroom, Integer> queryBuilder = dao.queryBuilder();
		Where<Chatroom, Integer> where = queryBuilder.where();
		where.eq(StringDecoder.decode(new byte[]{}), conversationId).and()
			.eq(StringDecoder.decode(new byte[]{}), accountId);

        // Loads the matching rows, then deletes that list; when nothing matches, nothing is
        // deleted.
        dao.delete(queryBuilder.query());
	}
	
	/**
	 * Find chatroom by timestamp
	 */
	public Chatroom findChatroom(String accountId, String conversationId, String createdAtStr) throws SQLException {
		Dao<Chatroom, Integer> dao = getChatroomDao();
	    QueryBuilder<Chatroom, Integer> queryBuilder = dao.queryBuilder();
	    
	    Where<Chatroom, Integer> where = queryBuilder.where();
		where
			.eq(StringDecoder.decode(new byte[]{}), conversationId).and()
			.eq(StringDecoder.decode(new byte[]{}), accountId).and()
			.eq(StringDecoder.decode(new byte[]{}), createdAtStr);
	    
		List<Chatroom> results = queryBuilder.query();
		Chatroom chatroom = null;
		// Only the first match is returned, and the result is null when there is no match.
		if (results.size() > 0) {
			chatroom = results.get(0);
		}
		
		return chatroom;
	}
	
	/**
	 * List all chatrooms for user
	 */
	public ArrayList<Chatroom> listChatrooms(String accountId, String conversationId) throws SQLException {
		Dao<Chatroom, Integer> dao = getChatroomDao();
		QueryBuilder<Chatroom, Integer> queryBuilder = dao.queryBuilder();
		    
	    Where<Chatroom, Integer> where = queryBuilder.where();
		where
			.eq(StringDecoder.decode(new byte[]{}), conversationId).and()
			.eq(StringDecoder.decode(new byte[]{}), accountId);
	      
	    // false sorts the ordering column in descending order.
	    queryBuilder.orderBy(StringDecoder.decode(new byte[]{}), false);
	      
		ArrayList<Chatroom> chatrooms = new ArrayList<Chatroom>();
		List<Chatroom> results = queryBuilder.query();
		// The returned list is never null; it is empty when nothing matches.
		if (results.size() > 0) {
			chatrooms.addAll(results);
		}
		
		return chatrooms;
	}
	
	/**
	 * Get chatroom dao
	 */
	public Dao<Chatroom, Integer> getChatroomDao() throws SQLException {
		// The DAO is looked up once and then reused by every later call.
		if (chatroomDao == null) {
			chatroomDao = getDao(Chatroom.class);
		}
		
		return chatroomDao;
	}
}
