package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.SystemMessage;

import java.util.ArrayList;

/**
 * The system-maintenance notices the server announced (the latest last), for as long as the app runs.
 */
public class SystemMessageStore {

    public interface LoadCallback {
        void onError(Exception e);

        void onLoaded(ArrayList<SystemMessage> systemMessages);
    }

    public static SystemMessageStore instance;

    public final ArrayList<SystemMessage> messages = new ArrayList<>();

    public static synchronized SystemMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageStore();
        }
        return instance;
    }

    public synchronized SystemMessage getLatest() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void save(SystemMessage message) {
        messages.add(message);
    }

    public synchronized ArrayList<SystemMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public void fetchMessages(LoadCallback callback) {
        callback.onLoaded(getMessages());
    }
}
