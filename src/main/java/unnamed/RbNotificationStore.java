package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.NotificationRBSystemMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The RB and circular inbox notifications that wait to be seen, per account (subscriber first),
 * for as long as the app runs.
 */
public class RbNotificationStore {

    public static RbNotificationStore instance;

    public final ArrayList<NotificationRBSystemMessage> messages = new ArrayList<>();

    public static synchronized RbNotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new RbNotificationStore();
        }
        return instance;
    }

    public static boolean owns(NotificationRBSystemMessage message, String sub, String uid) {
        return String.valueOf(sub).equals(message.sub) && String.valueOf(uid).equals(message.uid);
    }

    public synchronized void save(NotificationRBSystemMessage message) {
        messages.add(message);
    }

    // oldest first
    public synchronized ArrayList<NotificationRBSystemMessage> getMessages(String sub, String uid) throws SQLException {
        ArrayList<NotificationRBSystemMessage> found = new ArrayList<>();
        for (NotificationRBSystemMessage message : messages) {
            if (owns(message, sub, uid)) {
                found.add(message);
            }
        }
        return found;
    }

    public synchronized ArrayList<NotificationRBSystemMessage> listFor(String sub, String uid) throws SQLException {
        return getMessages(sub, uid);
    }

    public synchronized void clearAll(String sub, String uid) throws SQLException {
        Iterator<NotificationRBSystemMessage> it = messages.iterator();
        while (it.hasNext()) {
            if (owns(it.next(), sub, uid)) {
                it.remove();
            }
        }
    }
}
