/*
 * Shows one comment's reply thread: a RecyclerView whose ReplyAdapter puts the comment as a header
 * at position 0, the replies after it, and an optional loading footer. onViewCreated sets up the
 * list and loads the first page through loadRepliesPage. Scrolling to the end pages further
 * through fetchReplies, bounded by the last reply's times. A swipe refresh reloads both the header
 * comment and the replies. When the topic and lock flags allow it, a child MessageBoxFragment
 * passes text and media to submitReply, which posts the reply and then chains uploadAttachment for
 * each attachment before refreshing; topic, comment, userId and locked must be set through
 * newInstance before onCreateView runs.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.network.exception.InvalidMimeTypeException;
import com.rentavel.dragonce.network.exception.SubscriptionLimitReachException;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DtCommentFragment2 extends BaseFragment implements
        MessageBoxFragment.AttachmentListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Constant tag given to the reply adapter in onCreateView.
     */
    public static final String listKey = StringDecoder.decode(new byte[]{});

    /**
     * Host activity, cast in onCreate. This fragment borrows its adapter listeners, list type,
     * error handling and send-state calls, so any other host makes the cast throw
     * ClassCastException.
     */
    public DTDetailActivity detailActivity;

    /**
     * Set by newInstance. Their ids key every request, and the topic's permission and closed flags
     * decide whether a message box is created.
     */
    public DTItem.Topic topic;
    public DTItem.Comment comment;

    /**
     * When true, onCreateView builds no message box, so the thread can only be read.
     */
    public boolean locked;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * ReplyAdapter built in onCreateView; its items hold only Reply objects keyed by reply id,
     * with the header kept apart.
     */
    public DTDetailActivity.DTItemAdapter adapter;

    /**
     * Latest reply request. The scroll listener will not start another page while this one is not
     * done.
     */
    public RequestTask pendingRequest;

    public String userId;
    /**
     * Created in onCreateView only when replying is allowed; otherwise it stays null, which
     * dismissMessageBox checks for.
     */
    public MessageBoxFragment messageBox;

    @Override
    public void onMediaPicked(String s, AttachmentPicker.Attachment attachment, String s1) {
        // Stamps the picked attachment with type code "5", then sends it through the same path as
        // a typed message.
        if (attachment != null) attachment.typeCode = "5";
        onMessageSend(s, attachment);
    }

    /**
     * The recording, attachment-type and panel callbacks take no action on this screen.
     */
    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onRecordTooShort() {

    }

    @Override
    public void onAttachmentTypeClicked(int i) {

    }

    @Override
    public void onPanelVisibilityChanged(boolean b, HashSet<String> hashSet) {

    }

    @Override
    public void onTagsPicked(List<PhotoPreviewFragment.PreviewItem> list) {
        // Closes the message box first, then sends each preview item as its own reply carrying one
        // attachment and that item's caption. For example, three picked photos make three separate
        // submitReply calls, each with its own request. A null list posts a reply with no caption
        // and no attachments.
        messageBox.handleBackPressed();
        if (list != null) {
            for (PhotoPreviewFragment.PreviewItem item : list) {
                DTUploadAttachment attachment = new DTUploadAttachment();
                attachment.path = item.media.path;
                attachment.mimeType = item.media.mimeType;
                // The size is read from the content URI through FileUtils instead of being copied
                // from the media item.
                attachment.size = FileUtils.getFileSize(activity, item.media.uri);
                attachment.typeCode = item.media.typeCode;
                attachment.fileName = item.media.fileName;
                attachment.uri = item.media.uri.toString();

                // An id list plus a map keyed by the same id is the shape submitReply and
                // uploadAttachment expect; uploadAttachment walks the list by index and looks each
                // id up in the map.
                ArrayList<String> attachmentIds = new ArrayList<>();
                HashMap<String, DTUploadAttachment> attachments = new HashMap<>();
                attachmentIds.add(attachment.id);
                attachments.put(attachment.id, attachment);

                submitReply(item.caption, attachmentIds, attachments);
            }
        } else {
            submitReply(null, null, null);
        }
    }

    @Override
    public void onMessageSend(final String text, AttachmentPicker.Attachment attachment) {
        // With an attachment, the picker's fields are copied into a DTUploadAttachment and the
        // reply goes on to the upload chain. Without one, only the text is posted.
        messageBox.handleBackPressed();
        if (attachment != null) {
            DTUploadAttachment tmpAttachment = new DTUploadAttachment();
            tmpAttachment.path = attachment.path;
            tmpAttachment.mimeType = attachment.mimeType;
            tmpAttachment.size = attachment.size;
            tmpAttachment.typeCode = attachment.typeCode;
            tmpAttachment.fileName = attachment.fileName;
            // Stored as a string because uploadAttachment later passes it to HttpRequests.postPath
            // as the file to send.
            tmpAttachment.uri = attachment.uri.toString();

            ArrayList<String> attachments = new ArrayList<>();
            HashMap<String, DTUploadAttachment> tmp = new HashMap<>();
            attachments.add(tmpAttachment.id);
            tmp.put(tmpAttachment.id, tmpAttachment);

            detailActivity.startOrDefer();
            submitReply(text, attachments, tmp);
        } else {
            submitReply(text, null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so detailActivity is set by the time its adapter and list type
        // are read there.
        detailActivity = (DTDetailActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from pickers the message box launched are passed to it so it can finish its own
        // handling.
        messageBox.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trims the shared comment layout: the empty placeholder and the topic scroll view are
        // removed, which leaves only the reply list and the message box container.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_dt_comment, null);

        ViewGroup list = (ViewGroup) root.findViewById(R.id.recyclerview_swiperefresh_with_emptyplaceholder);
        list.removeView(root.findViewById(R.id.empty_placeholder));

        root.removeView(root.findViewById(R.id.topic_view_scroll));

        // The toolbar's navigation click goes to the activity's back handling.
        super.setupToolbar(root, R.id.toolbar, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        }).setTitle(App.getInstance().getResourceString(R.string.dt_replies));

        // Replying needs a non-empty topic permission string, an open topic and an unlocked
        // thread; if any check fails, messageBox stays null.
        if (!topic.permission.equals("") && !topic.closed && !locked) {
            messageBox = new MessageBoxFragment();
            FragmentTransaction tr = getChildFragmentManager().beginTransaction();

            // commit() only schedules the transaction, so the hint, callback and attachment flag
            // below are set on the instance before it is attached.
            tr.replace(R.id.msg_box_container, messageBox);
            tr.commit();

            messageBox.setHintText(App.getInstance().getResourceString(R.string.dt_reply_hint));
            messageBox.setCallback(this);
            messageBox.attachmentVisible = false;
        }

        recyclerView = root.findViewById(R.id.recycler_view);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout);

        // The reply adapter reuses the activity adapter's listeners, so content taps, supports,
        // long clicks and reply actions here go to the same handlers as in the topic list.
        DTDetailActivity.DTItemAdapter commentAdapter = detailActivity.adapter;
        adapter = new ReplyAdapter(activity, detailActivity.getListType());
        adapter.setTag(listKey);
        adapter.setContentListener(commentAdapter.getContentListener());
        adapter.setContentListener(commentAdapter.getContentListener());
        adapter.setSupportCountListener(commentAdapter.getSupportCountListener());
        adapter.setSupportListener(commentAdapter.getSupportListener());
        adapter.setLongClickListener(commentAdapter.getLongClickListener());
        adapter.setReplyListener(commentAdapter.getReplyListener());
        adapter.setReplyCountListener(commentAdapter.getReplyCountListener());
        // The header comment is shown expanded; dismissMessageBox collapses it again when this
        // fragment is removed.
        comment.setCollapsed(false);
        adapter.setHeaderItem(comment);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));

        // With no item animator, the notifyDataSetChanged and notifyItemChanged calls below redraw
        // rows without change animations.
        recyclerView.setItemAnimator(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        RecyclerDecorations.DividerBuilder builder = new RecyclerDecorations.DividerBuilder(activity);
        builder.setOrientation(0);
        // dpToPx turns the 60 dp spacing into pixels for the current screen density.
        builder.setSpacing(0, new RecyclerDecorations.Spacing(0, 0, Clipboard.dpToPx(activity, 60), 0));
        builder.setDrawableRes(2, R.drawable.separator_grey_2dp);
        recyclerView.addItemDecoration(builder.build());

        recyclerView.setAdapter(adapter);

        // Paging: when the last adapter position is visible, no refresh is running, the adapter
        // reports more and no request is in flight, the footer is shown and the next 20 replies
        // are requested, bounded by the last loaded reply's created and updated times.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires after layout passes while the state is idle; returning
                // here stops a layout or data change from starting a page load.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) { // Scrolled to the last item
                    if (!swipeRefresh.isRefreshing() && adapter.hasMore()) {
                        // A null request means none has started yet, and a finished one does not
                        // block.
                        if (pendingRequest != null) {
                            if (!pendingRequest.isDone()) {
                                return;
                            }
                        }
                        adapter.setLoading(true);
                        // setLoading(true) adds the footer row, which raises the item count by
                        // one, so scrolling to the new last position brings the footer into view.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1); // Scroll to the footer to show it
                        // getItems holds replies only, without the header and footer, so its last
                        // index is size - 1.
                        DTItem.Reply lastReply = (DTItem.Reply) adapter.getItems().getByIndex(adapter.getItems().size() - 1);
                        // refresh is false, so the loaded replies are kept and new ones are
                        // appended after them.
                        pendingRequest = fetchReplies(activity, false,
                                StringDecoder.decode(new byte[]{}) + detailActivity.getListType() + StringDecoder.decode(new byte[]{}),
                                false, true, 20,
                                lastReply.createdTime, lastReply.updatedTime,
                                topic.id, comment.id
                        );
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this);

        loadRepliesPage();
    }

    /**
     * Builds time-range parameters and starts an async request whose callbacks run on the calling
     * thread's looper, then returns the task so callers can check isDone. With refresh set, it
     * first clears the list and disables the swipe gesture, so a pull cannot start while the
     * reload runs.
     */
    public final RequestTask fetchReplies(final Context context, boolean refresh,
                                     String paramAction, final boolean refreshComment, final boolean fetchFromDb,
                                     int limit, long lowerBoundTime, long upperBoundTime,
                                     final String topicId, final String commentId) {
        if (refresh) {
            swipeRefresh.setEnabled(false);
            adapter.getItems().clear2();
            adapter.notifyDataSetChanged();
        }

        return HttpRequests.getAsyncOnCurrentLooper(
                context, ApiUrls.ENDPOINT,
                RequestParams.timeRangeParams(context, paramAction, refreshComment, fetchFromDb, limit, lowerBoundTime, upperBoundTime, topicId, commentId),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        // Every loading indicator is reset so the user can retry by pulling or
                        // scrolling. The error reaches the activity only while the fragment is
                        // still attached to a DTDetailActivity, because getActivity() returns null
                        // once it is detached.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                        adapter.setLoading(false);
                        if (getActivity() instanceof DTDetailActivity) {
                            ((DTDetailActivity) getActivity()).handleError(e);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        JSONObject object = (JSONObject) o;
                        // If either required key is absent, the response is dropped before any
                        // parsing; the loop below reads both the id array and the object map.
                        if (object.isNull(StringDecoder.decode(new byte[]{}))) return;
                        if (object.isNull(StringDecoder.decode(new byte[]{}))) return;

                        final JSONArray ids = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                        final JSONObject writeMap = object.optJSONObject(StringDecoder.decode(new byte[]{}));

                        DTItem.Reply reply;
                        String id;
                        // Replies are appended in the order of the id array, and each id is looked
                        // up in the object map to build its Reply.
                        for (int i = 0; i < ids.length(); i++) {
                            id = ids.optString(i);
                            reply = new DTItem.Reply(writeMap.optJSONObject(id));
                            reply.setId(id);
                            reply.setCommentId(commentId);
                            reply.setTopicId(topicId);
                            if (reply.attachments != null) {
                                for (int j = 0; j < reply.attachments.size(); j++) {
                                    // Each attachment is prepared with the stored credential, the
                                    // user and the topic, comment and reply ids before the reply
                                    // enters the list.
                                    reply.attachments.getByIndex(j).prepare(context, App.getInstance().loadCredential(), userId, topicId, commentId, reply.id);
                                }
                            }
                            // Ids already in the sequence are skipped, so a reply returned by two
                            // overlapping pages is listed once.
                            if (!adapter.getItems().getSequence().contains(id)) { // Skip replies already in the list
                                adapter.getItems().append(reply, id);
                            }
                        }

                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                        adapter.setLoading(false);
                        // hasMore becomes true only when the response's flag field, or the default
                        // used when it is absent, equals the expected marker; any other value
                        // stops paging.
                        adapter.setHasMore(object.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})));
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    public void dismissMessageBox() {
        // If the message box consumes the back press, nothing else happens. Otherwise, while the
        // fragment is attached, the comment is collapsed again, this fragment is removed and the
        // activity returns to the topic.
        if ((messageBox == null || !messageBox.handleBackPressed()) && getActivity() != null) {
            comment.setCollapsed(true);
            FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
            tr.remove(DtCommentFragment2.this);
            tr.commit();
            detailActivity.returnToTopic(false);
        }
    }

    @Override
    public void onRefresh() {
        BaseActivity activity = this.activity;
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.ENDPOINT, RequestParams.buildParamsWithThreeStringsSwapped(
                activity, "" + detailActivity.getListType() + "",
                topic.id,
                comment.id
        ), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                detailActivity.handleError(e);
            }

            @Override
            public void onSuccess(Object o) {
                // Results that are not a JSONObject leave the header unchanged.
                if (o instanceof JSONObject) {
                    JSONObject reads = (JSONObject) o;
                    DTItem.Comment comment = new DTItem.Comment(reads);
                    comment.setMarked(reads.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})));
                    if (comment.attachments != null) {
                        for (int i = 0; i < comment.attachments.size(); i++) {
                            DTItem.Attachment attachment = comment.attachments.getByIndex(i);
                            attachment.prepare(activity, App.getInstance().loadCredential(), userId, topic.id, DtCommentFragment2.this.comment.id, null);
                        }
                    }
                    comment.setCollapsed(false);
                    adapter.setHeaderItem(comment);
                    // Only position 0, the header, is rebound.
                    adapter.notifyItemChanged(0);
                }
            }
        });

        loadRepliesPage();
    }

    /**
     * Reloads from the start, with refresh on and both time bounds 0, using a limit of the larger
     * of 20 and the current reply count: 45 loaded replies give a limit of 45, and 8 give 20. The
     * count is read while the arguments are evaluated, before fetchReplies clears the list.
     */
    public void loadRepliesPage() {
        pendingRequest = fetchReplies(
                activity, true,
                StringDecoder.decode(new byte[]{}) + detailActivity.getListType() + StringDecoder.decode(new byte[]{}),
                false, true,
                20 > adapter.getItems().size() ? 20 : adapter.getItems().size(),
                0, 0,
                topic.id, comment.id
        );
    }

    /**
     * Posts the reply body with the action, user, topic, comment, caption and attachment metadata.
     * With no attachment ids, success clears and closes the message box, asks the activity to
     * refresh and reloads the thread. Otherwise the name parsed from the response through
     * OrganizationInfo becomes the caption for uploadAttachment, starting at index 0.
     */
    public void submitReply(String caption, ArrayList<String> attachmentIds, final HashMap<String, DTUploadAttachment> attachments) {
        final HashMap<String, Object> body = RequestParams.buildUploadParams(activity, ApiUrls.ACTION_REPLY, userId, topic.id, comment.id, caption, attachmentIds, attachments);
        // startOrDefer marks the send as started; resetState is called on both outcomes to end it.
        detailActivity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.ENDPOINT, body, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                detailActivity.resetState();
                detailActivity.handleError(e);
            }

            @Override
            public void onSuccess(Object o) {
                detailActivity.resetState();
                if (attachmentIds == null || attachmentIds.size() == 0) {
                    messageBox.clearInput();
                    messageBox.handleBackPressed();
                    detailActivity.refreshIfRequested(true);
                    onRefresh();
                } else {
                    uploadAttachment(new OrganizationInfo((JSONObject) o).organizationName, attachmentIds, attachments, 0);
                }
            }
        });
    }

    /**
     * Uploads the attachments one at a time. Each success deletes the local copies of that file
     * and recurses with index + 1, and only the last one finishes the send. For example, with two
     * ids, index 0 uploads, then index 1, and then the refresh runs. A failure ends the chain, so
     * later attachments are not sent. index must be within attachmentIds, and each id must be a
     * key in attachments.
     */
    public final void uploadAttachment(final String caption, final ArrayList<String> attachmentIds, final HashMap<String, DTUploadAttachment> attachments, final int index) {
        final DTUploadAttachment attachment = attachments.get(attachmentIds.get(index));
        HashMap<String, Object> body = RequestParams.uploadParams(
                activity, StringDecoder.decode(new byte[]{}),
                userId, topic.id, null, caption, attachment
        );
        HttpRequests.postPath(
                activity, ApiUrls.ENDPOINT, body, attachment.uri, new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        detailActivity.handleError(e);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        if (o instanceof JSONObject) {
                            JSONObject data = (JSONObject) o;
                            // A success response can still carry either NoticeDialogs flag. Such
                            // responses go to onFailure with the raw response text, so no files
                            // are deleted and the chain stops.
                            if (NoticeDialogs.isVersionBlocked(data)) {
                                onFailure(new InvalidMimeTypeException(data.toString()));
                                return;
                            } else if (NoticeDialogs.isMaintenanceBlocked(data)) {
                                onFailure(new SubscriptionLimitReachException(data.toString()));
                                return;
                            }
                        }

                        // After the server accepts the file, three local copies are deleted: the
                        // credential-scoped file, its sanitized variant and the cache file.
                        FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), attachment.path);
                        FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), attachment.path);
                        FileUtils.deleteCacheFile(App.getInstance(), attachment.path);

                        // Only after the last attachment are the input cleared, the send state
                        // reset and both the activity and the thread refreshed.
                        if (index + 1 == attachmentIds.size()) {
                            messageBox.clearInput();
                            detailActivity.resetState();
                            messageBox.handleBackPressed();
                            detailActivity.refreshIfRequested(true);
                            onRefresh();
                        } else {
                            uploadAttachment(caption, attachmentIds, attachments, index + 1);
                        }
                    }
                }
        );
    }

    public void forwardToMessageBox(BaseRequest req, BaseRequest previewRequest) {
        // Passes the file-preview requests on to the message box, so it needs messageBox to exist.
        messageBox.openFilePreview(req, previewRequest);
    }

    public static DtCommentFragment2 newInstance(String userId, DTItem.Topic topic, DTItem.Comment comment, int position, boolean locked) {
        // Fields are set directly on the new instance rather than through an arguments Bundle, and
        // they must be in place before onCreateView reads topic, comment and locked.
        DtCommentFragment2 fragment = new DtCommentFragment2();
        fragment.topic = topic;
        fragment.comment = comment;
        fragment.userId = userId;
        fragment.locked = locked;
        return fragment;
    }

    /**
     * Maps positions as follows: 0 is the header comment, 1 to n are replies at item index
     * position - 1, and one extra position at the end is the footer while loading. With 3 replies
     * and loading on, the count is 5, positions 1 to 3 are replies, and getItemAt(4) returns null
     * for the footer.
     */
    public static class ReplyAdapter extends DTDetailActivity.DTItemAdapter {
        public ReplyAdapter(Context context, String groupName) {
            super(context, groupName);
        }

        @Override
        public DTItem getItemAt(int position) {
            switch (getItemViewType(position)) {
                case 0:
                    return items.getByIndex(position - 1);
                case 2:
                    return headerItem;
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1 + (loading ? 1 : 0); // reply count + header + (footer)
        }

        @Override
        public int getItemViewType(int position) {
            // 2: header, 1: footer, 0: reply
            if (position == 0) {
                return 2;
            } else if (loading && position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }
    }
}
