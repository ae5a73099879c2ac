package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.NotificationDTMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The discussion notifications that wait to be seen, per account, for as long as the app runs.
 */
public class ChatNotificationStore {

    public static ChatNotificationStore instance;

    public final ArrayList<NotificationDTMessage> messages = new ArrayList<>();

    public static synchronized ChatNotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChatNotificationStore();
        }
        return instance;
    }

    public static boolean owns(NotificationDTMessage message, String uid, String sub) {
        return String.valueOf(uid).equals(message.uid) && String.valueOf(sub).equals(message.sub);
    }

    public synchronized void save(NotificationDTMessage message) {
        messages.add(message);
    }

    // oldest first
    public synchronized ArrayList<NotificationDTMessage> findMessages(String uid, String sub) throws SQLException {
        ArrayList<NotificationDTMessage> found = new ArrayList<>();
        for (NotificationDTMessage message : messages) {
            if (owns(message, uid, sub)) {
                found.add(message);
            }
        }
        return found;
    }

    public synchronized void clearAll(String uid, String sub) throws SQLException {
        clearFor(uid, sub, null);
    }

    // the account's notifications of one discussion (all of them when dtId is null)
    public synchronized void clearFor(String uid, String sub, String dtId) throws SQLException {
        Iterator<NotificationDTMessage> it = messages.iterator();
        while (it.hasNext()) {
            NotificationDTMessage message = it.next();
            if (owns(message, uid, sub) && (dtId == null || dtId.equals(message.dtId))) {
                it.remove();
            }
        }
    }
}
