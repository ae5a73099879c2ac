/*
 * Runs the chat screen for one chatroom: a message list, an embedded MessageBoxFragment, a
 * quote/reply frame, status bars and a fading new-message label. Nearly all behaviour lives in
 * ChatroomInnerController. onCreate builds the views, creates the controller, wires list and click
 * events to it, and ends with onFirstLoad. The controller then calls back into the public show,
 * hide and update methods here to change views, menu items and enabled attachment types. Lifecycle
 * callbacks are forwarded to controller hooks. When watermarking is enabled, a cached image picked
 * by chatroom id is shrunk and tiled as the list background, and any missing images are downloaded
 * first.
 */
package com.rentavel.dragonce.ui.view.activity;

import unnamed.AppDialog;
import androidx.fragment.app.FragmentTransaction;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AttachmentPicker;
import unnamed.ApiUrls;
import unnamed.BitmapBlurHelper;
import unnamed.AvatarDownloader;
import unnamed.ChatroomInnerController;
import unnamed.FileUtils;
import unnamed.HttpRequests;
import unnamed.ImageLoader;
import unnamed.BaseRequest;
import unnamed.MessageBoxFragment;
import unnamed.PhotoPreviewFragment;
import unnamed.PrefsStore;
import unnamed.ProfileImageRequest;
import unnamed.RequestBuilder;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;

/**
 * Implements MessageBoxFragment.AttachmentListener, so the message box reports sends, media picks,
 * tag picks, panel changes and attachment-type clicks here, and each is forwarded to the
 * controller.
 */
public class ChatroomInnerActivity extends BaseActivity implements MessageBoxFragment.AttachmentListener {

    public ListView messageList;
    public Toolbar toolbar;
    public MessageBoxFragment msgBoxFragment;

    public View msgBoxContainer;

    /**
     * Created in onCreate before the toolbar and message box are set up, because the message box
     * tag reads chatroom.title from it. Many methods here also read its chatroom and credential
     * fields.
     */
    public ChatroomInnerController chatroomPresenter;

    public RelativeLayout quoteFrame;

    public RoundedImageView quoteProfileImage;
    public TextView quoteText;

    public Button quoteDeleteButton;

    public Menu menu;

    public TextView toolbarTitle;
    public ImageView toolbarIcon;

    public LinearLayout noInternetBar;
    public TextView speakLevelDescBar;
    public TextView readOnlyBar;
    public TextView newMessageToast;
    /**
     * Obtained once from newMessageToast.animate(). The show and hide methods cancel it before
     * setting a new alpha target, so only one fade runs at a time.
     */
    public ViewPropertyAnimator toastAnimator;

    /**
     * Built while the activity is constructed, so posted runnables run on that thread's looper; it
     * is used only for the toast auto-hide.
     */
    public Handler handler = new Handler();

    public View rootView;
    /**
     * Self-reference assigned first thing in onCreate. Anonymous callbacks and ImageLoader use it
     * as their context.
     */
    public ChatroomInnerActivity activity;
    public ImageView quoteIcon;

