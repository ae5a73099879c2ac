package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.RBSystemMessageList;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The last RB inbox list seen per account, environment and kind, for as long as the app runs.
 */
public class MessageStore {

    public static MessageStore instance;

    public final HashMap<String, RBSystemMessageList> lists = new HashMap<>();

    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    public static String key(String uid, String sub, String envId, String type) {
        return uid + "/" + sub + "/" + envId + "/" + type;
    }

    // null when there is none
    public synchronized RBSystemMessageList loadMessageList(String uid, String sub, String envId, String type) throws SQLException {
        return lists.get(key(uid, sub, envId, type));
    }

    public synchronized void saveMessageList(RBSystemMessageList list) throws SQLException {
        lists.put(key(list.uid, list.sub, list.envId, list.type), list);
    }
}
