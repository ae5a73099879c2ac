/*
 * Shows one chatroom's file attachments, or its audio and voice attachments, in a paged list and
 * lets the user download, open, play, export, forward, bookmark or mark them as to-do. onCreate
 * seeds the adapter from the local database and the saved download states. onCreateView then
 * starts the first server request, and scrolling to the last row fetches the next page from the
 * last item's send time. Downloads run in RBFileDownloadService, which reports through a local
 * broadcast whose action is the service tag plus mediaType. The receiver writes each reported
 * state into the adapter's download map, which the click handlers read. Bookmark, to-do and
 * forward calls go to the server asynchronously and report back with toasts.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.CRMessageListSeq;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the adapter's row click listener and the pull-to-refresh listener, so taps, long
 * presses and pull gestures all come back into this fragment.
 */
public class MediaFolderFileFragment extends BaseFragment implements MediaFolderAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in the static block. mediaType is only ever compared with FILE_TYPE, so any other value,
     * AUDIO_TYPE included, takes the audio branch: chat types "4" and "1", and room type 4.
     */
    public static final String FILE_TYPE;
    public static final String AUDIO_TYPE;

    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public MediaFolderAdapter adapter;
    /**
     * Created in onCreate and registered in onStart for the action RBFileDownloadService.tag +
     * mediaType, so it hears only download broadcasts sent with that action.
     */
    public BroadcastReceiver downloadReceiver;

    public String roomId;
    public String mediaType;
    /**
     * Loaded once in onCreate. Its uid and sub key the database lookups, and sub also names the
     * on-disk chatroom directory that holds downloaded attachments.
     */
    public Credential credential;

    /**
     * Plays attachments in-app. Its listener keeps the adapter's playing message in step with
     * playback.
     */
    public VoicePlayer fileOpener;
    /**
     * Made visible only after a request finishes, fails or is skipped while the adapter holds no
     * items.
     */
    public View emptyView;
    public View loadingView;

    /**
     * Stores roomId and mediaType in the arguments bundle, and onCreate reads them back with the
     * same keys.
     */
    public static MediaFolderFileFragment newInstance(String roomId, String mediaType) {
        MediaFolderFileFragment fragment = new MediaFolderFileFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}), roomId);
        bundle.putString(StringDecoder.decode(new byte[]{}), mediaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise args is null and the reads
        // below throw.
        final Bundle args = getArguments();

        credential = App.getInstance().loadCredential();
        roomId = args.getString(StringDecoder.decode(new byte[]{}));
        mediaType = args.getString(StringDecoder.decode(new byte[]{}));
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // The state arrives as a serializable extra. Its fid keys the adapter's
                    // download map, and its mid finds the message in the current list; that lookup
                    // gives null if the message is not loaded.
                    CRMediaDownloadState downloadState = (CRMediaDownloadState) intent.getSerializableExtra(StringDecoder.decode(new byte[]{}));
                    if (downloadState != null) {
                        adapter.getDownloadStateMap().put(downloadState.fid, downloadState.state);
                        CRMessage message = adapter.getMessageList().getMap().get(downloadState.mid);
                        // A broadcast about a voice message hands it to openFile, which plays it
                        // when the file exists under the chatroom directory.
                        if (message != null && message.isVoiceType()) {
                            openFile(message);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Each playback event sets or clears the adapter's playing message and redraws.
        // onProgressTick posts its redraw through runOnUiThread, because adapter updates must run
        // on the main thread.
        fileOpener = new VoicePlayer(activity, new VoicePlayer.PlaybackListener() {
            @Override
            public void onVoiceStarted(CRMessage message, String filePath) {
                adapter.setPlayingMessage(message);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVoiceDiscarded(CRMessage message) {
                adapter.setPlayingMessage(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVoiceFinished(CRMessage message) {
                adapter.setPlayingMessage(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgressTick() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Must run after credential, roomId and mediaType are set, since initAdapter reads all
        // three. It must also run before onCreateView calls setAdapter and before the receiver can
        // fire, because both use the adapter.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_folder_file, null);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(activity);
        dividerBuilder.addType(0);
        dividerBuilder.addType(1);
        recyclerView.addItemDecoration(dividerBuilder.build());
        recyclerView.setAdapter(adapter);

        // Paging trigger: when a user-driven scroll brings the last adapter position on screen, it
        // requests the next page from the last item's send time. It passes 30 as the offset
        // argument.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // onScrolled also runs after layout changes with no scroll in progress; returning
                // here keeps a data redraw from starting another request.
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // A running refresh already replaces the whole list, so no page request is
                    // stacked on top of it.
                    if (swipeRefresh.isRefreshing()) {
                        return;
                    }
                    //fetch next page data
                    if (adapter.hasMore()) {
                        CRMessage lastItem = adapter.getItem(adapter.getItemCount() - 1);
                        if (mediaType.equals(FILE_TYPE)) {
                            // The file list asks for chat type "3". Other media types ask for "4"
                            // and "1" together, the same types startDownload and onItemClick
                            // handle.
                            requestMessages(getContext(), roomId, 30, lastItem.sendTimeSec, lastItem.sendTimeUsec, new String[]{"3"});
                        } else {
                            requestMessages(getContext(), roomId, 30, lastItem.sendTimeSec, lastItem.sendTimeUsec, new String[]{"4", "1"});
                        }
                        // The adapter keeps this flag, and the redraw in the response callback
                        // updates the list again.
                        adapter.setLoadingMore(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        emptyView = rootView.findViewById(R.id.empty_placeholder);
        // The placeholder icon and text follow the same FILE_TYPE test as the requests, so an
        // empty file list and an empty audio list read differently.
        if (mediaType.equals(FILE_TYPE)) {
            ((ImageView) emptyView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_file);
            ((TextView) emptyView.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getResourceString(R.string.no_file));
        } else {
            ((ImageView) emptyView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_audio);
            ((TextView) emptyView.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getResourceString(R.string.no_audio));
        }
        loadingView = rootView.findViewById(R.id.loading);

        // Starts the first-page request once the views exist. requestMessages touches
        // swipeRefresh, loadingView and emptyView, so it cannot run earlier.
        onRefresh();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so no broadcast reaches the receiver after the
        // fragment is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list sequence and caches the loaded messages each time the fragment leaves the
        // foreground.
        saveReadPosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);    // registered once, however often the screen starts
        // The action must equal the one startDownload puts in the service intent,
        // RBFileDownloadService.tag + mediaType, or no progress arrives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter(RBFileDownloadService.tag + mediaType));
    }

    @Override
    public void onItemClick(View view, CRMessage message, int position) {
        // Seeds an unseen fid with state 0, so the switch below never unboxes a null Integer.
        if (!adapter.getDownloadStateMap().containsKey(message.getAttachmentFid())) {
            adapter.getDownloadStateMap().put(message.getAttachmentFid(), 0);
        }
        // Dispatch on the stored state. 0 and 3 start a download. 1, which startDownload writes,
        // ignores the tap until a broadcast changes it. 2 opens the file. Any other value does
        // nothing.
        switch (adapter.getDownloadStateMap().get(message.getAttachmentFid())) {
            case 0:
                startDownload(message);
                break;
            case 1:
                break;
            case 2:
                // Type "1" plays in-app through openFile. Types "3" and "4" go to an external
                // opener and fall back to state 0 if that fails. Other types do nothing.
                switch (message.getType()) {
                    case "1":
                        openFile(message);
                        break;
                    case "3":
                        openOrResetFile(message);
                        break;
                    case "4":
                        openOrResetFile(message);
                        break;
                }
                break;
            case 3:
                startDownload(message);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, final CRMessage message, int position) {
        AppDialog.Builder dialog = new AppDialog.Builder(getActivity());
        final ArrayList<String> items = new ArrayList<>();

        if (!adapter.getDownloadStateMap().containsKey(message.getAttachmentFid())) {
            adapter.getDownloadStateMap().put(message.getAttachmentFid(), 0);
        }
        switch (adapter.getDownloadStateMap().get(message.getAttachmentFid())) {
            case 3:
                items.add(App.getInstance().getResourceString(R.string.re_download));
                break;
            case 2:
                if (!message.getType().equals("1")) {
                    items.add(App.getInstance().getResourceString(R.string.open));
                    items.add(App.getInstance().getResourceString(R.string.re_download));
                    if (!App.getInstance().isSharingDisabled()) {
                        items.add(App.getInstance().getResourceString(R.string.media_folder_export));
                    }
                }
                break;
        }

        items.add(App.getInstance().getResourceString(R.string.media_folder_forward));
        items.add(App.getInstance().getResourceString(R.string.media_folder_bookmark));
        items.add(App.getInstance().getResourceString(R.string.media_folder_mark_as_todo));

        String[] itemArray = new String[items.size()];
        items.toArray(itemArray);

        // -1 leaves no item preselected.
        dialog.setSingleChoiceItems(new ArrayAdapter<>(getActivity(), R.layout.dialog_listitem_media_folder, itemArray), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (adapter.getDownloadStateMap().get(message.getAttachmentFid()) == null) {
                    adapter.getDownloadStateMap().put(message.getAttachmentFid(), 0);
                }
                // The chosen label is matched back to an action by comparing it with the same
                // resource strings used to build the list, so every label must be distinct.
                String selected = items.get(i);

                final App app = App.getInstance();
                if (selected.equals(app.getResourceString(R.string.open))) {
                    openOrResetFile(message);
                } else if (selected.equals(app.getResourceString(R.string.re_download))) {
                    startDownload(message);
                } else if (selected.equals(app.getResourceString(R.string.media_folder_export))) {
                    exportFile(message);
                } else if (selected.equals(app.getResourceString(R.string.media_folder_forward))) {
                    startForwardPicker(message);
                } else if (selected.equals(app.getResourceString(R.string.media_folder_bookmark))) {
                    markBookmark(message);
                } else if (selected.equals(app.getResourceString(R.string.media_folder_mark_as_todo))) {
                    markTodo(message);
                }

                dialogInterface.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the picker launched by startForwardPicker, matched by the shared request
        // code 29292 and RESULT_OK. data is read without a null check.
        if (requestCode == 29292 && resultCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            String chatroomId = extras.getString(StringDecoder.decode(new byte[]{}));
            String chatroomName = extras.getString(StringDecoder.decode(new byte[]{}));
            String msgId = extras.getString(StringDecoder.decode(new byte[]{}));

            // The picker's extras give the target room id, its name and the message id, which are
            // posted to the server as a forward.
            sendForward(getContext(), chatroomId, msgId, chatroomName);
        }
    }

    // START key function
    public final void initAdapter() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        CRMessageList initList;
        int roomType = mediaType.equals(FILE_TYPE) ? 3 : 4;
        initList = dbManager.loadMessages(roomType, credential.uid, credential.sub, roomId);
        HashMap<String, Integer> downloadStateMap = DownloadStateManager.getInstance().loadStates(credential.sub, roomId);
        adapter = new MediaFolderAdapter(activity, initList, downloadStateMap, this);
    }

    /**
     * Writes the list's current sequence under the same room type initAdapter reads (3 or 4), then
     * copies every message in the list's map into the message cache.
     */
    public final void saveReadPosition() {
        final int chatroomType = mediaType.equals(FILE_TYPE) ? 3 : 4;
        CRMessageListSeq messageListSeq = new CRMessageListSeq(chatroomType, credential.uid, credential.sub, roomId, adapter.getMessageList().getSequence());
        DatabaseManager.getInstance().saveSequence(messageListSeq);

        ArrayList<CRMessage> messageArrayList = new ArrayList<>(adapter.getMessageList().getMap().values());
        MessageCache.getInstance().cacheMessages(messageArrayList);
    }

    public final void openFile(CRMessage message) { // play file as audio only
        // A missing file resets the fid to state 0 in memory and in DownloadStateManager, so the
        // next tap starts a fresh download instead of trying to play.
        final File file = new File(AppDirectories.getChatroomDir(credential.sub, roomId), message.getAttachmentStoreName());
        if (!file.exists()) {
            adapter.getDownloadStateMap().put(message.getAttachmentFid(), 0);
            DownloadStateManager.getInstance().saveState(new CRMediaDownloadState(credential.sub, roomId, message.mid, message.attachmentFid, StringDecoder.decode(new byte[]{}), 0));
            adapter.notifyDataSetChanged();
            return;
        }
        fileOpener.play(message, file.toString());
    }

    public void openPendingFile() {
        // Replays whichever message the player currently holds, going through openFile's file
        // check; it does nothing when the player holds none.
        if (fileOpener.getCurrentMessage() != null) {
            openFile(fileOpener.getCurrentMessage());
        }
    }

    public void openOrResetFile(CRMessage message) {
        final File file = new File(AppDirectories.getChatroomDir(credential.sub, roomId), message.getAttachmentStoreName());
        // When FileUtils reports that the file could not be opened with the message's MIME type,
        // the fid is reset to state 0 in memory and in storage, as in openFile.
        if (!FileUtils.openLocalFile(activity, file.toString(), message.attachmentMime)) {
            adapter.getDownloadStateMap().put(message.getAttachmentFid(), 0);
            DownloadStateManager.getInstance().saveState(new CRMediaDownloadState(credential.sub, roomId, message.mid, message.attachmentFid, StringDecoder.decode(new byte[]{}), 0));
            adapter.notifyDataSetChanged();
        }
    }

    public void exportFile(CRMessage message) {
        final File file = new File(AppDirectories.getChatroomDir(credential.sub, roomId), message.getAttachmentStoreName());
        // Passes the local path and the attachment's display name to FileUtils.saveToDownloads.
        // The toast shows only when a non-empty path comes back.
        String filePath = FileUtils.saveToDownloads(activity, message.getAttachmentName(), file.getAbsolutePath());
        if (filePath != null && !filePath.isEmpty()) {
            showExportedToast(message, filePath);
        }
    }

    public final void startForwardPicker(CRMessage message) {
        Intent intent = new Intent(getActivity(), ChatroomPickerActivity.class);
        // Sends the credential, current room id and message id to the picker. The request code
        // also travels as an extra, and onActivityResult checks it again.
        intent.putExtra(StringDecoder.decode(new byte[]{}), credential)
                .putExtra(StringDecoder.decode(new byte[]{}), roomId)
                .putExtra(StringDecoder.decode(new byte[]{}), message.mid)
                .putExtra(StringDecoder.decode(new byte[]{}), 29292);
        startActivityForResult(intent, 29292);
    }

    /**
     * Posts a bookmark or to-do action for one message. A true flag in the reply shows the failure
     * toast for that action. Otherwise the success toast shows and a local broadcast carries the
     * message id with a boolean: true for bookmark, false for to-do.
     */
    public final void updateBookmark(final Context context, final String action, String cid, final String msgId) {
        HashMap<String, Object> params = RequestParams.tripleParams(context, action, cid, msgId);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.BOOKMARK_TODO_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object resultObj) {
                JSONObject result = (JSONObject) resultObj;
                boolean hasBookmark = Boolean.valueOf(result.optBoolean(StringDecoder.decode(new byte[]{})));
                if (hasBookmark) {
                    if (action.equals(ApiUrls.TYPE_BOOKMARK)) {
                        showBookmarkFailToast();
                    } else if (action.equals(ApiUrls.TYPE_TODO)) {
                        showTodoFailToast();
                    }
                } else {
                    // Other screens can listen for this action to refresh their bookmark and to-do
                    // markers for the message.
                    Intent intent = new Intent("com.rentavel.dragonce.UPDATE_BOOKMARK_TODO");
                    intent.putExtra(StringDecoder.decode(new byte[]{}), msgId);
                    if (action.equals(ApiUrls.TYPE_BOOKMARK)) {
                        showBookmarkSuccessToast();
                        intent.putExtra(StringDecoder.decode(new byte[]{}), true);
                    } else if (action.equals(ApiUrls.TYPE_TODO)) {
                        showTodoSuccessToast();
                        intent.putExtra(StringDecoder.decode(new byte[]{}), false);
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public final void sendForward(Context context, String cid, String mid, String sourceName) {
        // Sends the target room id, the message id and the source room name to the chatroom
        // endpoint.
        HashMap<String, Object> params = RequestParams.buildThreeParams(context, cid, mid, sourceName);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.CHATROOM_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object resultObj) {
                // only toast after success
                showForwardSuccessToast();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public void markBookmark(CRMessage message) {
        updateBookmark(getContext(), ApiUrls.TYPE_BOOKMARK, message.cid, message.mid);
        // The flag is set locally at once, without waiting for the reply, so a failure toast can
        // still follow while the row already shows the bookmark.
        message.hasBookmark = true;
        adapter.notifyDataSetChanged();
    }

    public void markTodo(CRMessage message) {
        updateBookmark(getContext(), ApiUrls.TYPE_TODO, message.cid, message.mid);
        // As with the bookmark, the local to-do flag is set before the server confirms it.
        message.hasTodo = true;
        adapter.notifyDataSetChanged();
    }
    // END key function

    // START toast
    public void showBookmarkFailToast() {
        // The toasts run from async callbacks and use whatever activity the fragment is attached
        // to at that moment.
        Toast.makeText(getActivity(), App.getInstance().getResourceString(R.string.crinner_bookmark_fail), Toast.LENGTH_SHORT).show();
    }

    public void showTodoFailToast() {
        Toast.makeText(getActivity(), App.getInstance().getResourceString(R.string.crinner_todo_fail), Toast.LENGTH_SHORT).show();
    }

    public void showForwardSuccessToast() {
        Toast.makeText(getActivity(), App.getInstance().getResourceString(R.string.crinner_forward_success), Toast.LENGTH_SHORT).show();
    }

    public void showExportedToast(CRMessage message, String path) {
        // The file_exported string is formatted with the attachment name first and the exported
        // path second.
        Toast.makeText(getActivity(), App.getInstance().getFormattedString(R.string.file_exported, message.getAttachmentName(), path), Toast.LENGTH_SHORT).show();
    }

    public void showBookmarkSuccessToast() {
        Toast.makeText(getActivity(), App.getInstance().getResourceString(R.string.crinner_bookmark_success), Toast.LENGTH_SHORT).show();
    }

    public void showTodoSuccessToast() {
        Toast.makeText(getActivity(), App.getInstance().getResourceString(R.string.crinner_todo_success), Toast.LENGTH_SHORT).show();
    }
    // END toast

    // START requests
    @Override
    public void onRefresh() {
        // Asks for the first page by passing 0 for both send-time values. requestMessages treats
        // sendTimeSec 0 as a reset and clears the list before merging.
        if (mediaType.equals(FILE_TYPE)) {
            requestMessages(getContext(), roomId, 30, 0, 0, new String[]{"3"});
        } else {
            requestMessages(getContext(), roomId, 30, 0, 0, new String[]{"4", "1"});
        }
    }

    public void startDownload(CRMessage message) {
        // When offline, a dialog is shown and the download state stays unchanged.
        if (!NetworkUtil.isConnected(getActivity())) {
            PermissionDialogs.create(getActivity()).show();
            return;
        }

        final Intent intent = new Intent(App.getInstance(), RBFileDownloadService.class);
        // The params carry the attachment fid and the room cid for the download request. The 2 is
        // passed through to the request parameters unchanged.
        final HashMap<String, Object> params = RequestParams.buildCountParams(App.getInstance(), 2, message.attachmentFid, message.cid);

        final File file = new File(AppDirectories.getChatroomDir(credential.sub, roomId), message.getAttachmentStoreName());
        // The service gets the request params, the target path in the chatroom directory, the
        // download URL and the expected size. It also gets the broadcast action the receiver is
        // filtered on and the state object to report back with.
        intent.putExtra(StringDecoder.decode(new byte[]{}), params)
                .putExtra(StringDecoder.decode(new byte[]{}), file.toString())
                .putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.FILE_DOWNLOAD_URL)
                .putExtra(StringDecoder.decode(new byte[]{}), message.attachmentSize)
                .putExtra(StringDecoder.decode(new byte[]{}), false)
                .putExtra(StringDecoder.decode(new byte[]{}), RBFileDownloadService.tag + mediaType)
                .putExtra(StringDecoder.decode(new byte[]{}), CRMediaDownloadState.fromMessage(message));

        // Types "3" and "4" get true and the attachment's display name. Type "1" gets false and a
        // name built from the fid. Other types add neither extra.
        switch (message.getType()) {
            case "3":
            case "4":
                intent.putExtra(StringDecoder.decode(new byte[]{}), true)
                        .putExtra(StringDecoder.decode(new byte[]{}), message.getAttachmentName());
                break;
            case "1":
                intent.putExtra(StringDecoder.decode(new byte[]{}), false)
                        .putExtra(StringDecoder.decode(new byte[]{}), message.getAttachmentFid() + StringDecoder.decode(new byte[]{}));
                break;
            default:
                break;
        }
        activity.startService(intent);
        // State 1 is written only after the service starts, and taps on the row are ignored until
        // a broadcast replaces it.
        adapter.getDownloadStateMap().put(message.getAttachmentFid(), 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by the first load, pull-to-refresh and paging. Offline, it only clears the spinners
     * and sets the empty view from the item count. Both callbacks end the same way, hiding the
     * loading view and showing the empty view only when the adapter has no items.
     */
    public final void requestMessages(Context context, String roomId, int offset, final int sendTimeSec, final int sendTimeUsec, String[] chatType) {
        adapter.getItemCount();

        if (!NetworkUtil.isConnected(context)) {
            PermissionDialogs.create(context);
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            return;
        }

        HashMap<String, Object> params = RequestParams.buildCountsAndList(context, roomId, offset, sendTimeSec, sendTimeUsec, chatType);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.CHATROOM_URL, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object resultObj) {
                // A request with sendTimeSec 0, as from onRefresh, clears the list first so the
                // reply replaces it. Paging passes the last item's non-zero sendTimeSec, so the
                // list is kept and the new page is merged in.
                if (sendTimeSec == 0) {
                    //clear list
                    adapter.getMessageList().clear2();
                }

                JSONObject result = (JSONObject) resultObj;
                //re-render
                ChatRoomInfo chatRoomInfo = new ChatRoomInfo(result, credential, roomId);
                adapter.getMessageList().mergeFrom(chatRoomInfo.getMessages());
                // Comes from isEnabled on the parsed reply and gates the next page in the scroll
                // listener.
                adapter.setHasMore(chatRoomInfo.isEnabled());
                adapter.notifyDataSetChanged();

                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the list keeps its current items. Only the refresh spinner, the
                // loading view and the empty view are updated.
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
    // END requests

    static {
        // Both media-type constants are assigned here at class load, before any instance compares
        // mediaType against FILE_TYPE.
        FILE_TYPE = StringDecoder.decode(new byte[]{});
        AUDIO_TYPE = StringDecoder.decode(new byte[]{});
    }
}
