package unnamed;

import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.CRMessageListSeq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The media folder's offline lists: the order of the messages of each list (by kind, account and room);
 * the messages themselves are in MessageCache. Kept for as long as the app runs.
 */
public class DatabaseManager {

    public static DatabaseManager instance;

    public final HashMap<String, ArrayList<String>> sequences = new HashMap<>();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public static String key(int type, String uid, String sub, String cid) {
        return type + "/" + uid + "/" + sub + "/" + cid;
    }

    public synchronized void saveSequence(CRMessageListSeq seq) {
        sequences.put(key(seq.type, seq.uid, seq.sub, seq.cid), new ArrayList<>(seq.getMids()));
    }

    // null when nothing was saved for this list
    public synchronized CRMessageList loadMessages(int type, String uid, String sub, String cid) {
        ArrayList<String> mids = sequences.get(key(type, uid, sub, cid));
        if (mids == null) {
            return null;
        }
        CRMessageList list = new CRMessageList();
        for (String mid : mids) {
            CRMessage message = MessageCache.getInstance().get(mid);
            if (message != null) {
                list.addMessage(message);
            }
        }
        return list;
    }
}
