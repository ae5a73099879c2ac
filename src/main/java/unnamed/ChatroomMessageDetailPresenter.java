package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomMessageDetailActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;
import com.rentavel.dragonce.ui.view.activity.DTListActivity;
import com.rentavel.dragonce.ui.view.activity.PollDetailActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so that adapter rows and viewer callbacks reach this one
 * object; several of the interface methods have empty bodies here.
 */
public class ChatroomMessageDetailPresenter implements ChatroomMessageAdapter.MessageActionListener, MessageDetailListener {
    /**
     * The initial 0 is always replaced in the constructor, which defaults to 1 when the extra is
     * absent; any value other than 1 makes onStart use the quote check instead.
     */
    public int openMode = 0; // 1 reloads the message from the server on start
    public ChatroomMessageDetailActivity activity;
    public Credential credential;
    public Chatroom chatroom;
    /**
     * Defaults to -1 when the extra is absent; the two removal dialogs return it unchanged in the
     * result intent.
     */
    public int position;
    /**
     * Not read anywhere in this class except to be echoed back in the removal result intents.
     */
    public String source;
    public CRMessage currentMessage;
    /**
     * 0 for a screen opened directly; onQuoteClick opens a nested detail only at depth 0 and
     * passes depth + 1, so a chain stops after one level (0 opens a child at 1, whose quote clicks
     * do nothing).
     */
    public int depth;
    /**
     * Set when the photo viewer is shown and cleared to null when the viewer reports a dismiss or
     * an image edit.
     */
    public PhotoViewerFragment detailFragment;

    public ChatroomMessageAdapter adapter;

    /**
     * Receives broadcasts on the RBFileDownloadService.tag action only while registered, between
     * onStart and onStop, and writes each reported state into the map the adapter reads.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes every broadcast carries extras holding a CRMediaDownloadState; there is no
            // null check before state.fid is read.
            CRMediaDownloadState state = (CRMediaDownloadState) intent.getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
            // update UI
            downloadStates.put(state.fid, state.state);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Maps an attachment fid to a state code. The click handlers treat a missing entry as 0, treat
     * 0 and 3 as "download needed" and 2 as "open", and ignore every other value.
     */
    public HashMap<String, Integer> downloadStates = new HashMap<>();

    public VoicePlayer fileHelper;
    /**
     * The list the adapter draws; refreshList keeps it at exactly one entry, the current message.
     */
    public ArrayList<CRMessage> messages = new ArrayList<>();
    /**
     * The empty map is replaced in the constructor by the map from the launch extras, and that map
     * is also handed to the adapter.
     */
    public HashMap<String, ChatroomStaff> staffMap = new HashMap<>();

