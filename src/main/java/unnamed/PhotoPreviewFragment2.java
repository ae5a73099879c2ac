/*
 * Shows one image for preview before it is sent, with optional drawing and cropping in other
 * activities, a reset back to the original image, a tag counter, a message box with an emoji panel
 * and an optional compress checkbox. A static factory fills the option fields before the view
 * exists, and onCreateView reads them once to build and arrange the layout. onStart loads
 * currentUri into the ImageView. Edits replace currentUri through onActivityResult while
 * originalUri stays as the factory set it, and the reset button returns to it. Sending or
 * cancelling sets the sent flag, which makes onStop detach the layout listener and clear the
 * image, and results reach the host only through the PreviewListener callbacks.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.library.ui.FixedHeightRelativeLayout;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCanvasActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCropActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rockerhieu.emojicon.EmojiconEditText;

/**
 * Fragment for image preview
 * <p>
 * Can provide additional features with options.
 */
public class PhotoPreviewFragment2 extends Fragment implements EmojiconsFragment.OnEmojiconClickListener, EmojiconsListener.OnEmojiconsActionListener, ViewTreeObserver.OnGlobalLayoutListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Callbacks for the host: onSend gets the message text, the image to send and whether the
     * compress checkbox was checked; onCancel follows a cancel() that gets past the emoji panel;
     * onTagClick is raised by the tag button.
     */
    public interface PreviewListener {
        void onSend(String text, Uri currentUri, boolean compress);

        void onCancel();

        void onTagClick();
    }

    public static final String NAME = StringDecoder.decode(new byte[]{});
    /**
     * Tag under which the emoji fragment is placed in the child fragment manager in onCreateView.
     */
    public static final String EMOJI_FRAGMENT_TAG = StringDecoder.decode(new byte[]{});

    static {
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Set only by the factories and needed from onCreate on, since loadKeyboardHeight reads
     * preferences with it; it is a plain field, not part of the fragment arguments or saved state.
     */
    public Context context;

    // original Uri
    public Uri originalUri;
    // current Uri
    public Uri currentUri;

    // count of tag
    public int tagCount;

    /**
     * Set to null in onDestroy; onStop dereferences it only when sent is set.
     */
    public ImageView previewImage;
    public Toolbar toolbar;
    public ImageButton resetButton;
    /**
     * The inflated layout; setTransitionState2 starts its parent walk here, and onGlobalLayout
     * returns early once onDestroy has set it to null.
     */
    public View rootView;

    // tag button & count text view
    public Button tagButton;
    /**
     * Holds the tag count as text; the TextWatcher added in onCreateView hides it and deselects
     * the tag button whenever the count is zero, so setting this text is what drives that display.
     */
    public TextView tagCountView;

    // get from global layout listener
    public int keyboardHeight;

    // emoji widget in input area
    public View emojiSubContainer;

    // Widgets for input
    public EmojiconEditText messageBox;
    /**
     * Its selected state records whether the emoji panel is open: the emoji click toggles it and
     * hideEmojiPanel clears it.
     */
    public Button emojiButton;
    /**
     * Stays null when showInput is false, and cancel() then never takes the close-panel branch.
     */
    public EmojiconsFragment emojiconsFragment;
    public RelativeLayout emojiconsArea;
    /**
     * Read only at send time; the null check there decides the compress value passed to onSend.
     */
    public CheckBox compressCheckBox;

    // set when the preview is closed, so that onStop releases the image
    public boolean sent;

    // options
    public String hint;
    public String title;
    /**
     * Option fields are read once in onCreateView, so changing them after the view is built has no
     * effect; the tag button is hidden when showTagButton is false or hideTags is true.
     */
    public boolean showTagButton = true;
    public boolean showMenu;
    public boolean hideTags;
    public boolean showInput = true;
    public boolean compress = false;
    public boolean showSendIcon = true;

    /**
     * May be null; each direct use is guarded, and the send confirmation callback only runs after
     * the outer null check in onClick.
     */
    public PreviewListener listener;

    /**
     * Sets fields directly instead of fragment arguments; input, hint, compress and send icon keep
     * their defaults (input shown, default hint, checkbox hidden, send icon kept). With a null
     * currentUri both Uri fields hold the same object, so the reset button starts disabled.
     */
    public static PhotoPreviewFragment2 newInstance(Context context, int tagCount, Uri originalUri, Uri currentUri,
                                                    String title, boolean showMenu, boolean hideTags, PreviewListener listener) {
        PhotoPreviewFragment2 photo = new PhotoPreviewFragment2();

        photo.context = context;
        photo.tagCount = tagCount;
        photo.title = title;
        photo.showMenu = showMenu;
        photo.hideTags = hideTags;
        photo.listener = listener;
        photo.originalUri = originalUri;

        if (currentUri != null) {
            photo.currentUri = currentUri;
        } else {
            photo.currentUri = originalUri;
        }

        return photo;
    }

    /**
     * Same as newInstance plus the input, hint, compress and send-icon options; showInput=false
     * hides the whole input frame and no emoji fragment is created.
     */
    public static PhotoPreviewFragment2 newInstanceWithOptions(Context context, int tagCount, Uri originalUri, Uri currentUri,
                                                               String title, boolean showMenu, boolean hideTags, boolean showInput,
                                                               String hint, boolean compress, boolean showSendIcon, PreviewListener listener) {
        PhotoPreviewFragment2 photo = new PhotoPreviewFragment2();

        photo.context = context;
        photo.tagCount = tagCount;
        photo.title = title;
        photo.showMenu = showMenu;
        photo.hideTags = hideTags;
        photo.listener = listener;
        photo.originalUri = originalUri;

        if (currentUri != null) {
            photo.currentUri = currentUri;
        } else {
            photo.currentUri = originalUri;
        }

        photo.showInput = showInput;
        photo.hint = hint;
        photo.compress = compress;

        photo.showSendIcon = showSendIcon;

        return photo;
    }

    /**
     * Before onCreateView resetButton is null and the call does nothing; onCreateView then sets
     * the state itself by comparing the two Uris.
     */
    public void disableResetButton() {
        if (resetButton != null) {
            resetButton.setAlpha(0.5f);
            resetButton.setEnabled(false);
        }
    }

    public void enableResetButton() {
        if (resetButton != null) {
            resetButton.setAlpha(1.0f);
            resetButton.setEnabled(true);
        }
    }

    public PreviewListener getListener() {
        return listener;
    }

    /**
     * Gets the keyboard height as the part of the root view's height left after removing the
     * status bar, the navigation bar and the visible window frame. Example: root height 2000,
     * status bar 60, navigation bar 120, visible frame from 60 to 1100 gives 2000 - 60 - 120 -
     * 1040 = 780.
     */
    public int computeKeyboardHeight() {
        Rect r = new Rect();
        View rootView = this.rootView.getRootView();
        // -1 signals no root view; onGlobalLayout ignores results that are not positive.
        if (rootView == null) {
            return -1;
        }
        int statusBarHeight = 0;
        rootView.getWindowVisibleDisplayFrame(r);
        // The status bar height is subtracted only when the visible frame does not start at the
        // top of the screen, meaning the status bar takes space above it.
        if (r.top != 0) {
            statusBarHeight = Clipboard.getStatusBarHeight(context);
        }
        int screenHeight = rootView.getHeight();
        int bottomBarHeight = Clipboard.getNavigationBarHeight(rootView);
        int keyboardHeight = screenHeight - statusBarHeight - bottomBarHeight - (r.bottom - r.top);

        return keyboardHeight;
    }

    /**
     * Closes the panel by collapsing its container to zero height and clearing the button's
     * selected state; the keyboard is left as it is.
     */
    public void hideEmojiPanel() {
        emojiButton.setSelected(false);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)emojiSubContainer.getLayoutParams();
        params.height = 0;
        emojiSubContainer.setLayoutParams(params);
        emojiSubContainer.requestLayout();
    }

    /**
     * With the emoji panel open, the enclosing FixedHeightRelativeLayout is first told to reset
     * its height. Focus moves to the message box only when no EditText already has it, then the
     * keyboard is hidden using the message box's window token and the window is set to keep it
     * hidden.
     */
    public void hideKeyboard() {
        if (emojiButton.isSelected()) {
            setTransitionState2(FixedHeightRelativeLayout.STATE_RESET_HEIGHT);
        }
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
        } else {
            messageBox.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageBox.getWindowToken(), 0);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Restores the height last saved by onGlobalLayout, so the emoji panel can open at keyboard
     * height before the keyboard has been measured in this fragment.
     */
    private void loadKeyboardHeight() {
        keyboardHeight = AppPreferences.getDisplayHeight(context);
    }

    /**
     * Deletes the original file only when an edited image has replaced it, so the edit is what
     * gets sent. The test compares object references: after a reset currentUri is the originalUri
     * object itself, and nothing is deleted.
     */
    private void deleteOldImage() {
        if (currentUri != originalUri && originalUri != null) {
            FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(),
                FileUtils.getDisplayName(getActivity(), originalUri));
        }
    }

    /**
     * Displays currentUri with the stored credential, using the empty drawable as placeholder;
     * called on every onStart and after each edit or reset.
     */
    private void loadImage() {
        ImageRequest req = new ImageRequest(App.getInstance().loadCredential(), currentUri.toString(), 1000);
        ImageLoader.getInstance(context).displayResource(req, previewImage, R.drawable.empty, null, true);
    }

    @Override
    public void onEmojiInput(TextValue textValue) {
        EmojiconsFragment.input(messageBox, textValue);
    }

    /**
     * Stops without effect if the parent chain reaches a non-View parent before any
     * FixedHeightRelativeLayout.
     */
    public final void setTransitionState2(int state) {
        // walk up the parents to the first FixedHeightRelativeLayout
        for (ViewParent parent = (ViewParent) rootView; parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof FixedHeightRelativeLayout) {
                ((FixedHeightRelativeLayout) parent).setTransitionState(state);
                break;
            }
        }
    }

    /**
     * Setting the text also runs the TextWatcher from onCreateView, which shows or hides the count
     * and selects the tag button; tagCountView is null before onCreateView.
     */
    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
        tagCountView.setText(String.valueOf(tagCount));
    }

    /**
     * Works as a back step: with the emoji panel open, a call only closes the panel. Otherwise it
     * hides the keyboard, deletes the files of both the original and the current image, notifies
     * the listener and sets sent so that onStop releases the image.
     */
    public void cancel() {
        if (emojiconsFragment != null && emojiButton.isSelected()) { // close the emoji panel first
            hideEmojiPanel();
        } else {
            hideKeyboard();
            FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), originalUri));
            FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), currentUri));
            if (listener != null) {
                listener.onCancel();
            }
            sent = true;    // the preview is closing
        }
    }

    /**
     * Only takes effect when called before onCreateView.
     */
    public void setShowTagButton(boolean showTagButton) {
        this.showTagButton = showTagButton;
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(messageBox, 1);
    }

    /**
     * Handles the results of the draw (99) and crop (400) activities started in onMenuItemClick.
     * On RESULT_OK an earlier edited file is deleted unless currentUri is still the original,
     * currentUri points to the cache path of the returned request, the preview reloads and reset
     * is enabled. Other codes and cancelled results change nothing. The activities are started
     * from the host activity, so a result arrives here only if the host passes it on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 99:  // image draw from toolbar
                if (resultCode == Activity.RESULT_OK) {
                    BaseRequest request = (BaseRequest) data.getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE);

                    // remove old and replace with new
                    if (currentUri != originalUri) FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), currentUri));
                    currentUri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(request));
                    loadImage();
                    enableResetButton();
                }
                break;
            case 400:  // image crop from toolbar
                if (resultCode == Activity.RESULT_OK) {
                    BaseRequest request = (BaseRequest) data.getSerializableExtra(ImageCropActivity.EXTRA_RESULT_ITEM);

                    // remove old and replace with new
                    if (currentUri != originalUri) FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), currentUri));
                    currentUri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(request));
                    loadImage();
                    enableResetButton();
                }
                break;
        }
    }

    /**
     * Dispatches clicks by view id to the reset, message box, emoji, tag and send handling below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After confirmation currentUri points back at the originalUri object, the preview
            // reloads and reset is disabled; the confirmation does nothing when there is no
            // original.
            case R.id.reset_button:
                String title = App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_title);
                String message = App.getInstance().getResourceString(R.string.crinner_drawing_reset_alert_message);

                ConfirmDialog.showConfirmDialog(context, title, message,
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                if (originalUri != null) {
                                    currentUri = originalUri;
                                    refreshImageStatic(PhotoPreviewFragment2.this);
                                    disableResetButton();
                                }
                            }
                        });
                break;
            // Also reached when the message box gains focus. If the emoji panel was open, the
            // layout is told to adjust its height, and the panel collapses so the keyboard can
            // take its place.
            case R.id.msgBox:
                if (emojiButton.isSelected() || emojiButton.isSelected()) {
                    setTransitionState2(FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
                }
                hideEmojiPanel();
                break;
            // The selected state is flipped first. On opening, the container gets the stored
            // keyboard height and then hideKeyboard runs, which sees the panel as open and resets
            // the layout height, so the panel fills the keyboard's space. On closing, the layout
            // adjusts, the panel collapses and the keyboard is shown.
            case R.id.emoji_button:
                boolean isSelected = emojiButton.isSelected();
                emojiButton.setSelected(!isSelected);
                if (!isSelected) {
                    ViewGroup.LayoutParams paramsSubContainer = emojiSubContainer.getLayoutParams();
                    paramsSubContainer.height = keyboardHeight;
                    emojiSubContainer.setLayoutParams(paramsSubContainer);
                    hideKeyboard();
                } else {
                    setTransitionState2(FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
                    hideEmojiPanel();
                    showKeyboard();
                }
                break;
            case R.id.tag_button:
                if (listener != null) {
                    listener.onTagClick();
                }
                break;
            // With a ChatroomInnerActivity host, sending waits for confirmation when tags are not
            // skipped, the tag reminder setting is on, no tags are set and the user is not a
            // guest; any other host sends at once. Both paths delete the replaced original, pass
            // the text, currentUri and the checkbox state to onSend, and set sent.
            case R.id.send_button:
                if (listener != null) {
                    boolean needsConfirm;
                    if (getActivity() instanceof ChatroomInnerActivity) {
                        ChatroomInnerActivity chatActivity = (ChatroomInnerActivity) getActivity();
                        needsConfirm = !chatActivity.chatroomPresenter.isTagSkipped()
                                & chatActivity.chatroomPresenter.settings.isTagReminderEnabled()
                                & tagCount == 0
                                & !App.getInstance().loadCredential().guest;
                    } else {
                        needsConfirm = false;
                    }

                    if (needsConfirm) {
                        // Deletion, the sent flag and onSend run only inside onConfirm; in this
                        // path sent is set before onSend rather than after.
                        ConfirmDialogUtils.show(getContext(), new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                deleteOldImageStatic(PhotoPreviewFragment2.this);
                                setSentFlag(PhotoPreviewFragment2.this, true);
                                getListenerStatic(PhotoPreviewFragment2.this)
                                        .onSend(getMessageBox(PhotoPreviewFragment2.this).getText().toString()
                                                .replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})),
                                                getCurrentUri(PhotoPreviewFragment2.this),
                                                getCompressCheckBox(PhotoPreviewFragment2.this) != null &&
                                                        getCompressCheckBox(PhotoPreviewFragment2.this).isChecked());
                            }
                        });

                    } else {
                        deleteOldImage();
                        listener.onSend(messageBox.getText().toString()
                                        .replaceAll(StringDecoder.decode(new byte[] {}),
                                                StringDecoder.decode(new byte[] {})),
                                currentUri, compressCheckBox != null && compressCheckBox.isChecked());
                        sent = true;
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so the first opening of the emoji panel already has a
        // height.
        loadKeyboardHeight();
    }

    /**
     * Builds the view from the option fields: the toolbar, the reset state, the tag counter, the
     * input area with its emoji child fragment, the compress checkbox and the send button. It then
     * anchors the image frame and the send button above whichever bottom control is shown. It also
     * registers this fragment as a global layout listener, which onStop removes only after a send
     * or cancel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_preview, container, false);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        toolbar = (Toolbar) rootView.findViewById(R.id.photo_toolbar);
        resetButton = (ImageButton) rootView.findViewById(R.id.reset_button);

        toolbar.getMenu().findItem(R.id.menu_item_draw);

        previewImage = (ImageView) rootView.findViewById(R.id.image_preview_area);
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.image_preview_progress);

        tagButton = (Button) rootView.findViewById(R.id.tag_button);
        tagCountView = (TextView) rootView.findViewById(R.id.tag_count);
        messageBox = (EmojiconEditText) rootView.findViewById(R.id.msgBox);
        emojiSubContainer = rootView.findViewById(R.id.emoji_sub_container);
        emojiButton = (Button) rootView.findViewById(R.id.emoji_button);
        emojiconsArea = (RelativeLayout) rootView.findViewById(R.id.emojicons);
        FloatingActionButton okButton = (FloatingActionButton) rootView.findViewById(R.id.send_button);

        compressCheckBox = (CheckBox) rootView.findViewById(R.id.compress_checkbox);

        FrameLayout rlPhotoContainer = (FrameLayout) rootView.findViewById(R.id.image_frame);

        // setup tool bar
        toolbar.setTitle(title);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_theme_color));
        toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Only with showMenu do the draw and crop items exist and the reset button respond;
        // otherwise the reset button is hidden.
        if (showMenu) {
            toolbar.inflateMenu(R.menu.menu_photo_preview);
            toolbar.setOnMenuItemClickListener(this);
            resetButton.setOnClickListener(this);

        } else {
            resetButton.setVisibility(View.GONE);
        }

        // Reset starts enabled only when a separate edited image was passed in and there is an
        // original to go back to.
        if (originalUri == currentUri || originalUri == null) {
            disableResetButton();
        } else {
            enableResetButton();
        }

        // setup tag button
        tagButton.setOnClickListener(this);
        tagCountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getTagCount(PhotoPreviewFragment2.this) == 0) {
                    getTagCountView(PhotoPreviewFragment2.this).setVisibility(View.GONE);
                    getTagButton(PhotoPreviewFragment2.this).setSelected(false);
                } else {
                    getTagCountView(PhotoPreviewFragment2.this).setVisibility(View.VISIBLE);
                    getTagButton(PhotoPreviewFragment2.this).setSelected(true);
                }
            }
        });
        // Setting the text here runs the watcher once, so the zero or non-zero state is applied
        // from the start.
        tagCountView.setText(String.valueOf(tagCount));

        // hide tag button if need
        if (!showTagButton || hideTags) {
            tagButton.setVisibility(View.GONE);
            RelativeLayout tagButtonArea = (RelativeLayout) rootView.findViewById(R.id.tag_button_area);
            // With the tag button hidden, its area shrinks to 8 dp of spacing.
            tagButtonArea.getLayoutParams().width = Clipboard.dpToPx(8.0f);
        }

        // setup input
        RelativeLayout.LayoutParams paramsSubContainer = (RelativeLayout.LayoutParams)emojiSubContainer.getLayoutParams();
        // The emoji container starts collapsed; only opening it with the emoji button gives it a
        // height.
        paramsSubContainer.height = 0;
        emojiSubContainer.setLayoutParams(paramsSubContainer);

        if (showInput) {
            if (hint != null) {
                messageBox.setHint(hint);
            } else {
                messageBox.setHint(R.string.image_preview_msgbox_hint);
            }
            messageBox.setOnClickListener(this);
            // Gaining focus is treated as a click, so the emoji panel closes whenever the message
            // box takes focus, including the focus requested in onResume.
            messageBox.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                if(hasFocus) {
                    messageBox.callOnClick();
                }
            });
            emojiButton.setSelected(false);
            emojiButton.setOnClickListener(this);
            emojiconsArea = (RelativeLayout) rootView.findViewById(R.id.emojicons);
            emojiconsFragment = EmojiconsFragment.newInstance(true);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // replace() puts the new emoji fragment into the emojicons area under
            // EMOJI_FRAGMENT_TAG in place of any fragment already there.
            fragmentTransaction.replace(emojiconsArea.getId(), emojiconsFragment, EMOJI_FRAGMENT_TAG);
            fragmentTransaction.commit();
        } else {
            rootView.findViewById(R.id.inputFrame).setVisibility(View.GONE);
        }

        // apply compress checkbox options
        if (compress) {
            rootView.findViewById(R.id.checkbox_frame).setVisibility(View.VISIBLE);
            TextView compressLabel = (TextView) rootView.findViewById(R.id.compress_text);
            compressLabel.setText(R.string.rb_file_uploader_compress_image);
            // Tapping the label toggles the checkbox, so the label works as part of the control.
            compressLabel.setOnClickListener(v -> compressCheckBox.setChecked(!compressCheckBox.isChecked()));
        } else {
            rootView.findViewById(R.id.checkbox_frame).setVisibility(View.GONE);
        }
        // apply ok button options
        if (!showSendIcon) {
            // Without the send icon the button shows the ok drawable instead.
            okButton.setImageResource(R.drawable.ic_top_ok);
        }
        okButton.setOnClickListener(this);

        // place photo container above the bottom controls
        RelativeLayout.LayoutParams paramsPhotoContainer = (RelativeLayout.LayoutParams) rlPhotoContainer.getLayoutParams();
        // Anchor order: checkbox frame if compress, otherwise the input frame if input is shown,
        // otherwise the emoji container. For example, compress=false with showInput=true anchors
        // above inputFrame; the send button below uses the same choice.
        paramsPhotoContainer.addRule(RelativeLayout.ABOVE, compress ? R.id.checkbox_frame : (showInput ? R.id.inputFrame : R.id.emoji_sub_container));
        rlPhotoContainer.setLayoutParams(paramsPhotoContainer);

        // place ok button above the bottom controls
        RelativeLayout.LayoutParams paramsOkButton = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
        paramsOkButton.addRule(RelativeLayout.ABOVE, compress ? R.id.checkbox_frame : (showInput ? R.id.inputFrame : R.id.emoji_sub_container));
        okButton.setLayoutParams(paramsOkButton);

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view references; onGlobalLayout checks rootView for null, so a later layout
        // callback does nothing.
        previewImage = null;
        rootView = null;
    }

    /**
     * On each layout pass while the keyboard is shown, the keyboard height is measured and, if
     * positive and different, stored in the field and in preferences. Example: stored 700,
     * measured 780, both become 780; a measure of -1 is ignored.
     */
    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }

        // check if currently open the soft keyboard
        if (Clipboard.isKeyboardShown(context, rootView.getRootView())) {
            // if open, we calculate the height of soft keyboard
            int _keyboardHeight = computeKeyboardHeight();

            if (_keyboardHeight != keyboardHeight && _keyboardHeight > 0) {
                keyboardHeight = _keyboardHeight;

                // update preference
                AppPreferences.saveDisplayHeight(context, keyboardHeight);
            }
        }
    }

    /**
     * Starts the draw or crop activity with an ImageRequest for currentUri; request codes 99 and
     * 400 must match those in onActivityResult. The click always counts as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_draw:   // transfer to canvas drawer
                Intent drawIntent = new Intent(getActivity(), ImageCanvasActivity.class);
                drawIntent.putExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE,
                    new ImageRequest(App.getInstance().loadCredential(), currentUri.toString(), 0));
                getActivity().startActivityForResult(drawIntent, 99);
                break;
            case R.id.menu_item_crop:   // transfer to cropper
                Intent cropIntent = new Intent(getActivity(), ImageCropActivity.class);
                cropIntent.putExtra(ImageCropActivity.EXTRA_INPUT_ITEM, 
                        new ImageRequest(App.getInstance().loadCredential(), currentUri.toString(), 0));
                getActivity().startActivityForResult(cropIntent, 400);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // show msg box
        messageBox.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The image is reloaded on every start, and sent is cleared so a preview restarted without
        // having been sent counts as open again.
        loadImage();
        sent = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a stop after a send or cancel removes the layout listener and clears the drawable;
        // other stops keep both.
        if (sent) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            previewImage.setImageDrawable(null);
        }
    }

    @Override
    public void onEmojiBackspace(View view) {
        EmojiconsFragment.backspace(messageBox);
    }

    /**
     * These static accessors read or write fields directly and are what the anonymous callbacks
     * and the watcher above use to reach the fragment's state.
     */
    public static TextView getTagCountView(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.tagCountView;
    }

    public static void refreshImageStatic(PhotoPreviewFragment2 photoPreviewFragment2) {
        photoPreviewFragment2.loadImage();
    }

    public static Button getTagButton(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.tagButton;
    }

    public static void deleteOldImageStatic(PhotoPreviewFragment2 photoPreviewFragment2) {
        photoPreviewFragment2.deleteOldImage();
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setSentFlag(PhotoPreviewFragment2 photoPreviewFragment2, boolean flag) {
        photoPreviewFragment2.sent = flag;
        return photoPreviewFragment2.sent;
    }

    public static EmojiconEditText getMessageBox(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.messageBox;
    }

    public static Uri getCurrentUri(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.currentUri;
    }

    public static Uri setCurrentUri(PhotoPreviewFragment2 photoPreviewFragment2, Uri uri) {
        photoPreviewFragment2.currentUri = uri;
        return photoPreviewFragment2.currentUri;
    }

    public static CheckBox getCompressCheckBox(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.compressCheckBox;
    }

    public static PreviewListener getListenerStatic(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.listener;
    }

    public static Uri getOriginalUri(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.originalUri;
    }

    public static int getTagCount(PhotoPreviewFragment2 photoPreviewFragment2) {
        return photoPreviewFragment2.tagCount;
    }
}
