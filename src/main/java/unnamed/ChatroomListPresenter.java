/*
 * Drives a chat room list screen: it fills an in-memory list from the local database, then pages
 * chat rooms from the server, merges them with stored rows and writes the merged list back,
 * keeping the shared adapter and an unread badge broadcast in step. The fragment must call setup
 * before onStart and the other handlers, because setup creates the list, the adapter and the
 * receiver registrations; releaseReceivers undoes those registrations. A Timer redraws the list
 * every minute through a Handler, local broadcasts trigger refreshes, and a background task fills
 * a per-credential file cache. The loading flag and a placeholder row at the end of the list
 * coordinate scroll paging with the network callbacks.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.SystemMessage;
import com.rentavel.dragonce.interactor.QuitDeleteHandler;
import com.rentavel.dragonce.network.service.MessageSenderService;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.SystemMessageActivity;
import com.rentavel.dragonce.ui.view.receiver.ReceiverNetworkChange;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatroomListPresenter {
    public static final String DEFAULT_FILTER = StringDecoder.decode(new byte[]{});
    public ChatroomAdapter adapter;
    public Credential credential;
    public int pageSize = 20;
    public SystemMessageStore messageStore;
    public String filterType;
    public BaseActivity activity;
    /**
     * Count reported by the last successful server response; scroll paging only starts while it
     * exceeds pageSize.
     */
    public AtomicInteger remoteCount = new AtomicInteger();
    /**
     * Size of the list after the last merge; paging reads the update time of the row just before
     * this index.
     */
    public AtomicInteger loadedCount = new AtomicInteger();
    public ChatroomListFragment host;
    public int total;
    public ArrayList<Chatroom> chatrooms;
    public SystemMessageManager messageDialog;
    /**
     * Set while a list request is in flight; loadMoreOnScroll won't start another page until a
     * callback clears it.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    public Timer refreshTimer;
    /**
     * Timer tasks run on the timer's own thread, so they post here instead; a Handler built
     * without a looper uses the looper of the thread that constructs the presenter, and the
     * adapter is redrawn there.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            updateUnreadBadge(adapter.getTotalUnreadNum());
            super.handleMessage(msg);
        }
    };
    public QuitDeleteHandler.Receiver dismissReceiver;
    /**
     * Becomes true after the first successful list response; until then the MainActivity progress
     * bar is shown and requests send update time 0.
     */
    public boolean initialized = false;
    public ReceiverNetworkChange networkReceiver;
    /**
     * Guards prepareCache so only one download task runs at a time; cleared when the task
     * finishes, or 500 ms after it is cancelled.
     */
    public boolean downloading = false;

    static {
        StringDecoder.decode(new byte[]{});
    }

    /**
     * The receivers and the system message manager are built here, but they are only registered in
     * setup.
     */
    public ChatroomListPresenter(ChatroomListFragment host) {
        this.host = host;
        new HashSet<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) this.host.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        dismissReceiver = new QuitDeleteHandler.Receiver(0, null);
        networkReceiver = new ReceiverNetworkChange(host);
        messageDialog = new SystemMessageManager(host.getActivity());
    }

    public void stopRefresh() {
        cancelRefreshTimer();
    }

    /**
     * Must run before the other handlers, since it creates the list and adapter they use; it also
     * starts the sender service with request type 0. Every receiver registered here is
     * unregistered in releaseReceivers, so the two calls must stay paired.
     */
    public void setup(Bundle savedInstanceState) {
        activity = (BaseActivity) host.getActivity();
        chatrooms = new ArrayList<>();

        Bundle arguments = host.getArguments();
        credential = App.getInstance().loadCredential();
        // The filter comes from the fragment arguments, falling back to DEFAULT_FILTER when there
        // are no arguments or no value under the key.
        filterType = arguments == null ? DEFAULT_FILTER : arguments.getString(StringDecoder.decode(new byte[]{}), DEFAULT_FILTER);
        adapter = new ChatroomAdapter(host.getActivity(), chatrooms);

        Intent intent = new Intent(host.getActivity(), MessageSenderService.class);
        intent.putExtra(MessageSenderService.EXTRA_REQUEST_TYPE, 0);
        host.getActivity().startService(intent);

        messageStore = SystemMessageStore.getInstance(activity.getApplicationContext());
        LocalBroadcastManager.getInstance(host.getActivity()).registerReceiver(chatroomUpdateReceiver, new IntentFilter("com.rentavel.dragonce.old.chatroom.UPDATE_CRLIST"));
        LocalBroadcastManager.getInstance(host.getActivity()).registerReceiver(dismissReceiver, new IntentFilter("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS"));
        host.getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without a credential the list stays empty until onStart loads it again.
        if (credential != null) {
            loadLocalChatrooms();
        }
    }

    public void onResultReceived(int requestCode, int resultCode, Intent data) {

    }

    public void reloadChatrooms(SwipeRefreshLayout swipeRefreshLayout) {
        loadChatrooms(filterType, true, true);
    }

    /**
     * Each call builds a new Timer, so stopRefresh must run before the next start or the earlier
     * timer keeps firing. Local rows appear first, then a full refresh replaces them if the
     * network is up; any exception here is only printed.
     */
    public void onStart() {
        if (credential == null) {
            credential = App.getInstance().loadCredential();
        }

        try {
            startRefreshTimer();
            loadLocalChatrooms();

            // The watermark cache is prepared only when the credential enables it.
            if (credential.isWatermarkEnabled()) {
                prepareCache();
            }

            if (NetworkUtil.isConnected(host.getActivity())) {
                loadChatrooms(filterType, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.hideProgressBar();
        updateSystemMessageView(false);
    }

    /**
     * Cancels the refresh timer if one was started, then removes the three receivers registered in
     * setup.
     */
    public void releaseReceivers() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        LocalBroadcastManager.getInstance(host.getActivity()).unregisterReceiver(chatroomUpdateReceiver);
        LocalBroadcastManager.getInstance(host.getActivity()).unregisterReceiver(dismissReceiver);
        host.getActivity().unregisterReceiver(networkReceiver);
    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Passes the room id, the credential and whether the room has unread messages to the inner
     * chat room activity, started for result with request code 0.
     */
    public void openChatroom(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(host.getActivity(), ChatroomInnerActivity.class);
        final Chatroom chatroom = (Chatroom) parent.getItemAtPosition(pos);
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), credential);
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.unreadNum > 0);
        host.startActivityForResult(intent, 0);
    }

    /**
     * The menu appears only for rooms whose status equals DEFAULT_FILTER; other rooms get no
     * dialog. Entry 0 marks the room read up to its last message id; entry 1 toggles mute and is
     * labelled crlist_notification_on while the room is muted, crlist_notification_off otherwise.
     */
    public void showChatroomMenu(AdapterView<?> parent, View view, int pos, long id) {
        final Chatroom chatroom = adapter.getItem(pos);
        AppDialog.Builder dialog = new AppDialog.Builder(host.getActivity());
        String markAsRead = App.getInstance().getResourceString(R.string.crlist_mark_as_read);
        String muteString = App.getInstance().getResourceString(R.string.crlist_notification_on);
        String unmuteString = App.getInstance().getResourceString(R.string.crlist_notification_off);
        App.getInstance().getResourceString(R.string.crlist_archive);
        App.getInstance().getResourceString(R.string.crlist_unarchive);
        App.getInstance().getResourceString(R.string.crlist_quit);
        CharSequence[] menuEntries = new CharSequence[2];
        if (chatroom.status.equals(DEFAULT_FILTER)) {
            menuEntries[0] = markAsRead;
            if (chatroom.isMuted) {
                menuEntries[1] = muteString;
            } else {
                menuEntries[1] = unmuteString;
            }
            dialog.setItems(menuEntries, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            markAsRead(chatroom.cid, chatroom.lastMsgId);
                            break;
                        case 1:
                            // The current muted state is passed as the unmute flag, so a muted
                            // room is unmuted and an unmuted one is muted.
                            toggleMute(chatroom, chatroom.isMuted);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    public void openSystemMessages() {
        Intent intent = new Intent(activity, SystemMessageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Hands the latest stored system message to the manager's deleteMessage; only on success is
     * the maintenance bar checked again, and errors are ignored.
     */
    public void showSystemMessage() {
        messageDialog.deleteMessage(activity, messageStore.getLatest(), new SystemMessageManager.SimpleCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess() {
                updateSystemMessageView(false);
            }
        });
    }

    /**
     * Trigger example: totalItemCount 40, visibleItemCount 10, firstVisibleItem 26 gives 40 - 10 -
     * 26 + 1 = 5, so a page loads. The server count must also exceed pageSize and no request may
     * be in flight. The call passes isRefresh false, so a placeholder row is appended.
     */
    public void loadMoreOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page when close to the end of the list
        if (totalItemCount - visibleItemCount - firstVisibleItem + 1 <= 5 && remoteCount.get() > pageSize && !loading.get()) {
            loadChatrooms(filterType, true, false);
        }
    }

    /**
     * With other true the bar shows a StringDecoder string with flag false. Otherwise the bar is
     * shown only when a latest stored message exists, hasn't ended and the PrefsStore flag read
     * into userDisabled is true; its text is the formatted start time, and its flag is true when
     * the message is not current. Every path ends in refreshHostUi.
     */
    public final void updateSystemMessageView(boolean other) {
        final boolean userDisabled = PrefsStore.isEnabled(host.getActivity());
        SystemMessage message = messageStore.getLatest();
        if (other) {
            host.showSystemMaintenanceBar(StringDecoder.decode(new byte[]{}), false);
        } else if (message != null) {
            if (message.hasNotEnded()) {
                if (userDisabled) {
                    StringDecoder.decode(new byte[]{});
                    DateFormatter.format(message.startTimeSec, false);
                    host.showSystemMaintenanceBar(DateFormatter.format(message.startTimeSec, false), !message.isCurrent());
                } else {
                    host.hideSystemMaintenanceBar();
                }
            } else {
                host.hideSystemMaintenanceBar();
            }
        } else {
            host.hideSystemMaintenanceBar();
        }
        refreshHostUi();
    }

    /**
     * Replaces the in-memory list with the stored rows for the credential's uid and sub. A
     * database error leaves the list empty, and the finally block redraws and rebroadcasts the
     * unread count in either case.
     */
    public final void loadLocalChatrooms() {
        chatrooms.clear();
        try {
            ArrayList<Chatroom> list = ChatroomDbHelper.getInstance().listChatrooms(credential.uid, credential.sub);
            if (list != null && list.size() > 0) {
                chatrooms.addAll(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            adapter.notifyDataSetChanged();
            updateUnreadBadge(adapter.getTotalUnreadNum());
        }
    }

    /**
     * The first tick comes after 2000 ms, then one every 60000 ms; each sends message 1, which the
     * handler answers by redrawing and rebroadcasting the unread total.
     */
    public final void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(1);
            }
        }, 2000, 60 * 1000);
    }

    public final void cancelRefreshTimer() {
        refreshTimer.cancel();
    }

    /**
     * Refreshes with a StringDecoder filter rather than filterType. Because isPaging is false, it
     * passes true to buildPageParams with update time 0, and as a refresh the response replaces
     * the whole list.
     */
    public BroadcastReceiver chatroomUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChatrooms(StringDecoder.decode(new byte[]{}), false, true);
        }
    };


    /**
     * Callers use (true, true) for a full refresh from onStart and swipe, (true, false) for the
     * next page while scrolling, and (false, true) for the broadcast refresh. isRefresh decides
     * whether the reply replaces or appends and whether a placeholder row is used; isPaging
     * decides the update time and is negated before it goes to buildPageParams.
     */
    public void loadChatrooms(String filterType, final Boolean isPaging, final Boolean isRefresh) {
        loading.set(true);
        if (!initialized) {
            if (host.getActivity().getClass().equals(MainActivity.class)) {
                ((MainActivity) activity).showProgressBar();
            }
        }
        // A refresh of an empty list shows the progress bar instead of a placeholder row.
        if (isRefresh && chatrooms.size() == 0) {
            chatrooms.clear();
            adapter.notifyDataSetChanged();
            host.showProgressBar();
        } else if (!isRefresh) {
            // Placeholder row shown at the end while the next page loads
            Chatroom spinning = new Chatroom();
            // flagged marks this row as the placeholder, so onFailure can recognise and remove it.
            spinning.flagged = true;
            chatrooms.add(chatrooms.size(), spinning);
            adapter.notifyDataSetChanged();
            updateUnreadBadge(adapter.getTotalUnreadNum());
        }
        // Paging example: 20 rows loaded and the placeholder added makes size 21, so min(21, 20) -
        // 1 = 19 picks the last real row, not the placeholder. Before the first success the value
        // stays 0.
        int updatetime = 0;
        if (!isRefresh) {
            if (isPaging) {
                if (initialized) {
                    updatetime = chatrooms.get(Math.min(chatrooms.size(), loadedCount.get()) - 1).lastUpdateTime;
                }
            } else {
                if (initialized) {
                    // Requests that are neither paging nor refresh use the update time of the
                    // first row.
                    updatetime = chatrooms.get(0).lastUpdateTime;
                }
            }
        }
        HashMap<String, Object> params = RequestParams.buildPageParams(activity, filterType, pageSize, !isPaging, updatetime, 0);
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                // Failure resets the swipe spinner and the loading flag so scroll paging can try
                // again, and removes the last row only if it is still the flagged placeholder.
                host.swipeRefreshLayout.setRefreshing(false);
                loading.set(false);
                if (host.getActivity() != null && host.getActivity().getClass().equals(MainActivity.class)) {
                    ((MainActivity) activity).hideProgressBar();
                }
                if (isRefresh) {
                    host.hideProgressBar();
                }
                if (!chatrooms.isEmpty() && chatrooms.get(chatrooms.size() - 1).flagged) {
                    chatrooms.remove(chatrooms.size() - 1);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(Object object) {
                loading.set(false);
                if (!initialized) {
                    initialized = true;
                }
                if (host.getActivity() != null && host.getActivity().getClass().equals(MainActivity.class)) {
                    ((MainActivity) activity).hideProgressBar();
                }
                if (isRefresh) {
                    host.hideProgressBar();
                } else {
                    // A non-refresh request always appended a placeholder, so the last row is
                    // dropped before the new page is merged.
                    chatrooms.remove(chatrooms.size() - 1);
                    adapter.notifyDataSetChanged();
                }
                try {
                    JSONObject json = (JSONObject) object;
                    total = json.optInt(StringDecoder.decode(new byte[]{}));
                    // remoteCount controls further paging; total is only stored.
                    remoteCount.set(json.optInt(StringDecoder.decode(new byte[]{})));
                    JSONArray arr = json.optJSONArray(StringDecoder.decode(new byte[]{}));
                    ArrayList<Chatroom> incoming = new ArrayList<>();
                    // Each JSON entry becomes a Chatroom tied to the current uid and uname. If the
                    // array is missing, optJSONArray returns null, the call here throws, and the
                    // catch below handles it as a failure.
                    for (int i = 0; i < arr.length(); i++) {
                        incoming.add(new Chatroom(arr.optJSONObject(i), credential.uid, credential.uname));
                    }
                    // A refresh replaces the list and paging appends to it; both record
                    // loadedCount and persist the list.
                    if (isRefresh) {
                        mergeChatrooms(true, true, incoming);
                    } else if (isPaging) {
                        mergeChatrooms(false, true, incoming);
                    }
                    if (chatrooms.size() == 0) {
                        host.showEmptyPlaceholder();
                    } else {
                        host.hideEmptyPlaceholder();
                    }
                    // A system message is saved and the PrefsStore flag set to true when nothing
                    // is stored yet or the stored smId differs from the response's smid, so a
                    // message already stored doesn't turn the flag on again.
                    if (!json.isNull("lastSysMsg")) {
                        JSONObject messageJson = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                        if (messageStore.getLatest() == null) {
                            messageStore.save(new SystemMessage(messageJson));
                            PrefsStore.setEnabled(host.getActivity(), true);
                        } else {
                            if (!messageStore.getLatest().smId.equals(messageJson.optString("smid"))) {
                                messageStore.save(new SystemMessage(messageJson));
                                PrefsStore.setEnabled(host.getActivity(), true);
                            }
                        }
                    }
                    updateSystemMessageView(false);
                    host.swipeRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    // Parse or UI errors go to onFailure, which clears loading and removes a
                    // leftover placeholder.
                    onFailure(e);
                }
            }
        });
    }

    /**
     * Stamps each incoming room with the credential's sub and uid, then passes a stored row with
     * the same cid to updateFrom. insertHead clears the list and replaces it; otherwise rows go
     * after the adapter's current count. With updated true, loadedCount takes the new size and the
     * view and badge refresh. The whole list, not just the new rows, is then written back with
     * replaceChatrooms; database errors are only printed.
     */
    public void mergeChatrooms(Boolean insertHead, Boolean updated, ArrayList<Chatroom> incoming) {
        for (Chatroom chatroom : incoming) {
            chatroom.sub = credential.sub;
            chatroom.uid = credential.uid;
        }
        try {
            for (Chatroom chatroom : incoming) {
                Chatroom found = ChatroomDbHelper.getInstance().findChatroom(credential.uid, credential.sub, chatroom.cid);
                if (found != null) {
                    chatroom.updateFrom(found);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (insertHead) {
            chatrooms.clear();
            chatrooms.addAll(0, incoming);
        } else {
            chatrooms.addAll(adapter.getCount(), incoming);
        }
        if (updated) {
            loadedCount.set(chatrooms.size());
            adapter.notifyDataSetChanged();
            updateUnreadBadge(adapter.getTotalUnreadNum());
        }
        try {
            ChatroomDbHelper.getInstance().replaceChatrooms(credential.uid, credential.sub, chatrooms);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures the credential's cache directory exists, then downloads whichever of the entries
     * named 0 to 9 are missing, each step adding 10 percent of progress. While a task is running
     * the downloading flag makes this return early. The download notice appears only when fewer
     * than 10 files are present.
     */
    public void prepareCache() {
        final String dirPath = FileUtils.getCredentialDirPath(activity, credential);
        File root = new File(dirPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        if (downloading) {
            return;
        }
        downloading = true;
        File[] files = root.listFiles();
        if (files.length < 10) {
            host.showWatermarkDownloading();
        }
        new AsyncTask<Void, Float, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                for (int i = 0; i < 10; i++) {
                    try {
                        final File store = new File(dirPath, String.valueOf(i));
                        if (!store.exists()) {
                            // Math.random() * 1024, rounded and minus 1, gives an int from -1 to
                            // 1023 for each missing entry.
                            int w = (int) Math.round(Math.random() * 1024) - 1;
                            AvatarDownloader.download(activity, w, store);
                        }
                        publishProgress((i + 1) * 10f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed entry cancels the task and stops the loop, so later entries
                        // wait for the next call; after cancel AsyncTask runs onCancelled instead
                        // of onPostExecute.
                        cancel(true);
                        break;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                downloading = false;
                host.setWatermarkProgress(100f);
                host.hideWatermarkUpdate();
            }

            @Override
            public void onProgressUpdate(final Float... values) {
                super.onProgressUpdate(values);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.setWatermarkProgress(values[0]);
                    }
                });

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                // Clears downloading and shows the failure state 500 ms later on the main looper;
                // prepareCache can start a new task only after that.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        host.showWatermarkDownloadFailed();
                    }
                }, 500);
            }
        }.execute();

    }

    public ChatroomAdapter getAdapter() {
        return adapter;
    }

    /**
     * Every system message view update ends here, calling onRetryRequested on the host's listener.
     */
    public final void refreshHostUi() {
        host.listener.onRetryRequested();
    }

    /**
     * startOrDefer runs before the request and resetState runs in both callbacks. On success only
     * the local copy of the room found by cid gets unreadNum 0; a room no longer in the list is
     * skipped.
     */
    public void markAsRead(final String cid, String lastmid) {
        HashMap<String, Object> params = RequestParams.buildTwoValueParams(activity, cid, lastmid);
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                activity.resetState();
            }

            @Override
            public void onSuccess(Object object) {
                activity.resetState();
                Chatroom chatroom = findChatroom(cid);
                if (chatroom != null) {
                    chatroom.unreadNum = 0;
                    adapter.notifyDataSetChanged();
                    updateUnreadBadge(adapter.getTotalUnreadNum());
                }
            }
        });
    }

    /**
     * Linear scan returning the first room with an equal cid, or null if none matches.
     */
    public Chatroom findChatroom(String cid) {
        for (Chatroom m : chatrooms) {
            if (m.cid.equals(cid)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sends code 8 when unmute is true and 3 otherwise. On success a toast names the room, the
     * local isMuted flag flips and the list and badge refresh; on failure nothing changes locally.
     */
    public void toggleMute(final Chatroom chatroom, final boolean unmute) {
        HashMap<String, Object> params = RequestParams.idSetParams(activity, chatroom.cid, unmute ? "8" : "3", null, null, null);
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                activity.resetState();
            }

            @Override
            public void onSuccess(Object object) {
                activity.resetState();
                if (unmute) {
                    Toast.makeText(host.getActivity(), App.getInstance().getFormattedString(R.string.chatroom_has_been_unmuted, chatroom.title), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(host.getActivity(), App.getInstance().getFormattedString(R.string.chatroom_has_been_muted, chatroom.title), Toast.LENGTH_SHORT).show();
                }
                chatroom.isMuted = !chatroom.isMuted;
                adapter.notifyDataSetChanged();
                updateUnreadBadge(adapter.getTotalUnreadNum());
            }
        });
    }

    /**
     * Stores the count in the App's accountCount and sends it in a local broadcast with the unread
     * icon action.
     */
    public void updateUnreadBadge(int count) {
        App.getInstance().accountCount = count;
        Intent intent = new Intent("com.rentavel.dragonceedu.rainbow.UPDATE_CHATROOM_UNREAD_ICON");
        intent.putExtra(StringDecoder.decode(new byte[]{}), count);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