    /**
     * Needs an activity whose intent carries the credential and chatroom extras, because
     * credential.sub and chatroom.cid are read right away. The download states are filled in
     * before the adapter is built, and the adapter keeps the same map, so later puts from the
     * receiver reach it without being passed again.
     */
    public ChatroomMessageDetailPresenter(ChatroomMessageDetailActivity activity) {
        this.activity = activity;
        this.openMode = activity.getIntent().getExtras().getInt(StringDecoder.decode(new byte[]{}), 1);
        this.credential = (Credential) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));

        this.chatroom = (Chatroom) activity.getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}));
        this.position = activity.getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), -1);
        this.source = activity.getIntent().getStringExtra(StringDecoder.decode(new byte[]{}));

        this.currentMessage = (CRMessage) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
        this.depth = activity.getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), 0);
        this.currentMessage = (CRMessage) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
        this.staffMap = (HashMap<String, ChatroomStaff>) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));

        // Restores the states saved for this user and chatroom, so attachments fetched in an
        // earlier session already count as ready.
        this.downloadStates.putAll(DownloadStateManager.getInstance().loadStates(credential.sub, chatroom.cid));
        this.adapter = new ChatroomMessageAdapter(activity, credential, downloadStates, chatroom, staffMap, this);
        // The adapter is given the live list object, which is why refreshList changes it in place
        // instead of assigning a new list.
        adapter.setMessages(messages);

        // The playback callbacks flip voicePlayed on currentMessage and redraw, so the single row
        // shows whether audio is playing.
        this.fileHelper = new VoicePlayer(activity, new VoicePlayer.PlaybackListener() {

            @Override
            public void onVoiceStarted(CRMessage mesage, String path) {
                currentMessage.voicePlayed = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVoiceDiscarded(CRMessage mesage) {
                currentMessage.voicePlayed = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVoiceFinished(CRMessage mesage) {
                currentMessage.voicePlayed = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgressTick() {
                // Posts the redraw to the UI thread because progress ticks can come from off the
                // main thread; the other three callbacks redraw directly.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Clears and refills the shared list in place, so after any call it holds only currentMessage.
     */
    private void refreshList() {
        messages.clear();
        messages.add(currentMessage);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks for the attachment under the chatroom directory using the message's store name, which
     * is the same path the download handlers write to. If the file is there it is played; if not,
     * a state of 0 is saved so the attachment is treated as not downloaded again.
     */
    private void openAttachment(CRMessage mesage) {
        File attachment = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), mesage.getAttachmentStoreName());
        if (attachment.exists()) {
            fileHelper.play(mesage, attachment.toString());
        } else {
            // mark the downloading state as 'not yet downloaded'
            DownloadStateManager.getInstance().saveState(new CRMediaDownloadState(credential.sub, chatroom.cid, mesage.mid, mesage.attachmentFid, StringDecoder.decode(new byte[]{}), 0));
        }
    }


    public ChatroomMessageAdapter getAdapter() {
        return this.adapter;
    }

    public PhotoViewerFragment getDetailFragment() {
        return this.detailFragment;
    }

    /**
     * Returns false when the user has no staff entry in the chatroom. Otherwise it returns the
     * negation of checkPermission against the room's speak level. onImageClick ORs this with the
     * hidden flag to set a viewer option.
     */
    public boolean isUserActiveStaff() {
        ChatroomStaff staff = chatroom.staffs.get(credential.uid);
        if (staff != null) {
            return !staff.checkPermission(chatroom.getSpeakLevel());
        }
        return false;
    }

    /**
     * The chosen path works like this. With no network, the local copy is shown. With openMode 1,
     * the message is always fetched. Otherwise it is fetched only when the message is visible, has
     * a quoteMid and has no quoteMsg yet. For example, openMode 0, not hidden, quoteMid set and
     * quoteMsg null leads to a fetch, while the same case with quoteMsg present just shows the
     * list.
     */
    public void onStart() {
        activity.setChatroomTitle(chatroom.title);

        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (openMode == 1) {
                fetchQuotedMessage(chatroom.cid, currentMessage.mid);
            } else {
                if (!currentMessage.isHidden() && currentMessage.quoteMid != null) {
                    if (currentMessage.quoteMsg == null) {
                        fetchQuotedMessage(chatroom.cid, currentMessage.mid);
                    } else {
                        refreshList();
                    }
                } else {
                    refreshList();
                }
            }
        } else {
            refreshList();
        }

        // Registered after the list is set up and paired with the unregister in onStop;
        // registering twice without stopping would add the receiver again.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter(RBFileDownloadService.tag));
    }

    /**
     * Shows the busy state through startOrDefer, and resetState runs on both outcomes. On failure
     * the local message is shown. On success the list is rebuilt only when the response has a
     * non-null "msg"; otherwise the list is left as it was, which is empty on a first start.
     */
    private void fetchQuotedMessage(String cid, String mid) {
        HashMap<String,Object> params=RequestParams.buildParamsWithFlagAndStrings(activity, cid, mid);
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.MESSAGE_DETAIL_URL, params, new ApiCallbacks.ResultCallback2(){

            @Override
            public void onFailure(Exception throwable) {
                activity.resetState();
                refreshList();    // show the message at hand, as without a network
            }

            @Override
            public void onSuccess(Object response) {
                activity.resetState();
                JSONObject rootObject = (JSONObject) response;
                if (!rootObject.isNull("msg")) {
                    JSONObject msgObject = rootObject.optJSONObject(StringDecoder.decode(new byte[]{}));
                    // Replaces currentMessage with the parsed server copy and marks it flagged, so
                    // later clicks and the removal result use the fresh object.
                    currentMessage=new CRMessage(msgObject, credential, chatroom.cid);
                    currentMessage.setFlagged(true);
                    // Goes through the static accessor, which calls the private refreshList from
                    // inside the anonymous callback.
                    refreshMessagesOf(ChatroomMessageDetailPresenter.this);
                }
            }
        });
    }

    /**
     * Must be called for every onStart so that the local broadcast manager does not keep a
     * reference to this presenter.
     */
    public void onStop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    /**
     * Returns true for every item, including ids that no case handles.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        StringDecoder.decode(new byte[]{});
        String.valueOf(item.getItemId());
        switch (itemId) {
            case android.R.id.home: {
                activity.onBackPressed();
                return true;
            }
            // Shows a confirmation dialog. On confirm, the screen itself sends no request: it
            // returns position, chatroom id, the shown message's mid and source with RESULT_OK,
            // then finishes.
            case R.id.deleteBookmark: {
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.setTitle(R.string.remove_bookmark);
                builder.setMessage(App.getInstance().getFormattedString(R.string.are_you_sure_to_remove_this, App.getInstance().getResourceString(R.string.bookmark)));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.remove).toUpperCase(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startOrDefer();
                        StringDecoder.decode(new byte[]{});
                        StringDecoder.decode(new byte[]{});
                        Intent intent = new Intent();
                        intent.putExtra(StringDecoder.decode(new byte[]{}), position);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
                        // Requires the list to already hold the message; while it is still empty,
                        // get(0) throws.
                        intent.putExtra(StringDecoder.decode(new byte[]{}), messages.get(0).mid);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), source);

                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.cancel), null);
                builder.show();
                return true;
            }
            case R.id.deleteTodo: {
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.setTitle(App.getInstance().getResourceString(R.string.remove) + StringDecoder.decode(new byte[]{}) + App.getInstance().getResourceString(R.string.todo));
                builder.setMessage(App.getInstance().getFormattedString(R.string.are_you_sure_to_remove_this, App.getInstance().getResourceString(R.string.todo)));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.remove).toUpperCase(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startOrDefer();
                        StringDecoder.decode(new byte[]{});
                        StringDecoder.decode(new byte[]{});
                        Intent intent = new Intent();
                        intent.putExtra(StringDecoder.decode(new byte[]{}), position);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), messages.get(0).mid);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), source);

                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.cancel).toUpperCase(), null);
                builder.show();
                return true;
            }
            // Opens the chatroom after confirmation, passing the chatroom object and its id, and
            // leaves this screen on the back stack.
            case R.id.goToChatroom: {
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.setTitle(R.string.go_to_chatroom);
                builder.setMessage(App.getInstance().getFormattedString(R.string.are_you_sure_to_go_to_chatroom, chatroom.title));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.go).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, ChatroomInnerActivity.class);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.cancel).toUpperCase(), null);
                builder.show();
                return true;
            }
            default: {
                return true;
            }
        }
    }

    public void onRefresh() {

    }

    @Override
    public void onTextClick(CRMessage message) {

    }

    @Override
    public void onImageClick(CRMessage message) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringDecoder.decode(new byte[]{}), 2);
        bundle.putString(StringDecoder.decode(new byte[]{}), chatroom.cid);
        bundle.putInt(StringDecoder.decode(new byte[]{}), 0);
        bundle.putBoolean(StringDecoder.decode(new byte[]{}), (message.isHidden() || isUserActiveStaff()));
        bundle.putSerializable(StringDecoder.decode(new byte[]{}), new CRMessageList(message));

        PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(activity, bundle, new PhotoViewerFragment.PhotoViewerListener() {
            @Override
            public void onBookmark(CRMessage message) {
                ChatroomMessageDetailPresenter.this.onBookmark(message);
            }
            @Override
            public void onTodo(CRMessage message) {
                ChatroomMessageDetailPresenter.this.onTodo(message);
            }
            @Override
            public void onForward(CRMessage message) {
                ChatroomMessageDetailPresenter.this.onForward(message);
            }
            @Override
            public void onImageEdited(BaseRequest request, BaseRequest result) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // Reads the stored fragment through the static accessor, so the instance removed
                // is the one saved at the end of this method.
                ft.remove(detailFragmentOf(ChatroomMessageDetailPresenter.this));
                ft.commit();
                setDetailFragment(ChatroomMessageDetailPresenter.this, null);
            }
            @Override
            public void onDismiss() {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(detailFragmentOf(ChatroomMessageDetailPresenter.this));
                ft.commit();
                setDetailFragment(ChatroomMessageDetailPresenter.this, null);
            }
        });

        // The field is set before the commit so that the dismiss and edit callbacks can find this
        // fragment when they remove it.
        detailFragment = fragment;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in the activity's root content view and tags the viewer with
        // LOOKUP_KEY.
        ft.replace(android.R.id.content, fragment, PhotoViewerFragment.LOOKUP_KEY);
        ft.commit();
    }

    /**
     * Video attachments go through the same confirm-then-download flow as files.
     */
    @Override
    public void onVideoClick(CRMessage message) {
        onFileClick(message);
    }

    /**
     * Unlike file clicks, a voice click starts the download with no confirmation. For example,
     * with no entry for the fid the state counts as 0, so the service is started. Once the state
     * becomes 2, the next click goes to openAttachment to play the file. Other states, such as 1,
     * are ignored.
     */
    @Override
    public void onVoiceClick(CRMessage message) {
        if (message == null || message.attachmentFid == null) {
            return;
        }
        Integer downloadingState = downloadStates.get(message.attachmentFid);
        if (downloadingState == null) {
            downloadingState = 0;
        }

        if (downloadingState == 0 || downloadingState == 3) {

            Intent intent = new Intent(App.getInstance(), RBFileDownloadService.class);
            HashMap<String, Object> params = RequestParams.buildCountParams(App.getInstance(), 2, message.attachmentFid, message.cid);
            // Uses the same directory and store name that openAttachment checks, so the file found
            // there after a download is the one this request wrote.
            File dest = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), message.getAttachmentStoreName());

            intent.putExtra(StringDecoder.decode(new byte[]{}), params);
            intent.putExtra(StringDecoder.decode(new byte[]{}), dest.toString());
            intent.putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.DOWNLOAD_URL);
            intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentFid + StringDecoder.decode(new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentSize);
            intent.putExtra(StringDecoder.decode(new byte[]{}), false);
            intent.putExtra(StringDecoder.decode(new byte[]{}), false);
            intent.putExtra(StringDecoder.decode(new byte[]{}), RBFileDownloadService.tag);
            intent.putExtra(StringDecoder.decode(new byte[]{}), CRMediaDownloadState.fromMessage(message));
            // Progress comes back as local broadcasts on RBFileDownloadService.tag, which
            // downloadReceiver turns into map updates while the screen is started.
            activity.startService(intent);

        } else if (downloadingState == 2) {
            openAttachment(message);
        }
    }

    /**
     * Returns early when there is no message or no attachment fid. For states 0 and 3 it first
     * asks the user, showing the attachment name and its formatted size, and starts the download
     * service only on the positive button. State 2 opens the local file in the root content view
     * with the attachment's name and MIME type.
     */
    @Override
    public void onFileClick(final CRMessage fileMessage) {
        if (fileMessage == null || fileMessage.attachmentFid == null) {
            return;
        }
        Integer downloadingState = downloadStates.get(fileMessage.attachmentFid);
        if (downloadingState == null) {
            downloadingState = 0;
        }

        if (downloadingState == 0 || downloadingState == 3) {

            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setTitle(App.getInstance().getResourceString(R.string.crinner_alert_download_title));
            builder.setMessage(App.getInstance().getFormattedString(R.string.crinner_alert_download_content,
                    fileMessage.attachmentName,
                    FileSizeFormatter.format(fileMessage.attachmentSize)));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_pos), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(App.getInstance(), RBFileDownloadService.class);
                    HashMap<String, Object> params = RequestParams.buildCountParams(App.getInstance(), 2, fileMessage.attachmentFid, fileMessage.cid);
                    File dest = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), fileMessage.getAttachmentStoreName());

                    intent.putExtra(StringDecoder.decode(new byte[]{}), params);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), dest.toString());
                    intent.putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.DOWNLOAD_URL);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), fileMessage.attachmentName);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), fileMessage.attachmentSize);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), true);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), RBFileDownloadService.tag);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), CRMediaDownloadState.fromMessage(fileMessage));
                    activity.startService(intent);
                }
            });
            builder.setNegativeButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_neg), null);
            builder.show();

        } else if (downloadingState == 2) {
            File attachment = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), fileMessage.getAttachmentStoreName());
            FileUtils.openAttachment(activity, activity.getSupportFragmentManager(), attachment.toString(), fileMessage.attachmentName, fileMessage.attachmentMime, android.R.id.content);
        }
    }

    /**
     * Audio attachments use the file flow with its confirmation dialog, not the voice flow that
     * plays without asking.
     */
    @Override
    public void onAudioClick(CRMessage message) {
        onFileClick(message);
    }

    @Override
    public void onProfileClick(CRMessage message) {
        // not used

    }

    @Override
    public void onMessageUpdate(CRMessage message) {
        // not used
    }

    @Override
    public void onMessageFlagged(CRMessage message) {

    }

    @Override
    public void onMessageHidden(CRMessage message) {

    }

    @Override
    public void onMessagePinned(CRMessage message) {
        // not used
    }

    @Override
    public void onMessageRemoved(CRMessage message) {
        // not used
    }

    @Override
    public void onMessageRead(CRMessage message) {
        // not used
    }

    @Override
    public void onMessageEdited(CRMessage message) {
        // not used
    }

    @Override
    public void onMessageSent(CRMessage message) {
        // not used
    }

    private void sendMarkRequest(final String type, String chatroomId, CRMessage message) {
        if (ApiUrls.BOOKMARK_TYPE.equals(type)) { // bookmark
            App.getInstance().getSession().trackEvent(R.string.ga_category_bookmark, R.string.ga_action_bookmark);
        } else if (ApiUrls.TODO_TYPE.equals(type)) { // todo
            App.getInstance().getSession().trackEvent(R.string.ga_category_todo, R.string.ga_action_todo);
        }
        HashMap<String, Object> params = RequestParams.tripleParams(activity, type, chatroomId, message.mid);
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.MARK_URL, params, new ApiCallbacks.ResultCallback2() {

            @Override
            public void onFailure(Exception throwable) {
                Toast.makeText(activity, activity.getString(type.equals(ApiUrls.BOOKMARK_TYPE) ? R.string.err_bookmark : R.string.err_todo), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object response) {
                JSONObject resultObject = (JSONObject)response;
                // optBoolean yields false when the key is missing, so a response without that
                // field is treated as a success.
                Boolean opError = resultObject.optBoolean(StringDecoder.decode(new byte[]{}));
                if (opError) {
                    Toast.makeText(activity, activity.getString(type.equals(ApiUrls.BOOKMARK_TYPE) ? R.string.crinner_bookmark_fail : R.string.crinner_todo_fail), Toast.LENGTH_SHORT).show();
                } else {
                    if (ApiUrls.BOOKMARK_TYPE.equals(type)) {
                        Toast.makeText(activity, App.getInstance().getResourceString(R.string.crinner_bookmark_success), Toast.LENGTH_SHORT).show();
                    } else if (ApiUrls.TODO_TYPE.equals(type)) {
                        Toast.makeText(activity, App.getInstance().getResourceString(R.string.crinner_todo_success), Toast.LENGTH_SHORT).show();
                    }
                    // Redraws the row after a successful mark; the message object itself is not
                    // changed here.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBookmark(CRMessage message) {
        sendMarkRequest(ApiUrls.BOOKMARK_TYPE, chatroom.cid, message);
    }

    @Override
    public void onTodo(CRMessage message) {
        sendMarkRequest(ApiUrls.TODO_TYPE, chatroom.cid, message);
    }

    @Override
    public void onSeenByClick(CRMessage message) {
        // not used
    }

    @Override
    public void onReplyClick(CRMessage message) {
        // not used
    }

    /**
     * Opens the chatroom picker with the credential, this chatroom id and the message mid; no
     * result is requested back.
     */
    @Override
    public void onForward(CRMessage message) {
        Intent intent = new Intent(activity.getApplicationContext(), ChatroomPickerActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}), credential)
                .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid)
                .putExtra(StringDecoder.decode(new byte[]{}), message.mid);
        activity.startActivity(intent);
    }

    /**
     * Request code 217. The boolean extra is true when the user's staff entry is silenced, or when
     * the room is one-to-one and the user is not a guest, because && binds tighter than ||. For
     * example, not silenced, one-to-one and not a guest gives true. staffMap must hold an entry
     * for the user's uid.
     */
    @Override
    public void onDiscussClick(CRMessage message) {
        Intent intent = new Intent(activity, DTDetailActivity.class);
        ChatroomStaff staffConfig = staffMap.get(credential.uid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), message.mid)
                .putExtra(StringDecoder.decode(new byte[]{}), message.dtId)
                .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid)
                .putExtra(StringDecoder.decode(new byte[]{}), staffConfig.isSilenced() || chatroom.isOneToOne() && !credential.isGuest())
                .putExtra(StringDecoder.decode(new byte[]{}), DTListActivity.TYPE_DISCUSSION);
        activity.startActivityForResult(intent, 217);
    }

    /**
     * Does nothing once the chatroom has been quit or deleted. Otherwise it uses request code 215,
     * and its boolean is true when the user is silenced or sent the message.
     */
    @Override
    public void onPollClick(CRMessage message) {
        if (!chatroom.quited && !chatroom.deleted) {
            Intent intent = new Intent(activity, PollDetailActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}), message.cid)
                    .putExtra(StringDecoder.decode(new byte[]{}), message.pollId)
                    .putExtra(StringDecoder.decode(new byte[]{}), message.mid)
                    .putExtra(StringDecoder.decode(new byte[]{}), staffMap.get(credential.uid).isSilenced() || message.isSentBy(credential.uid))
                    .putExtra(StringDecoder.decode(new byte[]{}), chatroom.isAnnouncement());
            activity.startActivityForResult(intent, 215);
        }
    }

    @Override
    public void onTagClick(CRMessage message) {
        Intent intent = new Intent(activity, StaffPickerActivity.class);
        // Takes the bundle stored under the registry's current key and changes it in place; an
        // entry must exist for that key.
        Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.currentKey);
        HashSet<String> selectedTagUids = new HashSet<>();
        // Copies the message's tag uids into a set, so duplicate ids collapse before they are
        // passed to the picker as the preselection.
        for (String id : message.tagUids) {
            selectedTagUids.add(id);
        }
        bundle.putSerializable(StringDecoder.decode(new byte[]{}), selectedTagUids);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 206);
    }

    /**
     * Only the top-level screen opens a nested detail for the quoted message, using request code
     * 207 and passing depth + 1 together with the same chatroom, credential and staff map.
     */
    @Override
    public void onQuoteClick(CRMessage message) {
        if (depth == 0) {
            CRMessage quoteMsg = message.quoteMsg;
            Intent intent = new Intent(activity, ChatroomMessageDetailActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}), quoteMsg)
                    .putExtra(StringDecoder.decode(new byte[]{}), chatroom)
                    .putExtra(StringDecoder.decode(new byte[]{}), credential)
                    .putExtra(StringDecoder.decode(new byte[]{}), depth + 1)
                    .putExtra(StringDecoder.decode(new byte[]{}), staffMap);
            activity.startActivityForResult(intent, 207);
        }
    }

    @Override
    public void onItemLongPress(CRMessage message) {

    }

    /**
     * Reopens the message the voice player currently holds, if any, going through the same
     * file-exists check as openAttachment.
     */
    public void openCurrentAttachment() {
    	if (fileHelper.getCurrentMessage() != null) {
    		openAttachment(fileHelper.getCurrentMessage());
    	}
    }

    // -----------------------------------------------
    //  Static accessors used by the inner classes
    // -----------------------------------------------
    public static Chatroom getChatroom(final ChatroomMessageDetailPresenter instance) {
        return instance.chatroom;
    }

    /**
     * Static accessors like this one let the anonymous inner classes read and write fields through
     * an explicit instance.
     */
    public static int getPosition(final ChatroomMessageDetailPresenter instance) {
        return instance.position;
    }

    public static String getSource(final ChatroomMessageDetailPresenter instance) {
        return instance.source;
    }

    public static PhotoViewerFragment detailFragmentOf(final ChatroomMessageDetailPresenter instance) {
        return instance.detailFragment;
    }

    /**
     * Assigns the fragment and returns the value just stored, which is null when the viewer is
     * being torn down.
     */
    public static PhotoViewerFragment setDetailFragment(final ChatroomMessageDetailPresenter instance,
                                                 final PhotoViewerFragment detailFragment) {
        return (instance.detailFragment = detailFragment);
    }

    public static CRMessage getCurrentMessage(final ChatroomMessageDetailPresenter instance) {
        return instance.currentMessage;
    }

    public static CRMessage setCurrentMessage(final ChatroomMessageDetailPresenter instance,
                                       final CRMessage currentMessage) {
        return (instance.currentMessage = currentMessage);
    }

    /**
     * Lets anonymous callbacks trigger the private refreshList on a given instance.
     */
    public static void refreshMessagesOf(final ChatroomMessageDetailPresenter instance) {
        instance.refreshList();
    }
}
