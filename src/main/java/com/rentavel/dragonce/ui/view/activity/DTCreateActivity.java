/*
 * Builds and sends a new discussion: the user types a question, attaches up to ten files, images,
 * drawings or URLs, and the send action posts the question first and then uploads each attachment
 * in turn. Picked attachments are routed by their source code either to a preview fragment or to a
 * confirm dialog, and every accepted entry is appended to the adapter's attachment map, which is
 * the single list the UI, the limits and the upload loop all read. Preview fragments are only
 * created when picked and are attached in onResume, inside a full-screen frame laid over the form.
 * Uploading runs as a chain of callbacks: submitDiscussion starts at index 0 and each successful
 * upload calls triggerUpload for the next index until the last one exits the activity. isSending,
 * the two menu items and the add buttons are toggled together to reflect whether a send is
 * running.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.DTUploadAttachment;
import com.rentavel.dragonce.network.exception.InvalidMimeTypeException;
import com.rentavel.dragonce.network.exception.SubscriptionLimitReachException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.ApiUrls;
import unnamed.AttachmentFragment;
import unnamed.AttachmentPicker;
import unnamed.DrawingPreviewFragment;
import unnamed.ErrorHandler;
import unnamed.FileSizeFormatter;
import unnamed.FileUtils;
import androidx.fragment.app.FragmentTransaction;
import unnamed.HttpRequests;
import unnamed.Limits;
import unnamed.NoticeDialogs;
import unnamed.OrganizationInfo;
import unnamed.PhotoPreviewFragment;
import unnamed.PhotoPreviewFragment2;
import unnamed.RecyclerDecorations;
import unnamed.RequestParams;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;

public class DTCreateActivity extends BaseActivity implements AttachmentPicker.Callback, AttachmentFragment.AttachmentAdapter.ItemClickListener, AttachmentFragment.AttachmentAdapter.RetryListener {

    /**
     * Total attachment size above this limit does not block sending; onOptionsItemSelected only
     * shows a warning whose OK button still submits.
     */
    public final static int maxTotalSize = Limits.maxUploadSize;

    /**
     * Identifier read from the launching intent's extras; it is passed both to the create request
     * and to every attachment upload, so one id ties the discussion and its files together.
     */
    public String sourceId;
    /**
     * Holds this activity, set first in onCreate so that anonymous listeners and static helpers
     * can reach it as a Context.
     */
    public DTCreateActivity activityContext;
    public AttachmentFragment.AttachmentAdapter attachmentAdapter;
    public AttachmentPicker attachmentHelper;

    /**
     * True from submitDiscussion until the create request or an upload finishes or fails;
     * onBackPressed reads it to choose the force-leave dialog over the discard dialog.
     */
    public boolean isSending;

    public EditText questionEditText;
    public TextView addUrlButton;
    public TextView addAttachmentButton;
    public ViewGroup recyclerViewContainer;
    public RecyclerView attachmentRecyclerView;
    public MenuItem sendMenuItem;
    public MenuItem progressMenuItem;

    /**
     * Preview fragment built by one of the show...Preview methods; it stays null when no preview
     * is open, and every close path resets it to null.
     */
    public Fragment previewFragment;
    /**
     * Set when a preview fragment has been built but not yet shown; onResume consumes it, so
     * showing happens on the next resume rather than at pick time.
     */
    public boolean pendingPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityContext = this;

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // getExtras() returns null when the intent carries no extras, in which case this line
        // throws, so the launcher must always supply the extras bundle.
        sourceId = extra.getString(StringDecoder.decode(new byte[] {}));

        // The picker gets this activity both as host and as callback, so picked files come back
        // through addAttachments.
        attachmentHelper = new AttachmentPicker(this, this);

        setContentView(R.layout.activity_dt_create);

        super.setupToolbar(R.id.toolbar, 0).setTitle(App.getInstance().getResourceString(R.string.create_a_descussion));

        questionEditText = (EditText) findViewById(R.id.edittext_question);

        addUrlButton = (TextView) findViewById(R.id.btn_add_url);
        addUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddUrlDialog();
            }
        });

        addAttachmentButton = (TextView) findViewById(R.id.btn_add_attachment);
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttachmentPicker();
            }
        });

        recyclerViewContainer = (ViewGroup) findViewById(R.id.recycler_view_container);
        attachmentRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        attachmentRecyclerView.setLayoutManager(new LinearLayoutManager(attachmentRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Dividers use zero spacing on every side, so list rows sit flush against each other.
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(activityContext);
        dividerBuilder.setSpacing(0, new RecyclerDecorations.Spacing(0, 0, 0, 0));
        attachmentRecyclerView.addItemDecoration(dividerBuilder.build());

        attachmentAdapter = new AttachmentFragment.AttachmentAdapter(activityContext);
        attachmentAdapter.setItemClickListener(this);
        // The adapter footer is shown from the start; the retry listener set next is what receives
        // onRetry calls for the listed rows.
        attachmentAdapter.showFooter();
        attachmentAdapter.setRetryListener(this);
        attachmentRecyclerView.setAdapter(attachmentAdapter);

        isSending = false;
        pendingPreview = false;

        // Run once with the map still empty, so the list container starts hidden and both add
        // buttons start enabled.
        refreshAttachmentState();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dt_create, menu);
        // Both menu items are kept so submitDiscussion and the upload callbacks can swap the send
        // button for the progress bar and back.
        sendMenuItem = menu.findItem(R.id.menu_item_send);
        progressMenuItem = menu.findItem(R.id.menu_item_progress);
        // The progress item shows a progress bar as its action view; it is only made visible while
        // a send is in progress.
        progressMenuItem.setActionView(R.layout.comp_layout_progress_bar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_item_send) {

            // A question made only of whitespace counts as empty, so the user gets a notice and
            // nothing is sent.
            if (questionEditText.getText().toString().trim().isEmpty()) {

                AppDialog.Builder builder = new AppDialog.Builder(activityContext);
                builder.setTitle(R.string.dt_empty_question);
                builder.setMessage(R.string.empty_question_content);
                builder.setPositiveButton(R.string.general_btn_ok, null);
                builder.show();

            } else if(attachmentAdapter.getAttachmentMap().getTotalSize()>maxTotalSize){

                AppDialog.Builder builder = new AppDialog.Builder(activityContext);
                builder.setTitle(R.string.dt_create_warning_title);
                builder.setMessage(
                        App.getInstance().getFormattedString(
                                R.string.dt_create_warning_content,
                                attachmentAdapter.getAttachmentMap().getFileCount(),
                                FileSizeFormatter.format(attachmentAdapter.getAttachmentMap().getTotalSize())
                        ));
                builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitDiscussion();
                    }
                });
                builder.setNegativeButton(R.string.general_btn_cancel, null);
                builder.show();

            }
            else submitDiscussion();

            // Returning true marks the send item as handled on every branch, including the ones
            // that only show a dialog.
            return true;
        }

        // Any other menu item is reported as not handled by this activity.
        return false;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Previews are attached here instead of at pick time because picker results come back
        // through onActivityResult before the activity resumes, so the fragment transaction below
        // is committed only once the activity is running again.
        if (pendingPreview) {

            FrameLayout photoPreviewFrame = new FrameLayout(activityContext);
            // A clickable frame consumes touches, so taps on the preview do not reach the question
            // form underneath.
            photoPreviewFrame.setClickable(true);
            // Every close path of every preview later finds this frame by this id to remove it, so
            // the id must stay the same.
            photoPreviewFrame.setId(R.id.photo_preview_frame);
            photoPreviewFrame.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            photoPreviewFrame.setBackgroundColor(ContextCompat.getColor(activityContext, (R.color.chatroom_white)));
            // The frame is added on top of the content root at full size, covering the whole form
            // while the preview is open.
            getContentRoot().addView(photoPreviewFrame);

            if (previewFragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.photo_preview_frame, previewFragment, StringDecoder.decode(new byte[] {}));
                fragmentTransaction.commit();
            }

            // Cleared so the next resume, for example after returning from another app, does not
            // add a second frame.
            pendingPreview = false;

        }

    }

    /**
     * Builds a single-image preview for the picked item and defers showing it to onResume; on send
     * the image, possibly edited, becomes a listed attachment of type "0".
     */
    public final void showMediaPreview(final AttachmentPicker.Attachment item) {

        previewFragment = PhotoPreviewFragment2.newInstance(this, 0, item.uri, null, "Discussion", true, true, new PhotoPreviewFragment2.PreviewListener() {
            @Override
            public void onTagClick() {
            }

            @Override
            public void onSend(String description, Uri newUri, boolean toEncrypt) {

                // When the preview returns a different URI, the original file at item.path is
                // deleted and every file field of the item is recomputed from the new URI before
                // the list entry is built from it.
                if (newUri != null) { // edited image is in a different uri

                    if (!newUri.equals(item.uri)) {

                        FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), item.path);

                    }

                    item.valid = item.valid;
                    item.uri = newUri;
                    item.size = FileUtils.getFileSize(activityContext, newUri);
                    item.path = FileUtils.getDisplayName(activityContext, item.uri);
                    item.mimeType = FileUtils.getMimeType(activityContext, item.uri);
                    item.fileName = FileUtils.getFileDigest(activityContext, item.uri);
                    item.typeCode = attachmentHelper.getTypeCode(item.source);

                }

                // Update the Attachment View
                DTItem.Attachment messageAttachment = new DTItem.Attachment();
                messageAttachment.uploadState = 0;
                // Each entry gets a random UUID as localId, which is also its key in the
                // attachment map, so entries never collide even when the same file is added twice.
                messageAttachment.localId = UUID.randomUUID().toString();
                messageAttachment.type = "0";
                messageAttachment.path = item.path;
                messageAttachment.fileName = item.fileName;
                messageAttachment.size = item.size;
                messageAttachment.mimeType = item.mimeType;
                messageAttachment.uri = item.uri.toString();

                // The caption is trimmed; a blank caption leaves displayName unset instead of
                // storing an empty string.
                if (!description.trim().isEmpty()) {
                    messageAttachment.displayName = description.trim();
                }

                attachmentAdapter.getAttachmentMap().append(messageAttachment, messageAttachment.localId);
                refreshAttachmentState();

                // Closing always follows the same three steps: remove the fragment, remove the
                // overlay frame, and clear previewFragment so onActivityResult stops forwarding
                // results to it.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(previewFragment);
                ft.commit();
                getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                previewFragment = null;

            }

            @Override
            public void onCancel() {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(previewFragment);
                ft.commit();
                getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                previewFragment = null;

                // Delete the image file
                FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), item.path);

            }

        });

        pendingPreview = true;

    }

    /**
     * Builds a preview for several images and defers showing it to onResume; the remaining
     * capacity is passed so the preview can limit how many can be selected.
     */
    public final void showMultiImagePreview(AttachmentPicker.Attachment... items) {

        previewFragment = PhotoPreviewFragment.newInstanceWithOptions(this, null,
                "Discussion", true, true, getResources().getString(R.string.image_preview_discussion_msgbox_hint), false, false,
                10 - attachmentAdapter.getAttachmentMap().size(), new PhotoPreviewFragment.SelectionListener() {
                    @Override
                    public void onTagsEdited(HashSet<String> hashTags) {
                    }

                    @Override
                    public void onSend(List<PhotoPreviewFragment.PreviewItem> selectedPhotoList) {

                        // Every selected image becomes its own type "0" entry with a new UUID key;
                        // the list is refreshed once after the whole loop instead of once per
                        // image.
                        for (PhotoPreviewFragment.PreviewItem previewItem : selectedPhotoList) {

                            DTItem.Attachment messageAttachment = new DTItem.Attachment();
                            messageAttachment.uploadState = 0;
                            messageAttachment.localId = UUID.randomUUID().toString();
                            messageAttachment.type = "0";
                            messageAttachment.path = previewItem.media.path;
                            messageAttachment.fileName = previewItem.media.fileName;
                            messageAttachment.size = previewItem.media.size;
                            messageAttachment.mimeType = previewItem.media.mimeType;
                            messageAttachment.uri = previewItem.media.uri.toString();

                            if (!previewItem.caption.trim().isEmpty()) {
                                messageAttachment.displayName = previewItem.caption.trim();
                            }

                            attachmentAdapter.getAttachmentMap().append(messageAttachment, messageAttachment.localId);

                        }

                        refreshAttachmentState();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(previewFragment);
                        ft.commit();
                        getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                        previewFragment = null;

                    }

                    @Override
                    public void onCancel() {

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(previewFragment);
                        ft.commit();
                        getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                        previewFragment = null;

                    }

                }, items);

        pendingPreview = true;

    }

    /**
     * Builds a drawing/document preview and defers showing it to onResume; on send the returned
     * file becomes a type "5" attachment.
     */
    public final void showDocumentPreview(final AttachmentPicker.Attachment item) {

        previewFragment = DrawingPreviewFragment.newInstance(this, 0, item.uri, "", true, new DrawingPreviewFragment.PreviewListener() {
            @Override
            public void onTagClick() {
            }

            @Override
            public void onSend(String description, Uri newUri, String newDisplayName) {
                //FRAME
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(previewFragment);
                ft.commit();
                getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                previewFragment = null;
                //END FRAME
                DTItem.Attachment attachment = new DTItem.Attachment();
                // The description is used as given, without trimming; only an exactly empty string
                // leaves displayName unset.
                if(!description.isEmpty()){
                    attachment.displayName = description;
                }
                attachment.type = "5";
                attachment.uploadState = 0;
                attachment.localId = UUID.randomUUID().toString();
                // All file fields come from newUri, the file returned by the preview, not from the
                // originally picked item.
                attachment.path = FileUtils.getDisplayName(activityContext,newUri);
                attachment.fileName = FileUtils.getFileDigest(activityContext, newUri);
                attachment.size = FileUtils.getFileSize(activityContext, newUri);
                attachment.mimeType = FileUtils.getMimeType(activityContext, newUri);
                attachment.uri = newUri.toString();

                attachmentAdapter.getAttachmentMap().append(attachment, attachment.localId);
                refreshAttachmentState();
            }

            @Override
            public void onCancel() {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(previewFragment);
                ft.commit();
                getContentRoot().removeView(findViewById(R.id.photo_preview_frame));
                previewFragment = null;
            }
        });

        pendingPreview = true;

    }

    /**
     * Clicks on listed attachments are ignored on this screen.
     */
    @Override
    public void onItemClick(Context context, DTItem.Attachment attachment, RecyclerView.Adapter adapter, int position) {
    }

    /**
     * The row at the given position is removed from the map, looked up through the map's key
     * sequence, and the list is refreshed, which also re-enables the add buttons if the count
     * drops below ten.
     */
    @Override
    public void onRetry(int position) {

        String key = (String)attachmentAdapter.getAttachmentMap().getSequence().get(position);
        attachmentAdapter.getAttachmentMap().removeKey(key);
        refreshAttachmentState();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results for request codes 99, 308 and 400 go to the open preview fragment and are
        // dropped when none is open; all other results go to the attachment picker, which may then
        // call addAttachments.
        if ((requestCode == 99 ||
                requestCode == 308 ||
                requestCode == 400)) {

            if (previewFragment != null) previewFragment.onActivityResult(requestCode, resultCode, data);

        } else attachmentHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // While a send is running, leaving needs confirmation in the force-leave dialog; OK exits
        // at once without waiting for the request or the uploads.
        if (isSending) {

            AppDialog.Builder builder = new AppDialog.Builder(activityContext);
            builder.setTitle(R.string.dt_discard_title);
            builder.setMessage(R.string.dt_force_leave_content);
            builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitActivity();
                }
            });

            builder.setNegativeButton(R.string.general_btn_cancel, null);
            builder.show();

        } else if (!questionEditText.getText().toString().trim().isEmpty()
                || attachmentAdapter.getAttachmentMap().size() > 0) {

            AppDialog.Builder builder = new AppDialog.Builder(activityContext);
            builder.setTitle(R.string.dt_discard_title);
            builder.setMessage(R.string.dt_discard_content);
            builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitActivity();
                }
            });

            builder.setNegativeButton(R.string.general_btn_cancel, null);
            builder.show();

        } else exitActivity();

    }

    /**
     * Hides the keyboard before leaving, then runs the default back behavior through super, which
     * bypasses this class's onBackPressed dialogs.
     */
    public final void exitActivity() {

        // If no EditText has focus, focus moves to the question field so its window token can be
        // used to hide the soft keyboard.
        if (getCurrentFocus() == null || !(getCurrentFocus() instanceof EditText)) questionEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(questionEditText.getWindowToken(), 0);
        // Forcing the soft input state hidden keeps the keyboard from reappearing while the
        // activity closes.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onBackPressed();
    }

    /**
     * Posts the question with all current attachments described in the parameters, then either
     * exits or starts the per-file upload chain at index 0.
     */
    public void submitDiscussion() {

        // The UI is locked before the request: the progress bar replaces the send button and both
        // add buttons are disabled.
        isSending = true;
        progressMenuItem.setVisible(true);
        sendMenuItem.setVisible(false);
        addAttachmentButton.setEnabled(false);
        addUrlButton.setEnabled(false);

        HashMap<String, Object> values = RequestParams.buildCreateItemParams(activityContext, ApiUrls.createDiscussionAction, questionEditText.getText().toString(), sourceId, attachmentAdapter.getAttachmentMap(), null, false);

        HttpRequests.getAsyncOnCurrentLooper(activityContext, ApiUrls.discussionEndpoint, values, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {

                // The attachment count is read when the response arrives; with no attachments
                // there is nothing to upload, so the send ends and the activity exits.
                if (attachmentAdapter.getAttachmentMap().size() == 0) {

                    isSending = false;
                    progressMenuItem.setVisible(false);
                    sendMenuItem.setVisible(true);
                    triggerExit(DTCreateActivity.this);

                } else {

                    // The response is expected to be a JSONObject; the organization name parsed
                    // from it is passed to every upload in the chain.
                    OrganizationInfo orgInfo = new OrganizationInfo((JSONObject)result);
                    triggerUpload(DTCreateActivity.this, orgInfo.organizationName, 0);

                }

            }

            // On failure the send button comes back and the error is passed to ErrorHandler; the
            // add buttons stay as they were set at the start of the send.
            @Override
            public void onFailure(Exception exception) {

                isSending = false;
                progressMenuItem.setVisible(false);
                sendMenuItem.setVisible(true);
                ErrorHandler.handle(DTCreateActivity.this, exception, null);

            }

        });

    }

    /**
     * Passes the number of free slots, 10 minus the current count, for example 0 when the list is
     * full.
     */
    public final void openAttachmentPicker() {

        attachmentHelper.showAttachmentMenu(activityContext, true,
                10 - attachmentAdapter.getAttachmentMap().size());

    }

    /**
     * Shows a dialog asking for a URL and an optional display name; a non-empty URL is normalized
     * and added as a list entry.
     */
    public final void showAddUrlDialog() {

        final View view = getLayoutInflater().inflate(R.layout.dialog_add_url, null);

        AppDialog.Builder builder = new AppDialog.Builder(activityContext);
        builder.setTitle(App.getInstance().getResourceString(R.string.add_url));
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String url = ((EditText)view.findViewById(R.id.edittext_url))
                        .getText().toString().trim();
                String displayName = ((EditText)view.findViewById(R.id.edittext_display_name))
                        .getText().toString().trim();

                // An empty URL after trimming adds nothing and opens a separate notice dialog
                // instead.
                if (url.isEmpty()) {

                    AppDialog.Builder builder = new AppDialog.Builder(getActivityContext(DTCreateActivity.this));
                    builder.setTitle(R.string.dt_empty_url);
                    builder.setMessage(R.string.empty_url_content);
                    builder.setPositiveButton(R.string.general_btn_ok, null);
                    builder.show();

                } else {

                    // The entry's localId comes from DTItem.Attachment.create and is used as its
                    // map key, like the UUIDs of the file entries.
                    DTItem.Attachment urlAttachment = DTItem.Attachment.create(DTItem.Attachment.normalizeUrl(url), displayName);
                    attachmentAdapter.getAttachmentMap().append(urlAttachment, urlAttachment.localId);
                    refreshAttachmentState();

                }

            }
        });
        builder.setNegativeButton(R.string.general_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Single place that syncs the UI with the attachment map: every add or remove calls it after
     * changing the map.
     */
    public void refreshAttachmentState() {

        // With no entries the container is hidden and the adapter is not notified; otherwise the
        // list is redrawn in full.
        if (attachmentAdapter.getAttachmentMap().size() == 0) {
            recyclerViewContainer.setVisibility(View.GONE);
        } else {
            recyclerViewContainer.setVisibility(View.VISIBLE);
            attachmentAdapter.notifyDataSetChanged();
        }

        // Ten is the cap: at 10 or more entries both add buttons are disabled, and below it they
        // are enabled again.
        if (attachmentAdapter.getAttachmentMap().size() >= 10) {
            addAttachmentButton.setEnabled(false);
            addUrlButton.setEnabled(false);
        } else {
            addAttachmentButton.setEnabled(true);
            addUrlButton.setEnabled(true);
        }

    }

    /**
     * Picker callback; the source code of the first attachment picks the flow, for example 230
     * opens the multi-image preview, and only that case uses attachments after the first.
     */
    @Override
    public void addAttachments(AttachmentPicker.Attachment... attachments) {

        AttachmentPicker.Attachment attachment = attachments[0];
        switch (attachment.source) {

            case 201:
                showMediaPreview(attachment);
                break;

            case 230:
                showMultiImagePreview(attachments);
                break;

            case 220:
            case 222:
                showDocumentPreview(attachment);
                break;

            // Any other source skips the preview and goes to the confirm dialog, which sets the
            // type itself.
            default:
                showAddAttachmentDialog(attachment);
                break;

        }

    }

    /**
     * Builds a list entry from a picked file and shows it in a confirm dialog; the entry is only
     * added to the map if the user taps Add.
     */
    public final void showAddAttachmentDialog(final AttachmentPicker.Attachment att) {

        final View view = getLayoutInflater().inflate(R.layout.dialog_add_attachment, null);

        final DTItem.Attachment newAttachment = new DTItem.Attachment();
        newAttachment.uploadState = 0;
        newAttachment.localId = UUID.randomUUID().toString();

        // The source code picks the type: 201 gives "0", 202 gives "2", 203 and 219 give "5"; any
        // other source leaves type as the new DTItem.Attachment has it.
        switch (att.source) {

            case 201:

                newAttachment.type = "0";
                break;

            case 202:

                newAttachment.type = "2";
                break;

            case 203:
            case 219:

                newAttachment.type = "5";
                break;
        }

        newAttachment.path = att.path;
        newAttachment.fileName = att.fileName;
        newAttachment.size = att.size;
        newAttachment.mimeType = att.mimeType;
        newAttachment.uri = att.uri.toString();

        TextView filenameText = (TextView) view.findViewById(R.id.attachment_filename);
        TextView filesizeText = (TextView) view.findViewById(R.id.attachment_filesize);

        ImageView attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
        ImageView attachmentStateIcon = (ImageView) view.findViewById(R.id.attachment_download_state_icon);

        // The dialog's file row is bound from the new entry before showing, so the user sees its
        // name, size and icon while choosing a display name.
        AttachmentFragment.bindAttachmentView(activityContext, newAttachment, filenameText, filesizeText,
                attachmentIcon, attachmentStateIcon, view);

        AppDialog.Builder builder = new AppDialog.Builder(activityContext);
        builder.setTitle(App.getInstance().getResourceString(R.string.add_attachment));
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String displayName = ((EditText)view.findViewById(R.id.edittext_display_name))
                        .getText().toString().trim();
                // A blank display name leaves displayName unset; on Cancel the prepared entry is
                // dropped and never reaches the map.
                if (!displayName.isEmpty()) newAttachment.displayName = displayName;
                attachmentAdapter.getAttachmentMap().append(newAttachment, newAttachment.localId);

                refreshAttachmentState();

            }
        });

        builder.setNegativeButton(R.string.general_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

    }

    /**
     * Uploads the entry at the given index and, through triggerUpload from the success callback,
     * moves on to the next index, so files go up one at a time in map order.
     */
    public final void continueUpload(String organizationName, int itemPositionToUpload) {

        // Upload state 2 is set before the request starts and the list redrawn; success later sets
        // 3, failure sets 4.
        attachmentAdapter.getAttachmentMap().getByIndex(itemPositionToUpload).uploadState = 2;
        attachmentAdapter.notifyDataSetChanged();

        final DTItem.Attachment attachment = attachmentAdapter.getAttachmentMap().getByIndex(itemPositionToUpload);

        // Type "6" entries are never sent: they are marked with state 3 and the chain moves to the
        // next index, or exits if this was the last entry.
        if (attachment.type.equals("6")) {

            // For example with 3 entries, index 2 plus 1 equals the size of 3, so index 2 is the
            // last.
            if (itemPositionToUpload + 1 == attachmentAdapter.getAttachmentMap().size()) {

                isSending = false;
                progressMenuItem.setVisible(false);
                sendMenuItem.setVisible(true);
                exitActivity();

            } else {

                attachmentAdapter.getAttachmentMap().getByIndex(itemPositionToUpload).uploadState = 3;
                attachmentAdapter.notifyDataSetChanged();
                continueUpload(organizationName, itemPositionToUpload + 1);

            }

            return;

        }

        // Copies the entry's file data into an upload item; the entry's type string goes into
        // typeCode.
        final DTUploadAttachment uploadItem = new DTUploadAttachment();

        uploadItem.fileName = attachment.fileName;
        uploadItem.mimeType = attachment.mimeType;
        uploadItem.path = attachment.path;

        uploadItem.displayName = attachment.displayName;
        uploadItem.size = attachment.size;
        uploadItem.localId = attachment.localId;
        uploadItem.uri = attachment.uri;
        uploadItem.typeCode = attachment.type;

        HashMap<String, Object> params = RequestParams.uploadParams(activityContext,
                StringDecoder.decode(new byte[] {}),
                sourceId,
                organizationName,
                null,
                null,
                uploadItem);

        // The file at the entry's URI is posted to the same endpoint as the create request, with
        // parameters that carry sourceId and the organization name.
        HttpRequests.postPath(activityContext, ApiUrls.discussionEndpoint, params, attachment.uri, new ApiCallbacks.ResultCallback2() {

            @Override
            public void onSuccess(Object result) {

                // A success response that NoticeDialogs flags is turned into an exception and
                // handed to onFailure, so the user gets the matching notice and the chain stops at
                // this entry.
                if (result instanceof JSONObject) {

                    JSONObject jsonObject = (JSONObject)result;
                    if (NoticeDialogs.isVersionBlocked(jsonObject)) {
                        onFailure(new InvalidMimeTypeException(jsonObject.toString()));
                        return;
                    } else if (NoticeDialogs.isMaintenanceBlocked(jsonObject)) {
                        onFailure(new SubscriptionLimitReachException(jsonObject.toString()));
                        return;
                    }

                }

                // After a successful upload the entry is marked with state 3 and the local copies
                // of its file are deleted through all three FileUtils delete calls on its path.
                attachmentAdapter.getAttachmentMap().getByIndex(itemPositionToUpload).uploadState = 3;
                attachmentAdapter.notifyDataSetChanged();

                FileUtils.deleteCredentialFile(App.getInstance().loadCredential(), uploadItem.path);
                FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), uploadItem.path);
                FileUtils.deleteCacheFile(App.getInstance(), uploadItem.path);

                // Traced with 3 entries: success at index 0 calls triggerUpload with 1, then 2,
                // and success at index 2 ends the send and exits the activity.
                if (itemPositionToUpload + 1 == attachmentAdapter.getAttachmentMap().size()) {

                    isSending = false;
                    progressMenuItem.setVisible(false);
                    sendMenuItem.setVisible(true);
                    triggerExit(DTCreateActivity.this);

                } else {
                    triggerUpload(DTCreateActivity.this, organizationName, itemPositionToUpload + 1);
                }

            }

            @Override
            public void onFailure(Exception exception) {

                // Each flagged exception type gets its own dialog built from the JSON stored in
                // the exception; any other error type shows no dialog here.
                if (exception instanceof InvalidMimeTypeException) {

                    try {

                        JSONObject errorJson = ((InvalidMimeTypeException)exception).getMessageJson();
                        NoticeDialogs.showNotice(getActivityContext(DTCreateActivity.this), errorJson);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (exception instanceof SubscriptionLimitReachException) {

                    try {

                        JSONObject errorJson = ((SubscriptionLimitReachException)exception).getMessageJson();
                        NoticeDialogs.showAnnouncement(getActivityContext(DTCreateActivity.this), errorJson);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Any failure stops the chain; no later index is attempted, and the send button is
                // shown again so the user can resend.
                isSending = false;
                progressMenuItem.setVisible(false);
                sendMenuItem.setVisible(true);

                // Only when the failing entry is the last one are all states reset to 0 first; for
                // example with 3 entries failing at index 1, index 0 keeps 3 and index 2 keeps its
                // earlier state.
                if (itemPositionToUpload + 1 == attachmentAdapter.getAttachmentMap().size()) {

                    for (DTItem.Attachment dtItemAttachment : attachmentAdapter.getAttachmentMap().getMap().values()) {
                        dtItemAttachment.uploadState = 0;
                    }

                }

                // The failing entry is marked with state 4 only if its index is still inside the
                // map.
                if (attachmentAdapter.getAttachmentMap().size() > itemPositionToUpload) {
                    attachmentAdapter.getAttachmentMap().getByIndex(itemPositionToUpload).uploadState = 4;
                }

                attachmentAdapter.notifyDataSetChanged();

            }

        });

    }

    public static void triggerAddAttachment(DTCreateActivity dtCreateActivity) {
        dtCreateActivity.openAttachmentPicker();
    }

    public static void triggerAddUrl(DTCreateActivity dtCreateActivity) {
        dtCreateActivity.showAddUrlDialog();
    }

    /**
     * Static accessor returning the activity stored in activityContext, used by the nested dialog
     * and callback code.
     */
    public static DTCreateActivity getActivityContext(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.activityContext;
    }

    public static AttachmentFragment.AttachmentAdapter getAttachmentAdapter(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.attachmentAdapter;
    }

    public static Fragment getPreviewFragment(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.previewFragment;
    }

    /**
     * Stores the given fragment as the current preview and returns that same fragment.
     */
    public static Fragment setPreviewFragment(DTCreateActivity dtCreateActivity, Fragment fragment) {
        dtCreateActivity.previewFragment = fragment;
        return fragment;
    }

    public static AttachmentPicker getAttachmentHelper(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.attachmentHelper;
    }

    /**
     * Sets isSending and returns the value that was set.
     */
    public static boolean setSending(DTCreateActivity dtCreateActivity, boolean b) {
        dtCreateActivity.isSending = b;
        return b;
    }

    public static MenuItem getProgressMenuItem(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.progressMenuItem;
    }

    public static MenuItem getSendMenuItem(DTCreateActivity dtCreateActivity) {
        return dtCreateActivity.sendMenuItem;
    }

    /**
     * Used by the upload callbacks to leave through exitActivity, so the discard dialogs of
     * onBackPressed are skipped.
     */
    public static void triggerExit(DTCreateActivity dtCreateActivity) {
        dtCreateActivity.exitActivity();
    }

    /**
     * Continues the upload chain at the given index; continueUpload's success callback calls this
     * with the next index.
     */
    public static void triggerUpload(DTCreateActivity dtCreateActivity, String organizationName, int itemPositionToUpload) {
        dtCreateActivity.continueUpload(organizationName, itemPositionToUpload);
    }
}
