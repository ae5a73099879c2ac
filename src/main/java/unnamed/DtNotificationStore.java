package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.NotificationMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The chat-message notifications that wait to be seen, per account, for as long as the app runs.
 */
public class DtNotificationStore {

    public static DtNotificationStore instance;

    public final ArrayList<NotificationMessage> messages = new ArrayList<>();

    public static synchronized DtNotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new DtNotificationStore();
        }
        return instance;
    }

    public static boolean owns(NotificationMessage message, String uid, String sub) {
        return String.valueOf(uid).equals(message.uid) && String.valueOf(sub).equals(message.sub);
    }

    // a message already kept stays once (the presenter saves again the messages it shows)
    public synchronized void save(NotificationMessage message) throws SQLException {
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    // oldest first
    public synchronized ArrayList<NotificationMessage> listMessages(String uid, String sub) throws SQLException {
        ArrayList<NotificationMessage> found = new ArrayList<>();
        for (NotificationMessage message : messages) {
            if (owns(message, uid, sub)) {
                found.add(message);
            }
        }
        return found;
    }

    public synchronized ArrayList<NotificationMessage> listFor(String uid, String sub) throws SQLException {
        return listMessages(uid, sub);
    }

    public synchronized void clearAll(String uid, String sub) throws SQLException {
        Iterator<NotificationMessage> it = messages.iterator();
        while (it.hasNext()) {
            if (owns(it.next(), uid, sub)) {
                it.remove();
            }
        }
    }
}
