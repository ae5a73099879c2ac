package unnamed;

import com.rentavel.dragonce.data.model.CRMediaDownloadState;

import java.util.HashMap;

/**
 * Download state of each chat attachment (0 not downloaded, 1 downloading, 2 done, 3 failed), by account
 * and chat room, for as long as the app runs.
 */
public class DownloadStateManager {

    public static DownloadStateManager instance;

    public final HashMap<String, HashMap<String, CRMediaDownloadState>> rooms = new HashMap<>();

    public static synchronized DownloadStateManager getInstance() {
        if (instance == null) {
            instance = new DownloadStateManager();
        }
        return instance;
    }

    public synchronized void saveState(CRMediaDownloadState state) {
        String room = state.sub + "/" + state.cid;
        if (!rooms.containsKey(room)) {
            rooms.put(room, new HashMap<String, CRMediaDownloadState>());
        }
        rooms.get(room).put(state.fid, state);
    }

    // attachment file id -> state
    public synchronized HashMap<String, Integer> loadStates(String sub, String cid) {
        HashMap<String, Integer> states = new HashMap<>();
        HashMap<String, CRMediaDownloadState> room = rooms.get(sub + "/" + cid);
        if (room != null) {
            for (CRMediaDownloadState state : room.values()) {
                states.put(state.fid, state.state);
            }
        }
        return states;
    }
}