    /**
     * Kept as a single instance so hideNewMessageToast can remove exactly this pending auto-hide
     * with removeCallbacks.
     */
    public Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            hideNewMessageToast();
        }
    };

    public void showNoInternetBar() {
        noInternetBar.setVisibility(View.VISIBLE);
    }

    public void hideNoInternetBar() {
        noInternetBar.setVisibility(View.GONE);
    }

    public void showQuoteFrame() {
        quoteFrame.setVisibility(View.VISIBLE);
    }

    public void hideQuoteFrame() {
        quoteFrame.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        setProgressBarIndeterminateVisibility(true);
    }

    public void hideProgressBar() {
        setProgressBarIndeterminateVisibility(false);
    }

    public int getFirstVisiblePosition() {
        return messageList.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return messageList.getLastVisiblePosition();
    }

    public void showLastPersonToast() {
        Toast.makeText(this, App.getInstance().getResourceString(R.string.crinner_tag_toast_last_person), Toast.LENGTH_SHORT).show();
    }

    /**
     * Dereferences menu directly, so this must only be called after onCreateOptionsMenu has stored
     * it. The same holds for the polls and private-mode setters below.
     */
    public void setInviteMenuVisible(boolean visible) {
        menu.findItem(R.id.invite).setVisible(visible);
    }

    /**
     * onResume also calls this, so the null check skips the update until onCreateOptionsMenu has
     * stored the menu. Each call that makes the item visible also starts a new network request
     * through checkDiscussionStatus.
     */
    public void setDiscussionMenuVisible(boolean visible) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.actionbar_discussion);
            item.setVisible(visible);
            if (visible) {
                checkDiscussionStatus();
            }
        }
    }

    public void setPollsMenuVisible(boolean visible) {
        menu.findItem(R.id.menu_item_polls).setVisible(visible);
    }

    public void setPrivateModeMenuVisible(boolean visible) {
        menu.findItem(R.id.menu_item_private_mode).setVisible(visible);
    }

    public void resetQuoteFrame() { // resets the quote frame
        // Puts back the placeholder image and replaces the text with a StringDecoder value, so a
        // previous quote's photo and text do not remain.
        RoundedImageView image = (RoundedImageView) quoteFrame.findViewById(R.id.quoteFrameProfile);
        image.setImageResource(R.drawable.ic_profile_prlacehoder1_png);
        TextView text = (TextView) quoteFrame.findViewById(R.id.quoteFrameText);
        text.setText(StringDecoder.decode(new byte[]{}));
    }

    public void updateAttachmentPermissions(Chatroom chatroom, Credential credential) {
        // Type 8 is enabled only when the room is not closed and the room is either not an
        // announcement or the user is not a guest. For example, an open announcement room with a
        // guest user disables it. Type 9 is checked against the controller's own chatroom and
        // credential, not the arguments.
        msgBoxFragment.toggleAttachmentType(8, (!chatroom.isAnnouncement() || !credential.isGuest()) && !chatroom.isClosed());
        msgBoxFragment.toggleAttachmentType(9, chatroomPresenter.credential.isDiscussionEnabled() && !chatroomPresenter.chatroom.isAnnouncement());
    }

    public void updateEditPermissions(boolean isAnnouncement, boolean isGuest) {
        // Exactly one of types 6 and 7 is enabled. A non-announcement room, or a guest in any
        // room, gets 6. A non-guest in an announcement room gets 7.
        if (!isAnnouncement || isGuest) {
            msgBoxFragment.toggleAttachmentType(6, true);
            msgBoxFragment.toggleAttachmentType(7, false);
        } else {
            msgBoxFragment.toggleAttachmentType(7, true);
            msgBoxFragment.toggleAttachmentType(6, false);
        }
    }

    public void showPreviewImage(boolean protectedMode, String prevImgTarget, BaseRequest prevImgMediaSrc) {
        // The title and tag are updated first in both modes. The toolbar icon appears only in
        // protected mode, and a null media source falls back to the placeholder drawable.
        setPreviewTarget(prevImgTarget);
        if (protectedMode) {
            toolbarIcon.setVisibility(View.VISIBLE);
            if (prevImgMediaSrc == null) {
                toolbarIcon.setImageResource(R.drawable.ic_profile_prlacehoder1_png);
            } else {
                ImageLoader.getInstance(activity)
                        .displayResource(prevImgMediaSrc, toolbarIcon, R.drawable.ic_profile_prlacehoder1_png, null, false);
            }
        } else {
            toolbarIcon.setVisibility(View.GONE);
        }

    }

    public void updateModeState(boolean protectedMode, String prevImgTarget, BaseRequest prevImgMediaSrc) {
        // Hides the first two menu items by position, so this depends on the item order in
        // menu_chatroom_inner and on menu being non-null.
        menu.getItem(0).setVisible(!protectedMode);
        menu.getItem(1).setVisible(!protectedMode);
        showPreviewImage(protectedMode, prevImgTarget, prevImgMediaSrc);
        // Protected mode disables 6, 7 and 8 but leaves 9 alone. Leaving protected mode calls
        // updateEditPermissions, which re-enables only one of 6 or 7. Either way the tag count is
        // reset to 0.
        if (protectedMode) {
            msgBoxFragment.toggleAttachmentType(6, false);
            msgBoxFragment.toggleAttachmentType(7, false);
            msgBoxFragment.toggleAttachmentType(8, false);
        } else {
            updateEditPermissions(chatroomPresenter.chatroom.isAnnouncement(), chatroomPresenter.credential.isGuest());
        }
        msgBoxFragment.updateTagCount(0);
    }

    public void scrollToPosition(int mPosition, boolean smooth) {
        if (smooth) {
            messageList.smoothScrollToPosition(mPosition);
        } else {
            // The non-smooth jump keeps the current first child's top offset, so the target row
            // lands at the same pixel offset. An empty list has no child and uses 0.
            View v = messageList.getChildAt(0);
            int offset = v != null ? v.getTop() : 0;
            messageList.setSelectionFromTop(mPosition, offset);

        }
    }

    public void showNewMessageToast(int messageCount) {
        // Schedules the auto-hide 5000 ms ahead, then fades the label in to 0.8 alpha over one
        // second.
        handler.postDelayed(hideToastRunnable, 5000);
        newMessageToast.setVisibility(View.VISIBLE);
        newMessageToast.setText(App.getInstance().getFormattedString(R.string.new_message_toast, messageCount));
        toastAnimator.cancel();
        toastAnimator
                .alpha(0.8f)
                .setDuration(1000)
                .setListener(null);
    }

    public void hideNewMessageToast() {
        // Removes any pending auto-hide, then fades the label to 0 over one second and sets it
        // GONE only when that fade ends.
        handler.removeCallbacks(hideToastRunnable);
        toastAnimator.cancel();
        toastAnimator
                .alpha(0f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        newMessageToast.setVisibility(View.GONE);
                    }
                });
    }

    public void updateSpeakLevel(int speakLevel, boolean showSpeakLevelDesc) {
        // The description bar shows for level 3 always, or for any non-zero level when
        // showSpeakLevelDesc is true. Levels 1, 2 and 3 map to their strings; any other level gets
        // a StringDecoder value. For example, level 3 with showSpeakLevelDesc false shows both the
        // description and the read-only bar.
        if ((showSpeakLevelDesc && speakLevel != 0) || speakLevel == 3) {
            speakLevelDescBar.setVisibility(View.VISIBLE);
            speakLevelDescBar.setText(speakLevel == 1 ? App.getInstance().getResourceString(R.string.speak_level_staff_only_desc) :
                    speakLevel == 2 ? App.getInstance().getResourceString(R.string.speak_level_admin_only_desc) :
                            speakLevel == 3 ? App.getInstance().getResourceString(R.string.speak_level_none_desc) :
                                    StringDecoder.decode(new byte[]{}));
        } else {
            speakLevelDescBar.setVisibility(View.GONE);
        }
        // Independently of the level, showSpeakLevelDesc alone chooses between showing the message
        // box and showing the read-only bar in its place.
        if (showSpeakLevelDesc) {
            readOnlyBar.setVisibility(View.GONE);
            msgBoxContainer.setVisibility(View.VISIBLE);
        } else {
            readOnlyBar.setVisibility(View.VISIBLE);
            msgBoxContainer.setVisibility(View.GONE);
        }
    }

    public void showStaffInfo(ChatroomStaff staff, boolean forStart, int iconRes, String label) {
        // A photo is loaded only when non-null and non-empty. Otherwise the quote image keeps
        // whatever it showed before, such as the placeholder set by resetQuoteFrame.
        if (staff.photo != null && !staff.photo.isEmpty()) {
            ImageLoader.getInstance(this)
                    .displayResource(new ProfileImageRequest(App.getInstance().loadCredential(), staff.uid, staff.photo), quoteProfileImage, R.drawable.ic_profile_prlacehoder1_png, null, false);
        }
        quoteIcon.setVisibility(forStart ? View.VISIBLE : View.GONE);
        quoteIcon.setImageResource(iconRes);
        quoteText.setText(label);

    }

    public void setPreviewTarget(String target) {
        // A null target leaves both the toolbar title and the message box tag unchanged. Otherwise
        // the tag is the localized prefix, a StringDecoder value and the target, joined in that
        // order.
        if (target != null) {
            toolbarTitle.setText(target);
            msgBoxFragment.setAttachmentTag(App.getInstance().getResourceString(R.string.image_preview_to) + StringDecoder.decode(new byte[]{}) + target);
        }
    }

    @Override
    public void onMessageSend(String stickerFolder, AttachmentPicker.Attachment attachment) {
        chatroomPresenter.sendShareMessage(stickerFolder, attachment);
    }

    @Override
    public void onRecordStarted() {
    }

    @Override
    public void onRecordTooShort() {
    }

    @Override
    public void onMediaPicked(String type, AttachmentPicker.Attachment attachment, String attachmentTag) {
        chatroomPresenter.sendEditedMessage(type, attachment, attachmentTag);
    }

    @Override
    public void onTagsPicked(List<PhotoPreviewFragment.PreviewItem> selectedTags) {
        chatroomPresenter.sendMultipleMessages(selectedTags);
    }

    @Override
    public void onPanelVisibilityChanged(boolean confirmed, HashSet<String> tags) {
        if (confirmed) {
            chatroomPresenter.applySelectedTags(tags);
        } else {
            chatroomPresenter.openStaffPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed to the controller after the base class has handled it.
        chatroomPresenter.handleActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The base implementation is not called, so whether the screen closes on back is left
        // entirely to the controller.
        chatroomPresenter.handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is already available to any code that runs during
        // base setup.
        activity = this;
        super.onCreate(savedInstanceState);
        App.getInstance().getSession().trackScreen(R.string.ga_screen_chatroom);
        setVolumeControlStream(5);

        setContentView(R.layout.activity_chatroom_inner);
        rootView = findViewById(R.id.rootView);
        messageList = (ListView) findViewById(R.id.msgList);

        chatroomPresenter = new ChatroomInnerController(this);


        toolbar = super.setupToolbar(R.id.toolbar, 0);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbarIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);

        this.msgBoxFragment = new MessageBoxFragment();
        msgBoxFragment.setAttachmentTag(App.getInstance().getResourceString(R.string.image_preview_to) +
                StringDecoder.decode(new byte[]{}) + chatroomPresenter.chatroom.title);

        this.msgBoxContainer = findViewById(R.id.msg_box_container);

        // commit() is asynchronous, so the setters that follow configure the fragment object
        // before its view exists.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.msg_box_container, msgBoxFragment);
        ft.commit();

        msgBoxFragment.setHintText(StringDecoder.decode(new byte[]{}));

        msgBoxFragment.setCallback(this);
        msgBoxFragment.setVoiceButtonVisible(true);
        msgBoxFragment.setTagVisible(true);

        if (App.getInstance().loadCredential().isWatermarkEnabled()){
            // one of ten cached background images, chosen by chatroom id
            final int rand = Math.abs(chatroomPresenter.chatroom.cid.hashCode()) % 10;
            // Background images live in a per-credential directory, which is created if it does
            // not exist yet.
            final String path = FileUtils.getCredentialDirPath(activity, App.getInstance().loadCredential());
            final File avatarDir = new File(path);
            if (!avatarDir.exists()){
                avatarDir.mkdirs();
            }
            boolean backExists = false;
            // The loop body always exits on its first pass. backExists becomes true only when the
            // slot file exists and decodes to a non-null bitmap.
            while (true) {
                File backImagePath = new File(path, String.valueOf(rand));
                if (backImagePath.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(path + rand);
                    if (bmp != null) {
                        backExists = true;
                        break;
                    }
                }
                break;
            }
            if (!backExists) {
                // If the chosen image is unusable, startOrDefer runs and a background task fills
                // the cache before the background is applied.
                startOrDefer();
                new AsyncTask<Void, Float, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        try {
                            // Every one of the ten slots that is missing is downloaded, not just
                            // the chosen one. Each gets a random bid from -1 to 1023, because
                            // round(random × 1024) ranges over 0..1024.
                            for (int i = 0; i < 10; i++) {
                                File image = new File(path, String.valueOf(i));
                                if (!image.exists()) {
                                    int bid = (int) Math.round(Math.random() * 1024) - 1;
                                    AvatarDownloader.download(getApplicationContext(), bid, image);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception stops the remaining downloads and cancels the task.
                            // AsyncTask then calls onCancelled instead of onPostExecute, so no
                            // background is loaded in that case.
                            cancel(true);
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        // Runs on the main thread after all downloads succeed. It resets state,
                        // then applies the chosen slot's image.
                        ChatroomInnerActivity.this.resetState();
                        loadBackgroundFromFile(path + rand);
                    }
                }.execute();
            } else {
                loadBackgroundFromFile(path + rand);
            }
        }
        messageList.setAdapter(chatroomPresenter.getInnerAdapter());
        // The listener is never removed, so scrollToPendingEnd runs on every layout pass of the
        // list.
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chatroomPresenter.scrollToPendingEnd();
            }
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                chatroomPresenter
                        .onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chatroomPresenter.onMessageClick(parent, view, position, id);

            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                chatroomPresenter.onMessageLongClick(parent, view, position, id);
                // Returning true consumes the long press, so no item click is delivered for the
                // same touch.
                return true;
            }
        });

        quoteFrame = (RelativeLayout) findViewById(R.id.quoteFrame);
        quoteProfileImage = (RoundedImageView) quoteFrame.findViewById(R.id.quoteFrameProfile);
        // Tapping either the quote's profile image or its text calls the same controller hook.
        quoteProfileImage.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                chatroomPresenter.onStartHook();

            }
        });
        quoteIcon = (ImageView) quoteFrame.findViewById(R.id.quote_icon);

        quoteText = (TextView) quoteFrame.findViewById(R.id.quoteFrameText);
        quoteText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                chatroomPresenter.onStartHook();
            }
        });
        // Looked up on the activity rather than inside quoteFrame. Pressing it tells the
        // controller to clear the reply.
        quoteDeleteButton = (Button) findViewById(R.id.quote_delete_btn);
        quoteDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                chatroomPresenter.onReplyCleared();
            }
        });

        final RelativeLayout loadMoreButtonContainer = (RelativeLayout) findViewById(R.id.progressbar_row);

        if (savedInstanceState != null) {
            // Reads the list state back under the same StringDecoder key that onSaveInstanceState
            // uses to store it.
            messageList.onRestoreInstanceState(savedInstanceState.getParcelable(StringDecoder.decode(new byte[]{})));
        }
        this.noInternetBar = (LinearLayout) findViewById(R.id.no_internet_connection_bar);
        this.speakLevelDescBar = (TextView) findViewById(R.id.speak_level_desc_bar);
        // All three bars start hidden. The toast also starts fully transparent, so its first show
        // fades in from alpha 0.
        this.speakLevelDescBar.setVisibility(View.GONE);
        this.readOnlyBar = (TextView) findViewById(R.id.read_only_bar);
        this.readOnlyBar.setVisibility(View.GONE);
        this.newMessageToast = (TextView) findViewById(R.id.message_toast);
        this.newMessageToast.setVisibility(View.GONE);
        this.newMessageToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label jumps to the newest message and fades the label out.
                chatroomPresenter.scrollToBottom();
                hideNewMessageToast();
            }
        });
        this.newMessageToast.setAlpha(0f);
        this.toastAnimator = newMessageToast.animate();
        // Runs only after every view, listener and the animator are set up, with onFirstLoad last,
        // because the controller may call any show, hide or update method while loading.
        configureFilterTypes();
        chatroomPresenter.onFirstLoad(savedInstanceState);
    }

    // attachment types offered by the message box
    public final void configureFilterTypes() {
        // Eleven type codes are passed in this order. Codes 6 to 9 are the ones toggled elsewhere
        // in this class by room mode, guest status and discussion settings.
        ArrayList<Integer> attachmentTypes = new ArrayList<>();
        attachmentTypes.add(2);
        attachmentTypes.add(11);
        attachmentTypes.add(14);
        attachmentTypes.add(4);
        attachmentTypes.add(5);
        attachmentTypes.add(6);
        attachmentTypes.add(7);
        attachmentTypes.add(10);
        attachmentTypes.add(8);
        attachmentTypes.add(9);
        attachmentTypes.add(3);
        msgBoxFragment.setAttachmentTypes(attachmentTypes);
    }

    @Override
    public void onAttachmentTypeClicked(int attachmentType) {
        // Codes 6 and 7 both open the staff picker, 8 opens poll creation and 9 opens discussion
        // creation. All other codes do nothing here.
        switch (attachmentType) {
            case 6:
            case 7:
                chatroomPresenter.openStaffPicker();
                break;
            case 8:
                chatroomPresenter.openCreatePoll();
                break;
            case 9:
                chatroomPresenter.openCreateDiscussion();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before setDiscussionMenuVisible runs, so that method's null check passes and the
        // discussion status request can start.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_chatroom_inner, menu);
        setDiscussionMenuVisible(chatroomPresenter.credential.isDiscussionEnabled() && !chatroomPresenter.chatroom.isAnnouncement());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatroomPresenter.onDestroyCleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to the controller and true is returned, so base-class menu handling is
        // never reached.
        chatroomPresenter.onMenuAction(item);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the draft on every pause, including short ones such as a dialog or a picker
        // covering the screen.
        chatroomPresenter.saveDraftAndExit();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        chatroomPresenter.removePreviewFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatroomPresenter.onResumeRefresh();
        // Jumps to the last adapter row, count − 1, after the refresh, then re-evaluates the
        // discussion menu item.
        messageList.setSelection(chatroomPresenter.getInnerAdapter().getCount() - 1);
        setDiscussionMenuVisible(chatroomPresenter.credential.isDiscussionEnabled() && !chatroomPresenter.chatroom.isAnnouncement());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception while saving is printed and swallowed, so a failure in the controller's
        // save hook cannot crash the activity.
        try {
            super.onSaveInstanceState(outState);
            outState.putParcelable(StringDecoder.decode(new byte[]{}), messageList.onSaveInstanceState());
            chatroomPresenter.onSaveHook(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        chatroomPresenter.onPauseHook();

    }

    @Override
    public void onStop() {
        super.onStop();
        chatroomPresenter.onStopHook();
    }

    public final void setDiscussionIcon(boolean show) {
        // Needs menu to be set. The item shows the "new" icon when show is true and the plain icon
        // otherwise.
        final MenuItem item = menu.findItem(R.id.actionbar_discussion);
        if (show) {
            item.setIcon(R.drawable.ic_top_discuss_new);
        } else {
            item.setIcon(R.drawable.ic_top_discuss);
        }
    }

    public void showUploadSizeError() {
        // The single button only dismisses the dialog; nothing else happens on click.
        AppDialog.build(activity,
                App.getInstance().getResourceString(R.string.upload),
                App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit),
                false,
                null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    public final void loadBackgroundFromFile(String backimg) {
        // A file that fails to decode leaves the current list background unchanged.
        Bitmap imageBitmap = BitmapFactory.decodeFile(backimg);
        if (imageBitmap != null) {
            Point point = new Point();
            this.getWindowManager().getDefaultDisplay().getRealSize(point);
            // The width target is one eighth of the real screen width; for example, a 1080 px
            // display gives 135.
            Bitmap resImg = BitmapBlurHelper.resize(imageBitmap, point.x / 8);

            // The original bitmap is recycled once the resized copy exists. The copy is then tiled
            // in both directions across the list.
            imageBitmap.recycle();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), resImg);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            messageList.setBackground(drawable);
        }
    }

    public void checkDiscussionStatus() {
        String cids = StringDecoder.decode(new byte[]{})
                + StringDecoder.decode(new byte[]{})
                + StringDecoder.decode(new byte[]{});
        ArrayList<String> fields = new ArrayList<>();
        fields.add("");
        ChatroomInnerActivity context = this.activity;
        // Queries the chatroom list endpoint for this room's id. The result arrives on the current
        // looper, so the callbacks can touch the menu directly.
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.chatroomList, RequestBuilder.listLongParams(context, cids, fields, 10, chatroomPresenter.chatroom.cid, false, 0L, 0L), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                // Without a response, the icon falls back to whether this room's id is in the
                // stored set left by the last successful check.
                boolean containsString = PrefsStore.containsString(activity, chatroomPresenter.chatroom.cid);
                setDiscussionIcon(containsString);
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
            }

            @Override
            public void onSuccess(Object response) {
                StringDecoder.decode(new byte[]{});
                String responseString = StringDecoder.decode(new byte[]{}) + response.toString();
                JSONObject object = (JSONObject) response;

                // Nothing changes unless both response keys are present. Each id in the list is
                // looked up in the main object, and the scan stops at the first entry whose field
                // matches.
                if (!object.isNull(StringDecoder.decode(new byte[]{})) && !object.isNull(StringDecoder.decode(new byte[]{}))) {
                    JSONArray list = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                    JSONObject mainJson = object.optJSONObject(StringDecoder.decode(new byte[]{}));

                    boolean hasNewDiscussions = false;
                    int maxCount = list.length();
                    for (int i = 0; i < maxCount; i++) {
                        JSONObject chatroomObject = mainJson.optJSONObject(list.optString(i));
                        if (chatroomObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}))) {
                            hasNewDiscussions = true;
                            break;
                        }
                    }

                    // The outcome is saved per room id in PrefsStore so the failure path can reuse
                    // it, and then the icon is updated.
                    if (hasNewDiscussions) {
                        PrefsStore.addToSet(activity, chatroomPresenter.chatroom.cid);
                    } else {
                        PrefsStore.removeFromSet(activity, chatroomPresenter.chatroom.cid);
                    }
                    setDiscussionIcon(hasNewDiscussions);
                }
            }
        });

    }


}
