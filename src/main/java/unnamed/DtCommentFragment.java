/*
 * Fragment that shows one topic above a message input box and posts a comment on that topic, with
 * or without media attachments. Each send path (onMessageSend, onMediaPicked, onTagsPicked) wraps
 * picked media into a one-entry key list and map, then calls uploadComment. When keys are present,
 * the comment result starts a chain of uploadAttachment calls that sends attachments one at a time
 * by index. After the last request succeeds, the input is cleared, this fragment removes itself
 * and the activity returns to the topic and refreshes. onCreate must run before onCreateView and
 * any send, because it sets activity and inputFragment.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.network.exception.InvalidMimeTypeException;
import com.rentavel.dragonce.network.exception.SubscriptionLimitReachException;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class DtCommentFragment extends BaseFragment implements MessageBoxFragment.AttachmentListener {
    public static final String TAG = StringDecoder.decode(new byte[]{});
    /**
     * Created in onCreate with this fragment as its callback, then placed into msg_box_container
     * by onCreateView.
     */
    public MessageBoxFragment inputFragment;
    public String parentId;
    public DTItem.Topic topic;
    /**
     * Cached in onCreate; the cast requires the host activity to be a DTDetailActivity.
     */
    public DTDetailActivity activity;
    public DTDetailActivity.DTItemAdapter topicPresenter;
    /**
     * Optional one-shot task from newInstance, run on the next onResume and then dropped.
     */
    public ResumeTask resumeTask;

    /**
     * These static accessors let the anonymous request callbacks below reach this fragment's
     * fields and upload method.
     */
    public static DTDetailActivity getDetailActivity(DtCommentFragment fragment) {
        return fragment.activity;
    }

    public static MessageBoxFragment getInputFragment(DtCommentFragment fragment) {
        return fragment.inputFragment;
    }

    public static void uploadAttachmentAt(DtCommentFragment fragment, String caption, ArrayList keys, HashMap attachments, int index) {
        fragment.uploadAttachment(caption, keys, attachments, index);
    }

    public static DtCommentFragment newInstance(String parentId, DTItem.Topic topic, ResumeTask resumeTask) {
        DtCommentFragment fragment = new DtCommentFragment();
        fragment.topic = topic;
        fragment.parentId = parentId;
        fragment.resumeTask = resumeTask;
        return fragment;
    }

    public void onEditorStateChanged(BaseRequest mediaSource, BaseRequest mediaSource1) {
        if (inputFragment != null) {
            inputFragment.openFilePreview(mediaSource, mediaSource1);
        }
    }

    /**
     * The comment is posted first, and any attachments are sent only after it succeeds;
     * startOrDefer here is matched by resetState in both outcomes of the request.
     */
    public void uploadComment(String caption, ArrayList<String> attachmentKeys, HashMap<String, DTUploadAttachment> attachments) {
        HashMap<String, Object> params = RequestParams.buildUploadParams(context, ApiUrls.COMMENT_ACTION, parentId, topic.id, null, caption, attachmentKeys, attachments);
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.ENDPOINT, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                getDetailActivity(DtCommentFragment.this).resetState();
                // The caption handed to the attachment chain is the organizationName read from the
                // comment result, and the chain always starts at index 0.
                if (attachmentKeys != null && attachmentKeys.size() != 0) {
                    OrganizationInfo info = new OrganizationInfo((JSONObject) result);
                    uploadAttachmentAt(DtCommentFragment.this, info.organizationName, attachmentKeys, attachments, 0);
                } else {
                    // Without attachments, the comment request alone completes the flow, so the
                    // same teardown as the last attachment upload runs here.
                    getInputFragment(DtCommentFragment.this).clearInput();
                    getInputFragment(DtCommentFragment.this).handleBackPressed();
                    FragmentTransaction transaction = getDetailActivity(DtCommentFragment.this).getSupportFragmentManager().beginTransaction();
                    transaction.remove(DtCommentFragment.this);
                    transaction.commit();
                    getDetailActivity(DtCommentFragment.this).returnToTopicAndRefresh(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                getDetailActivity(DtCommentFragment.this).resetState();
                ((DTDetailActivity) getActivity()).handleError(e);
            }
        });
    }

    // Uploads the attachment at index, then continues with the next one until all are sent.
    public final void uploadAttachment(String caption, final ArrayList<String> keys, final HashMap<String, DTUploadAttachment> attachments, final int index) {
        // keys sets the upload order and must be non-empty, and every key must be in attachments;
        // a missing key gives a null attachment and attachment.uri then throws.
        final DTUploadAttachment attachment = attachments.get(keys.get(index));
        HashMap<String, Object> params = RequestParams.uploadParams(context, StringDecoder.decode(new byte[]{}), parentId, topic.id, caption, null, attachment);
        HttpRequests.postPath(context, ApiUrls.ENDPOINT, params, attachment.uri, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject jObjectResult = (JSONObject) result;
                    // Either blocking check on the JSON result routes to onFailure with the JSON
                    // text. The chain then stops, and this attachment's local files are not
                    // deleted.
                    if (NoticeDialogs.isVersionBlocked(jObjectResult)) {
                        onFailure(new InvalidMimeTypeException(jObjectResult.toString()));
                        return;
                    }

                    if (NoticeDialogs.isMaintenanceBlocked(jObjectResult)) {
                        onFailure(new SubscriptionLimitReachException(jObjectResult.toString()));
                        return;
                    }
                }
                // Local copies of the sent file are removed from the credential, sanitized
                // credential and cache locations before the next upload starts.
                FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), attachment.path);
                FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), attachment.path);
                FileUtils.deleteCacheFile(App.getInstance(), attachment.path);

                // Uploads run strictly in sequence, because the next one starts only inside this
                // success callback. For example, with 3 keys, indexes 0 and 1 recurse and index 2
                // meets 2 + 1 == 3 and finishes.
                if (index + 1 == keys.size()) {
                    getInputFragment(DtCommentFragment.this).clearInput();
                    getDetailActivity(DtCommentFragment.this).resetState();
                    getInputFragment(DtCommentFragment.this).handleBackPressed();

                    FragmentTransaction transaction = getDetailActivity(DtCommentFragment.this).getSupportFragmentManager().beginTransaction();
                    transaction.remove(DtCommentFragment.this);
                    transaction.commit();

                    getDetailActivity(DtCommentFragment.this).returnToTopicAndRefresh(true);
                } else {
                    uploadAttachmentAt(DtCommentFragment.this, caption, keys, attachments, index + 1);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // This path is also reached directly from onSuccess for blocked results. It uses
                // getActivity() rather than the cached activity field.
                getDetailActivity(DtCommentFragment.this).resetState();
                ((DTDetailActivity) getActivity()).handleError(e);
            }
        });
    }

    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onRecordTooShort() {

    }

    @Override
    public void onAttachmentTypeClicked(int type) {

    }

    @Override
    public void onTagsPicked(List<PhotoPreviewFragment.PreviewItem> previewItems) {
        // Each preview item becomes a separate comment carrying its own caption and one
        // attachment, so n items issue n uploadComment requests without waiting for one another. A
        // null list posts a bare comment.
        inputFragment.handleBackPressed();
        if (previewItems != null) {
            activity.startOrDefer();

            for (PhotoPreviewFragment.PreviewItem item : previewItems) {
                DTUploadAttachment uploadAttachment = new DTUploadAttachment();
                uploadAttachment.path = item.media.path;
                uploadAttachment.mimeType = item.media.mimeType;
                uploadAttachment.size = FileUtils.getFileSize(context, item.media.uri);
                uploadAttachment.typeCode = item.media.typeCode;
                uploadAttachment.fileName = item.media.fileName;
                uploadAttachment.uri = item.media.uri.toString();

                ArrayList<String> attachmentKeys = new ArrayList<>();
                final HashMap<String, DTUploadAttachment> attachments = new HashMap<>();

                attachmentKeys.add(uploadAttachment.id);
                attachments.put(uploadAttachment.id, uploadAttachment);

                uploadComment(item.caption, attachmentKeys, attachments);
            }
        } else {
            uploadComment(null, null, null);
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean visible, HashSet<String> panelIds) {

    }

    /**
     * The fragment is removed only if the input box did not consume the back press and the
     * fragment is still attached. It then returns to the topic without a refresh (false), unlike
     * the post-upload path.
     */
    public void dismissInput() {
        if (inputFragment != null) {
            if (!inputFragment.handleBackPressed()) {
                if (getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();

                    activity.returnToTopic(false);
                }
            }
        }
    }

    @Override
    public void onMediaPicked(String caption, AttachmentPicker.Attachment attachment, String duration) {
        // The type code is forced to "5" before the attachment goes through the same path as
        // onMessageSend.
        if (attachment != null) {
            attachment.typeCode = "5";
        }
        onMessageSend(caption, attachment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the input box fragment. This requires
        // inputFragment to have been created in onCreate.
        inputFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (DTDetailActivity) getActivity();
        inputFragment = new MessageBoxFragment();
        inputFragment.setHintText(App.getInstance().getResourceString(R.string.dt_comment_hint));
        inputFragment.setCallback(this);
        inputFragment.setVoiceButtonVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view in this layout is removed, so the screen shows the single topic item
        // instead of a list.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_dt_comment, null);
        view.removeView(view.findViewById(R.id.recyclerview_swiperefresh_with_emptyplaceholder));

        setupToolbar(view, R.id.toolbar, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The input box created in onCreate is attached here as a child fragment, so send
        // callbacks can only arrive after this commit.
        transaction.replace(R.id.msg_box_container, inputFragment);
        transaction.commit();

        View topicView = view.findViewById(R.id.topic_view);
        // The topic is bound through the activity's shared adapter onto topic_view with position
        // 0. Its reply section is hidden and long-press is disabled.
        DTDetailActivity.DTItemAdapter.ItemViewHolder topicPhotoLayerHolder = new DTDetailActivity.DTItemAdapter.ItemViewHolder(topicView);
        topicPresenter = activity.adapter;
        topicPresenter.bindItem(topicPhotoLayerHolder, topic);
        topicPhotoLayerHolder.hideSupportReplyWrap();
        DTDetailActivity.DTItemAdapter.bindListeners(topicPresenter, topicPhotoLayerHolder, 0);
        topicView.setOnLongClickListener(null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the field after running ensures the task runs on the first resume only.
        if (resumeTask != null) {
            resumeTask.resume();
            resumeTask = null;
        }
    }

    @Override
    public void onMessageSend(final String caption, final AttachmentPicker.Attachment attachment) {
        inputFragment.handleBackPressed();
        if (attachment != null) {
            // The picked attachment is copied into an upload record keyed by its id. The file size
            // is read from the uri, not the path.
            DTUploadAttachment attachment1 = new DTUploadAttachment();
            attachment1.path = attachment.path;
            attachment1.mimeType = attachment.mimeType;
            attachment1.size = FileUtils.getFileSize(context, attachment.uri);
            attachment1.typeCode = attachment.typeCode;
            attachment1.fileName = attachment.fileName;
            attachment1.uri = attachment.uri.toString();

            ArrayList<String> keys = new ArrayList<>();
            final HashMap<String, DTUploadAttachment> attachments = new HashMap<>();
            keys.add(attachment1.id);
            attachments.put(attachment1.id, attachment1);

            uploadComment(caption, keys, attachments);
        } else {
            uploadComment(caption, null, null);
        }
    }

    /**
     * Work deferred until this fragment resumes; it is supplied through newInstance.
     */
    public interface ResumeTask {

        void resume();
    }
}
