package unnamed;

import com.rentavel.dragonce.data.model.CRMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Messages that the media folder has shown, by message id, for its offline lists (DatabaseManager).
 */
public class MessageCache {

    public static MessageCache instance;

    public final HashMap<String, CRMessage> messages = new HashMap<>();

    public static synchronized MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }

    public synchronized void cacheMessages(ArrayList<CRMessage> list) {
        for (CRMessage message : list) {
            messages.put(message.mid, message);
        }
    }

    public synchronized CRMessage get(String mid) {
        return messages.get(mid);
    }
}
