/*
 * A thin layer over the SystemMessageStore singleton that loads and reads system messages, plus a
 * delete request sent through the app's asynchronous HTTP helper. Results come back through two
 * small callback interfaces, and each success or error is passed on unchanged.
 */
package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.SystemMessage;

import java.util.ArrayList;

public class SystemMessageManager {
    public SystemMessageStore messageStore;

    public SystemMessageManager(Context context ){
        messageStore = SystemMessageStore.getInstance(context);
    }

    public void loadMessages(final MessageListCallback callback) {
        messageStore.fetchMessages(new SystemMessageStore.LoadCallback() {
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onLoaded(ArrayList<SystemMessage> systemMessages) {
                callback.onLoaded(systemMessages);
            }
        });
    }

    /**
     * Reads the store's current list directly, with no callback involved.
     */
    public ArrayList<SystemMessage> getMessages() {
        return this.messageStore.getMessages();
    }

    public void deleteMessage(final Context context, SystemMessage message, final SimpleCallback callback) {
        // The delete request carries only the message's smId, and the response object is not used.
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.DELETE_SYSTEM_MESSAGE, RequestParams.buildSingleParam(context, message.smId), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                // After a successful delete, a preference flag is turned off before the caller is
                // told of success.
                PrefsStore.setEnabled(context, false);
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError(exception);
            }
        });
    }

    public interface MessageListCallback {
        void onError(Exception e);

        void onLoaded(ArrayList<SystemMessage> systemMessages);
    }

    public interface SimpleCallback {
        void onError(Exception e);

        void onSuccess();
    }

}
