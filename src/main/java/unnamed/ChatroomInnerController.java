package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.interactor.QuitDeleteHandler;
import com.rentavel.dragonce.network.service.MessageSenderService;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;
import com.rentavel.dragonce.ui.view.activity.DTCreateActivity;
import com.rentavel.dragonce.ui.view.activity.DTListActivity;
import com.rentavel.dragonce.ui.view.activity.MessageInfoActivity;
import com.rentavel.dragonce.ui.view.activity.PollCreateActivity;
import com.rentavel.dragonce.ui.view.activity.PollListActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The conversation screen's logic (ChatroomInnerActivity and its MessageBoxFragment): the room and its
 * messages, sending through MessageSenderService, quotes, tags, voice playback, the failed-message menu
 * and the screens that the conversation opens.
 */
public class ChatroomInnerController implements ChatroomMessageAdapter.MessageActionListener,
        VoicePlayer.PlaybackListener, MessageMenuDialogs.MessageActionListener {

    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_TAGS = 205;
    public static final int REQUEST_INVITE = 30;
    public static final int REQUEST_INFO = 301;
    public static final int REQUEST_POLLS = 215;
    public static final int REQUEST_DISCUSSIONS = 217;
    public static final HashMap<String, String> DRAFTS = new HashMap<>();

    public final ChatroomInnerActivity activity;
    public final Credential credential;
    public Chatroom chatroom;
    public final TagSettings settings = new TagSettings();
    public final ArrayList<CRMessage> messages = new ArrayList<>();
    public final HashMap<String, Integer> attachmentStates = new HashMap<>();
    public final ChatroomMessageAdapter adapter;
    public final VoicePlayer voicePlayer;
    public HashSet<String> selectedTags = new HashSet<>();
    public CRMessage quoteMessage;
    public boolean protectedMode, loading, hasMore, scrollPending, receiversRegistered;

    // whether this room reminds the sender to tag someone
    public class TagSettings {
        public boolean isTagReminderEnabled() {
            return chatroom.hasTag;
        }
    }

    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object result = intent.getExtras() == null ? null : intent.getExtras().get(MessageSenderService.EXTRA_RESULT_MESSAGE);
            if (result instanceof CRMessage) {
                onMessageSent((CRMessage) result);
            }
        }
    };

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object state = intent.getExtras() == null ? null : intent.getExtras().get(StringDecoder.decode(new byte[]{}));
            if (state instanceof CRMediaDownloadState) {
                attachmentStates.put(((CRMediaDownloadState) state).fid, ((CRMediaDownloadState) state).state);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(activity)) {
                activity.hideNoInternetBar();
            } else {
                activity.showNoInternetBar();
            }
        }
    };

    public QuitDeleteHandler.Receiver dismissReceiver;

    public ChatroomInnerController(ChatroomInnerActivity activity) {
        this.activity = activity;
        this.credential = App.getInstance().loadCredential();
        Bundle extras = activity.getIntent().getExtras();
        Object extra = extras == null ? null : extras.get(StringDecoder.decode(new byte[]{}));
        if (extra instanceof Chatroom) {
            chatroom = (Chatroom) extra;
        } else {
            chatroom = findLocalChatroom(extra instanceof String ? (String) extra : null);
        }
        attachmentStates.putAll(DownloadStateManager.getInstance().loadStates(credential.sub, chatroom.cid));
        adapter = new ChatroomMessageAdapter(activity, credential, attachmentStates, chatroom, chatroom.staffs, this);
        adapter.setMessages(messages);
        voicePlayer = new VoicePlayer(activity, this);
        dismissReceiver = new QuitDeleteHandler.Receiver(0, chatroom.cid);
    }

    public final Chatroom findLocalChatroom(String cid) {
        Chatroom found = null;
        if (cid != null) {
            try {
                found = ChatroomDbHelper.getInstance().findChatroom(credential.uid, credential.sub, cid);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (found == null) {
            found = new Chatroom();
            found.cid = cid;
            found.title = StringDecoder.decode(new byte[]{});
        }
        return found;
    }

    public ListAdapter getInnerAdapter() {
        return adapter;
    }

    public boolean isTagSkipped() {
        return chatroom.isOneToOne();
    }

    /* Screen lifecycle */

    public void onFirstLoad(Bundle savedInstanceState) {
        activity.toolbarTitle.setText(chatroom.title);
        activity.updateSpeakLevel(chatroom.getSpeakLevel(), !chatroom.canSpeak(credential.isGuest()));
        activity.updateAttachmentPermissions(chatroom, credential);
        activity.updateEditPermissions(chatroom.isAnnouncement(), credential.isGuest());
        loadMessages(true);
    }

    public void onPauseHook() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
        broadcaster.registerReceiver(resultReceiver, new IntentFilter(MessageSenderService.ACTION_MESSAGE_RESULT));
        broadcaster.registerReceiver(downloadReceiver, new IntentFilter(RBFileDownloadService.tag));
        broadcaster.registerReceiver(dismissReceiver, new IntentFilter("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS"));
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onStopHook() {
        if (!receiversRegistered) {
            return;
        }
        receiversRegistered = false;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
        broadcaster.unregisterReceiver(resultReceiver);
        broadcaster.unregisterReceiver(downloadReceiver);
        broadcaster.unregisterReceiver(dismissReceiver);
        activity.unregisterReceiver(networkReceiver);
    }

    public void onResumeRefresh() {
        String draft = DRAFTS.remove(chatroom.cid);
        if (draft != null && activity.msgBoxFragment.getInputBox() != null) {
            activity.msgBoxFragment.getInputBox().setText(draft);
        }
        if (!loading && !messages.isEmpty()) {
            loadMessages(true);
        }
    }

    // keeps the unsent text of the message box while the screen is away
    public void saveDraftAndExit() {
        if (activity.msgBoxFragment.getInputBox() != null) {
            DRAFTS.put(chatroom.cid, activity.msgBoxFragment.getInputBox().getText().toString());
        }
        pauseMedia();
    }

    public void onSaveHook(Bundle outState) {
        outState.putSerializable(StringDecoder.decode(new byte[]{}), selectedTags);
    }

    public void removePreviewFragment() {
        if (activity.msgBoxFragment.currentFragment != null && !activity.msgBoxFragment.pendingRestore
                && activity.msgBoxFragment.currentFragment.isDetached()) {
            activity.msgBoxFragment.currentFragment = null;
        }
    }

    public void onDestroyCleanup() {
        onStopHook();
        if (voicePlayer.getCurrentMessage() != null) {
            voicePlayer.releasePlayback();
        }
    }

    public void handleBack() {
        if (activity.msgBoxFragment.handleBackPressed()) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(StringDecoder.decode(new byte[]{}), chatroom));
        activity.finish();
    }

    /* Message list */

    public final void loadMessages(final boolean newest) {
        if (loading || chatroom.cid == null) {
            return;
        }
        loading = true;
        activity.showProgressBar();
        int sendTimeSec = 0;
        int sendTimeUsec = 0;
        if (!newest && !messages.isEmpty()) {
            sendTimeSec = messages.get(0).sendTimeSec;
            sendTimeUsec = messages.get(0).sendTimeUsec;
        }
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHAT_MESSAGES_URL,
                RequestParams.buildCountsAndList(activity, chatroom.cid, PAGE_SIZE, sendTimeSec, sendTimeUsec, null),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        loading = false;
                        activity.hideProgressBar();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loading = false;
                        activity.hideProgressBar();
                        ChatRoomInfo info = new ChatRoomInfo((JSONObject) result, credential, chatroom.cid);
                        chatroom.staffs.putAll(info.staff);
                        mergeMessages(info.getMessages().getMessages(), newest);
                        hasMore = info.isEnabled();
                    }
                });
    }

    public final void mergeMessages(List<CRMessage> incoming, boolean newest) {
        ArrayList<CRMessage> fresh = new ArrayList<>();
        for (CRMessage message : incoming) {
            if (indexOf(message.mid) < 0) {
                fresh.add(message);
            }
        }
        if (newest) {
            messages.addAll(fresh);
            if (!fresh.isEmpty() && activity.getLastVisiblePosition() < messages.size() - fresh.size() - 1) {
                activity.showNewMessageToast(fresh.size());
            } else {
                scrollPending = true;
            }
        } else {
            messages.addAll(0, fresh);
        }
        adapter.notifyDataSetChanged();
        if (!newest) {
            activity.scrollToPosition(fresh.size(), false);
        }
    }

    public final int indexOf(String mid) {
        for (int i = 0; i < messages.size(); i++) {
            if (mid != null && mid.equals(messages.get(i).mid)) {
                return i;
            }
        }
        return -1;
    }

    public void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && totalItemCount > 0 && hasMore && !loading) {
            loadMessages(false);
        }
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            activity.hideNewMessageToast();
        }
    }

    public void scrollToPendingEnd() {
        if (scrollPending) {
            scrollPending = false;
            scrollToBottom();
        }
    }

    public void scrollToBottom() {
        activity.scrollToPosition(adapter.getCount() - 1, false);
    }

    public void onMessageClick(AdapterView<?> parent, View view, int position, long id) {
        activity.msgBoxFragment.hideAllPanels();
    }

    public void onMessageLongClick(AdapterView<?> parent, View view, int position, long id) {
        CRMessage message = adapter.getItem(position);
        if (message != null) {
            onItemLongPress(message);
        }
    }

    /* Sending */

    public final CRMessage createMessage(String type) {
        CRMessage message = new CRMessage();
        message.uuid = UUID.randomUUID().toString();
        message.sub = credential.sub;
        message.cid = chatroom.cid;
        message.senderUid = credential.uid;
        message.uname = credential.uname;
        message.type = type;
        message.justSend = true;
        message.uploadStep = message.hasType() ? 3 : 1;
        message.stepState = 1;
        message.tmpTimeSec = (int) (System.currentTimeMillis() / 1000);
        message.sendTimeSec = message.tmpTimeSec;
        if (quoteMessage != null) {
            message.quoteMid = quoteMessage.mid;
            message.quoteMsg = quoteMessage;
        }
        if (!selectedTags.isEmpty()) {
            message.tagUids = new LinkedHashSet<>(selectedTags);
        }
        return message;
    }

    // message type of an attachment's type code (the reverse of CRMessage.getTypeCode)
    public static String messageTypeOf(String typeCode) {
        switch (typeCode == null ? "" : typeCode) {
            case "1": return "1";
            case "2": return "4";
            case "3": return "8";
            case "5": return "3";
            default: return "2";
        }
    }

    public final CRMessage createMessage(String text, AttachmentPicker.Attachment attachment) {
        if (attachment == null) {
            CRMessage message = createMessage("0");
            message.text = text;
            return message;
        }
        CRMessage message = createMessage(messageTypeOf(attachment.typeCode));
        message.text = text;
        if (message.isTypeTwo()) {
            message.imageUri = attachment.uri.toString();
            message.imageName = attachment.fileName;
            message.imageSize = attachment.size;
        } else {
            message.attachmentOriUri = attachment.uri.toString();
            message.attachmentName = attachment.path;
            message.attachmentMime = attachment.mimeType;
            message.attachmentSize = attachment.size;
            message.voiceLength = message.isVoiceType() ? attachment.index : 0;
        }
        return message;
    }

    public void sendShareMessage(String text, AttachmentPicker.Attachment attachment) {
        if (attachment == null && (text == null || text.trim().isEmpty())) {
            return;
        }
        send(createMessage(text, attachment));
        activity.msgBoxFragment.clearInput();
        clearQuoteAndTags();
    }

    public void sendEditedMessage(String text, AttachmentPicker.Attachment attachment, String attachmentTag) {
        if (attachment == null) {
            return;
        }
        send(createMessage(text, attachment));
        clearQuoteAndTags();
    }

    public void sendMultipleMessages(List<PhotoPreviewFragment.PreviewItem> items) {
        for (PhotoPreviewFragment.PreviewItem item : items) {
            if (item.checked) {
                selectedTags = item.tags == null ? new HashSet<String>() : item.tags;
                send(createMessage(item.caption, item.media));
            }
        }
        clearQuoteAndTags();
    }

    public final void send(CRMessage message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
        startSender(2, message);
    }

    public final void startSender(int requestType, CRMessage message) {
        Intent intent = new Intent(activity, MessageSenderService.class);
        intent.putExtra(MessageSenderService.EXTRA_REQUEST_TYPE, requestType);
        intent.putExtra(MessageSenderService.EXTRA_MESSAGE, message);
        activity.startService(intent);
    }

    public final void onMessageSent(CRMessage sent) {
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (sent.uuid != null && sent.uuid.equals(messages.get(i).uuid)) {
                index = i;
            }
        }
        if (index >= 0) {
            messages.set(index, sent);
            adapter.notifyDataSetChanged();
        }
    }

    /* Quotes and tags */

    public final void clearQuoteAndTags() {
        onReplyCleared();
        applySelectedTags(new HashSet<String>());
    }

    public final void quote(CRMessage message) {
        quoteMessage = message;
        ChatroomStaff staff = chatroom.staffs.get(message.senderUid);
        activity.resetQuoteFrame();
        if (staff != null) {
            activity.showStaffInfo(staff, false, R.drawable.ic_crinner_msg_discuss, message.isTypeZero() ? message.text : message.uname);
        } else {
            activity.quoteText.setText(message.isTypeZero() ? message.text : message.uname);
        }
        activity.showQuoteFrame();
    }

    public void onReplyCleared() {
        quoteMessage = null;
        activity.hideQuoteFrame();
        activity.resetQuoteFrame();
    }

    public void onStartHook() {
        if (quoteMessage != null && indexOf(quoteMessage.mid) >= 0) {
            activity.scrollToPosition(indexOf(quoteMessage.mid), true);
        }
    }

    public void applySelectedTags(HashSet<String> tags) {
        selectedTags = tags == null ? new HashSet<String>() : tags;
        activity.msgBoxFragment.setSelectedTags(selectedTags);
        activity.msgBoxFragment.updateTagCount(selectedTags.size());
        activity.msgBoxFragment.updateFragmentSelection(selectedTags);
    }

    public void openStaffPicker() {
        if (chatroom.staffs.size() <= 1 && !chatroom.staffs.isEmpty()) {
            activity.showLastPersonToast();
            return;
        }
        Intent intent = new Intent(activity, StaffPickerActivity.class);
        Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.currentKey);
        bundle.putSerializable(StringDecoder.decode(new byte[]{}), new ArrayList<>(chatroom.staffs.keySet()));
        bundle.putSerializable(StringDecoder.decode(new byte[]{}), selectedTags);
        bundle.putInt(StringDecoder.decode(new byte[]{}), REQUEST_TAGS);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_TAGS);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DISCUSSIONS) {
            activity.setDiscussionMenuVisible(credential.isDiscussionEnabled() && !chatroom.isAnnouncement());
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object result = data.getExtras().get(StringDecoder.decode(new byte[]{}));
        switch (requestCode) {
            case REQUEST_TAGS:
                if (result instanceof StaffPickerResults) {
                    applySelectedTags(((StaffPickerResults) result).pickedIds);
                }
                break;
            case REQUEST_INVITE:
                if (result instanceof StaffPickerResults) {
                    invite(((StaffPickerResults) result).pickedIds);
                }
                break;
            case REQUEST_INFO:
                if (result instanceof Chatroom) {
                    chatroom = (Chatroom) result;
                    adapter.setChatroom(chatroom);
                    activity.toolbarTitle.setText(chatroom.title);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public final void invite(HashSet<String> uids) {
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM,
                RequestParams.idSetParams(activity, chatroom.cid, "6", null, uids, null), new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        ErrorHandler.handle(activity, e, chatroom.cid);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loadMessages(true);
                    }
                });
    }

    /* Menu and the screens the conversation opens */

    public void onMenuAction(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBack();
        } else if (id == R.id.invite) {
            Intent intent = new Intent(activity, StaffPickerActivity.class);
            Bundle bundle = BundleRegistry.BUNDLES.get(BundleRegistry.DEFAULT_KEY);
            bundle.putSerializable(StringDecoder.decode(new byte[]{}), new HashSet<>(chatroom.staffs.keySet()));
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_INVITE);
        } else if (id == R.id.actionbar_discussion) {
            activity.startActivityForResult(new Intent(activity, DTListActivity.class)
                    .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid), REQUEST_DISCUSSIONS);
        } else if (id == R.id.menu_item_polls) {
            activity.startActivityForResult(new Intent(activity, PollListActivity.class)
                    .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid), REQUEST_POLLS);
        } else if (id == R.id.menu_item_private_mode) {
            protectedMode = !protectedMode;
            item.setChecked(protectedMode);
            activity.updateModeState(protectedMode, protectedMode ? chatroom.title : null, null);
        } else if (id == R.id.menu_item_chatroom_info) {
            activity.startActivityForResult(new Intent(activity, ChatroomInfoActivity.class)
                    .putExtra(StringDecoder.decode(new byte[]{}), chatroom)
                    .putExtra(StringDecoder.decode(new byte[]{}), credential), REQUEST_INFO);
        }
    }

    public void openCreateDiscussion() {
        activity.startActivity(new Intent(activity, DTCreateActivity.class)
                .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid));
    }

    public void openCreatePoll() {
        activity.startActivity(new Intent(activity, PollCreateActivity.class));
    }

    /* Message actions (ChatroomMessageAdapter) */

    @Override
    public void onSeenByClick(CRMessage message) {
        activity.startActivity(new Intent(activity, MessageInfoActivity.class)
                .putExtra(MessageInfoActivity.EXTRA_CHATROOM, chatroom)
                .putExtra(MessageInfoActivity.EXTRA_MESSAGE, message));
    }

    @Override
    public void onQuoteClick(CRMessage message) {
        int index = indexOf(message.quoteMid);
        if (index >= 0) {
            activity.scrollToPosition(index, true);
        }
    }

    @Override
    public void onTextClick(CRMessage message) {
        activity.msgBoxFragment.hideAllPanels();
    }

    @Override
    public void onImageClick(CRMessage message) {
    }

    @Override
    public void onVideoClick(CRMessage message) {
        onFileClick(message);
    }

    @Override
    public void onVoiceClick(CRMessage message) {
        if (message.attachmentFid == null) {
            if (message.attachmentOriUri != null) {
                voicePlayer.play(message, message.attachmentOriUri);
            }
            return;
        }
        File file = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), message.getAttachmentStoreName());
        if (file.exists()) {
            voicePlayer.play(message, file.toString());
        } else {
            onFileClick(message);
        }
    }

    @Override
    public void onPollClick(CRMessage message) {
        onMenuAction(activity.menu.findItem(R.id.menu_item_polls));
    }

    @Override
    public void onDiscussClick(CRMessage message) {
        onMenuAction(activity.menu.findItem(R.id.actionbar_discussion));
    }

    @Override
    public void onAudioClick(CRMessage message) {
        onFileClick(message);
    }

    @Override
    public void onFileClick(CRMessage message) {
        if (message.attachmentFid == null) {
            return;
        }
        Integer state = attachmentStates.get(message.attachmentFid);
        File file = new File(AppDirectories.getChatroomDir(credential.sub, chatroom.cid), message.getAttachmentStoreName());
        if (state != null && state == 2 && file.exists()) {
            FileUtils.openAttachment(activity, activity.getSupportFragmentManager(), file.toString(),
                    message.attachmentName, message.attachmentMime, android.R.id.content);
            return;
        }
        Intent intent = new Intent(App.getInstance(), RBFileDownloadService.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}), RequestParams.buildCountParams(App.getInstance(), 2, message.attachmentFid, message.cid));
        intent.putExtra(StringDecoder.decode(new byte[]{}), file.toString());
        intent.putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.DOWNLOAD_URL);
        intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentName);
        intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentSize);
        intent.putExtra(StringDecoder.decode(new byte[]{}), RBFileDownloadService.tag);
        intent.putExtra(StringDecoder.decode(new byte[]{}), CRMediaDownloadState.fromMessage(message));
        activity.startService(intent);
    }

    @Override
    public void onProfileClick(CRMessage message) {
        activity.startActivity(new Intent(activity, StaffProfileActivity.class)
                .putExtra(StringDecoder.decode(new byte[]{}), message.senderUid));
    }

    @Override
    public void onItemLongPress(final CRMessage message) {
        if (message.stepState == 4) {
            MessageMenuDialogs.showMessageMenu(activity, message, false, this);
            return;
        }
        final String[] items = {
                App.getInstance().getResourceString(R.string.chat_reply),
                App.getInstance().getResourceString(R.string.media_folder_forward)};
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    quote(message);
                } else {
                    activity.startActivity(new Intent(activity, ChatroomPickerActivity.class)
                            .putExtra(StringDecoder.decode(new byte[]{}), credential)
                            .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid)
                            .putExtra(StringDecoder.decode(new byte[]{}), message.mid));
                }
            }
        });
        builder.show();
    }

    @Override
    public void onTagClick(CRMessage message) {
    }

    @Override
    public void onReplyClick(CRMessage message) {
        quote(message);
    }

    /* Failed-message menu (MessageMenuDialogs) */

    @Override
    public void onDeleteMessage(CRMessage message) {
        messages.remove(message);
        MessageDatabase.getInstance(activity).deleteByUuid(credential.uid, credential.sub, message.uuid);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendAgainMessage(CRMessage message) {
        message.stepState = 1;
        adapter.notifyDataSetChanged();
        startSender(1, message);
    }

    /* Voice playback (VoicePlayer) */

    public void pauseMedia() {
        if (voicePlayer.getCurrentMessage() != null) {
            voicePlayer.stopAndDeleteFile();
        }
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

    @Override
    public void onVoiceDiscarded(CRMessage message) {
        if (message != null) {
            message.voicePlayed = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceFinished(CRMessage message) {
        onVoiceDiscarded(message);
    }

    @Override
    public void onVoiceStarted(CRMessage message, String filePath) {
        message.voicePlayed = true;
        adapter.notifyDataSetChanged();
    }
}
