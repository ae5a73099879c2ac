/*
 * Shows chosen image attachments in a swipeable full-size pager above a horizontal strip of
 * thumbnails, and lets the user caption, tag, crop, draw on, delete, re-pick or mark each image
 * for compression before sending. The items list is the shared state: the pager adapter builds its
 * pages from it, the strip holds one tile per item in the same order plus an add tile, and
 * currentItem and currentIndex track the page being edited. Results from the crop, draw and picker
 * screens come back through onActivityResult under request codes 400, 99 and 308. A crop or draw
 * result replaces an item's uri and keeps the first uri in originalUri so the reset button can
 * restore it. Sending or a confirmed leave is reported to a SelectionListener, and a confirmed
 * leave also deletes the items' files. Instances must come from a factory method, because the
 * context, listener and items are set only there and onCreate needs at least one item.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.library.ui.FixedHeightRelativeLayout;
import com.rentavel.dragonce.library.ui.HotFixViewPager;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCanvasActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCropActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.view.SquaredImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Listens to emoji input, layout passes (to measure the soft keyboard), toolbar menu clicks and
 * clicks on its own buttons. All of these act on the single items list and on whichever page is
 * current.
 */
public class PhotoPreviewFragment extends Fragment implements EmojiconsListener.OnEmojiconsActionListener, EmojiconsFragment.OnEmojiconClickListener, ViewTreeObserver.OnGlobalLayoutListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {
    /**
     * Tag under which the emoji child fragment is added in onCreateView.
     */
    public static final String EMOJI_FRAGMENT_TAG = StringDecoder.decode(new byte[]{});
    /**
     * Set on the add tile's frame and on its image view. deleteCurrentItem looks for it to tell
     * whether the strip already ends with an add tile.
     */
    public static final String PLACEHOLDER_TAG = StringDecoder.decode(new byte[]{});
    /**
     * Context from the factory method. Views, dialogs, intents and preferences are built from it
     * rather than from getActivity().
     */
    private Context context;
    /**
     * Receives send, tag-edit and cancel events. It may be null, and each call site checks it
     * first.
     */
    private SelectionListener listener;
    private View rootView;
    private Toolbar toolbar;
    private ImageButton resetButton;
    private HotFixViewPager viewPager;
    private Button tagButton;
    private TextView tagCount;
    private EmojiconEditText messageBox;
    private Button emojiButton;
    private EmojiconsFragment emojiFragment;
    private RelativeLayout emojiconsContainer;
    private RelativeLayout emojiSubContainer;
    private CheckBox compressCheckBox;
    private HorizontalScrollView thumbnailScroll;
    private LinearLayout thumbnailLayout;


    /**
     * Last known soft keyboard height in pixels. It is loaded from AppPreferences, refreshed in
     * onGlobalLayout, and used as the emoji panel height so the panel fills the space the keyboard
     * left.
     */
    private int keyboardHeight;
    private String title;
    private String hint;
    /**
     * Tag count shown in the badge. The badge's TextWatcher reads this field, not the text, to
     * hide the badge at zero.
     */
    private int selectedCount;
    /**
     * Index of the item whose caption is currently in the message box. It lags the pager's
     * position during onPageSelected, so the caption can be saved to the page being left before
     * the new one is loaded.
     */
    private int currentIndex;
    private boolean readOnly;
    /**
     * Set after a delete or re-pick, when currentIndex may no longer point at the item it named.
     * The next onPageSelected then skips saving the caption.
     */
    private boolean changed;
    /**
     * Set after a send or a confirmed leave and cleared in onStart. onStop removes the layout
     * listener only when it is set.
     */
    private boolean submitted;

    private boolean tagEnabled = true;
    private boolean showInput = true;
    private boolean showCompress = false;
    private boolean sendAsOk = true;
    /**
     * Upper limit on items. The add tile is shown only while there are fewer items than this, and
     * the picker receives it as its maximum selection.
     */
    private int maxCount = 12;

    private PreviewPagerAdapter pagerAdapter;
    /**
     * Item shown in the pager. The crop, draw, reset, tag and caption actions all operate on it.
     */
    private PreviewItem currentItem;
    /**
     * Shared by the pager adapter, the thumbnail strip and send. A re-pick replaces the whole list
     * object rather than editing it.
     */
    private List<PreviewItem> items = new ArrayList<>();

    /**
     * Builds a preview whose badge starts at the size of tags. When tags is given, every item
     * holds that same set object. For example, three attachments with a two-tag set give a badge
     * of 2 and three items referring to one set.
     */
    public static PhotoPreviewFragment newInstance(Context context, HashSet<String> tags, String title, boolean
            readOnly, SelectionListener listener, AttachmentPicker.Attachment... medias) {
        PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();
        photoPreviewFragment.context = context;
        if (tags != null)
            photoPreviewFragment.selectedCount = tags.size();
        else
            photoPreviewFragment.selectedCount = 0;
        photoPreviewFragment.title = title;
        photoPreviewFragment.readOnly = readOnly;
        photoPreviewFragment.listener = listener;

        // Items keep the order of the attachments, and initItems makes the last one current.
        for (AttachmentPicker.Attachment m : medias) {
            PreviewItem item = new PreviewItem(m);
            if (tags != null)
                item.tags = tags;
            photoPreviewFragment.items.add(item);
        }
        photoPreviewFragment.showInput = true;
        photoPreviewFragment.showCompress = false;
        photoPreviewFragment.sendAsOk = true;
        photoPreviewFragment.maxCount = 12;

        return photoPreviewFragment;
    }

    /**
     * Same as newInstance but also sets input, hint, compress, send-icon and limit options. Unlike
     * newInstance, the badge always starts at 0 even when tags are passed.
     */
    public static PhotoPreviewFragment newInstanceWithOptions(Context context, HashSet<String> tags, String title
            , boolean readOnly, boolean showInput, String hint, boolean showCompress, boolean sendAsOk, int maxCount, SelectionListener
                                                                      listener, AttachmentPicker.Attachment... medias) {
        PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();
        photoPreviewFragment.context = context;
        photoPreviewFragment.selectedCount = 0;
        photoPreviewFragment.title = title;
        photoPreviewFragment.readOnly = readOnly;
        photoPreviewFragment.listener = listener;

        for (AttachmentPicker.Attachment m : medias) {
            PreviewItem item = new PreviewItem(m);
            if (tags != null)
                item.tags = tags;
            photoPreviewFragment.items.add(item);
        }
        photoPreviewFragment.showInput = showInput;
        photoPreviewFragment.hint = hint;
        photoPreviewFragment.showCompress = showCompress;
        photoPreviewFragment.sendAsOk = sendAsOk;
        photoPreviewFragment.maxCount = maxCount;

        return photoPreviewFragment;
    }

    /**
     * Decodes a file in two passes. The first reads only the dimensions; the second decodes a
     * subsampled bitmap. For 4000×3000 and target 800, the larger side 4000 gives inSampleSize 5,
     * which BitmapFactory rounds down to a power of two, 4, yielding 1000×750. That bitmap is
     * passed through BitmapBlurHelper.apply, and its result is returned.
     */
    public static Bitmap decodeSampled(String fileName, int targetSize) {
        File srcFile = new File(fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getPath(), options);

        // BitmapFactory reports -1 for a file it cannot read, so null is returned. addThumbnail
        // then leaves the tile empty, and refreshCurrentImage sets a null bitmap.
        if (options.outWidth == -1 || options.outHeight == -1)
            return null;
        int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // An image smaller than the target gives 0, which BitmapFactory treats as 1, so it decodes
        // at full size. For example, a 600-pixel side with target 800 gives 600/800 = 0.
        opts.inSampleSize = originalSize / targetSize;
        opts.inMutable = true;
        return BitmapBlurHelper.apply(BitmapFactory.decodeFile(srcFile.getPath(), opts));
    }

    /**
     * Needs onCreateView to have run, since tagCount is assigned there. Setting the text fires the
     * watcher, which shows or hides the badge and selects the tag button based on the new count.
     */
    public void setSelectedCount(int count) {
        this.selectedCount = count;
        tagCount.setText(String.valueOf(count));
    }

    /**
     * Read only in onCreateView, so it has an effect only when called before the view is created.
     */
    public void setTagEnabled(boolean b) {
        this.tagEnabled = b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs items to be filled by a factory method first.
        initItems();
    }

    /**
     * With an empty list, items.get(-1) throws IndexOutOfBoundsException, so at least one item is
     * required.
     */
    private void initItems() {

        // The saved height is used as a starting guess until onGlobalLayout measures the keyboard.
        keyboardHeight = AppPreferences.getDisplayHeight(context);
        // Starts on the last item, matching the scrollToLast call at the end of onCreateView.
        currentItem = items.get(items.size() - 1);
        currentIndex = items.size() - 1;
        changed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_multiple_preview, container, false);
        // Every layout pass calls onGlobalLayout, which is how the keyboard height is measured
        // whenever the keyboard opens.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        toolbar = rootView.findViewById(R.id.photo_toolbar);
        resetButton = rootView.findViewById(R.id.reset_button);
        viewPager = rootView.findViewById(R.id.pager);
        tagButton = rootView.findViewById(R.id.tag_button);
        tagCount = rootView.findViewById(R.id.tag_count);
        messageBox = rootView.findViewById(R.id.msgBox);
        emojiButton = rootView.findViewById(R.id.emoji_button);
        emojiconsContainer = rootView.findViewById(R.id.emojicons);
        emojiSubContainer = rootView.findViewById(R.id.emoji_sub_container);
        FloatingActionButton sendButton = rootView.findViewById(R.id.send_button);
        compressCheckBox = rootView.findViewById(R.id.compress_checkbox);
        thumbnailScroll = rootView.findViewById(R.id.hsv);
        thumbnailLayout = rootView.findViewById(R.id.hsv_linear_layout);

        toolbar.setTitle(title);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_theme_color));
        toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
        // The back arrow asks for confirmation, because leaving deletes the items' files.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLeave();
            }

        });
        toolbar.inflateMenu(R.menu.menu_multiple_photo_preview);
        toolbar.setOnMenuItemClickListener(this);

        // Reset is enabled only for items that have been cropped or drawn on, because only those
        // have originalUri set.
        setResetEnabled(currentItem.originalUri != null);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirmation the item's uri goes back to the pre-edit uri and originalUri is
                // cleared. The pager page and the strip tile are then reloaded from that file.
                if (currentItem.originalUri != null) {
                    String title = App.getInstance().getResourceString(R.string.image_preview_reset_image_dialog_title);
                    String message = App.getInstance().getResourceString(R.string.image_preview_reset_image_dialog_message);
                    ConfirmDialog.showConfirmDialog(context, title, message, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            currentItem.media.uri = currentItem.originalUri;
                            currentItem.originalUri = null;
                            pagerAdapter.notifyDataSetChanged();
                            refreshCurrentImage();
                            setResetEnabled(false);
                        }
                    });
                }
            }
        });

        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters here. swapCaption still reads the old currentIndex to save the
                // caption being left, and only then are currentItem and currentIndex moved to the
                // new position.
                scrollThumbnailsTo(position);
                // Calling setChecked fires the checkbox listener, which writes the same value back
                // to the item at this position, so the stored flag does not change.
                compressCheckBox.setChecked(items.get(position).checked);
                // After a delete or re-pick, currentIndex may point past the end or at a different
                // item, so the caption is not saved in that case.
                if (!changed) {
                    swapCaption(false);
                }
                selectItem(false);
                addPlaceholderTile();
                currentItem = items.get(position);
                setResetEnabled(currentItem.originalUri != null);
                currentIndex = position;
                changed = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, pages at position ±1 are reset to scale 1, so swiping back
                // shows them unzoomed. They are found through the position tag set in
                // instantiateItem.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    View v = viewPager.findViewWithTag(viewPager.getCurrentItem() - 1);
                    if (v != null) {
                        PhotoView img = v.findViewById(R.id.photo_view);
                        if (img != null) {
                            img.setScale(1.0f);
                        }
                    }

                    v = viewPager.findViewWithTag(viewPager.getCurrentItem() + 1);
                    if (v != null) {
                        PhotoView img = v.findViewById(R.id.photo_view);
                        if (img != null) {
                            img.setScale(1.0f);
                        }
                    }
                }

            }
        });


        tagButton.setOnClickListener(this);

        // The badge's visibility and the tag button's selected state follow the selectedCount
        // field. The field must therefore be updated before the text is set, as setSelectedCount
        // does.
        tagCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (selectedCount == 0) {
                    tagCount.setVisibility(View.GONE);
                    tagButton.setSelected(false);
                } else {
                    tagCount.setVisibility(View.VISIBLE);
                    tagButton.setSelected(true);
                }
            }
        });
        // Setting the text fires the watcher above, which applies the initial badge visibility.
        tagCount.setText(String.valueOf(selectedCount));
        // With the tag button hidden, its area is narrowed to 8 dp so a small gap remains beside
        // the message box.
        if (!tagEnabled || readOnly) {
            tagButton.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = rootView.findViewById(R.id.tag_button_area).getLayoutParams();
            params.width = Clipboard.dpToPx(8);
        }
        if (showInput) {
            if (hint != null)
                messageBox.setHint(hint);
            else
                messageBox.setHint(R.string.image_preview_msgbox_hint);

            messageBox.setOnClickListener(this);
            // Gaining focus is treated like a click, so focus arriving by any route also collapses
            // the emoji panel and hides the strip.
            messageBox.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    messageBox.callOnClick();
                }
            });

            // The back key here usually closes the keyboard, so the strip is restored 250 ms
            // later. This listener runs for both key down and key up, but showInputFrame does
            // nothing when the strip is already visible. Returning false lets the key event carry
            // on as normal.
            messageBox.setOnKeyListener((view, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    new Handler().postDelayed(this::showInputFrame, 250);
                return false;
            });

            emojiButton.setSelected(false);
            emojiButton.setOnClickListener(this);
            // The emoji panel starts collapsed to zero height. toggleEmojiPanel later gives it the
            // keyboard height.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) emojiSubContainer.getLayoutParams();
            rlp.height = 0;
            emojiSubContainer.setLayoutParams(rlp);

            // The emoji picker is added as a child fragment only when the input bar is shown.
            emojiFragment = EmojiconsFragment.newInstance(true);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(emojiconsContainer.getId(), emojiFragment, EMOJI_FRAGMENT_TAG);
            ft.commit();
        } else {
            rootView.findViewById(R.id.inputFrame).setVisibility(View.GONE);
        }
        if (showCompress) {
            rootView.findViewById(R.id.checkbox_frame).setVisibility(View.VISIBLE);
            TextView compressText = rootView.findViewById(R.id.compress_text);
            compressText.setText(R.string.rb_file_uploader_compress_image);
            // Tapping the label toggles the checkbox, so either one changes the flag.
            compressText.setOnClickListener(v -> compressCheckBox.setChecked(!compressCheckBox.isChecked()));
            // Writes the flag to the item at the pager's current position, so each image keeps its
            // own compress choice.
            compressCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> items.get(viewPager.getCurrentItem()).checked = compressCheckBox.isChecked());

        } else {
            rootView.findViewById(R.id.checkbox_frame).setVisibility(View.GONE);
        }

        if (!sendAsOk) {
            sendButton.setImageResource(R.drawable.ic_top_ok);
        }

        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            // The pager and the send button are anchored above the lowest visible bar: the
            // checkbox frame if compression is shown, otherwise the input frame, otherwise the
            // strip. For example, showCompress false and showInput true gives inputFrame.
            int rule = showCompress ? R.id.checkbox_frame : showInput ? R.id.inputFrame : R.id.hsv;
            params.addRule(RelativeLayout.ABOVE, rule);
            viewPager.setLayoutParams(params);

            RelativeLayout.LayoutParams sendParams = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
            int rule2 = showCompress ? R.id.checkbox_frame : showInput ? R.id.inputFrame : R.id.hsv;
            sendParams.addRule(RelativeLayout.ABOVE, rule2);
            sendButton.setLayoutParams(sendParams);
            sendButton.setOnClickListener(this);
        }

        // The strip must be built before scrollToLast. With more than one item, moving the pager
        // to the last page fires onPageSelected, which highlights and scrolls to that page's tile.
        rebuildThumbnails();
        scrollToLast();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view lets onGlobalLayout return early if it is still called after
        // destruction.
        rootView = null;
    }

    @Override
    public void onGlobalLayout() {
        final View rootView = this.rootView;
        if (rootView == null) {
            return;
        }

        if (Clipboard.isKeyboardShown(context, rootView.getRootView())) {
            int sh = getKeyboardHeight();
            if (sh != keyboardHeight) {
                if (sh > 0) {
                    keyboardHeight = sh;
                    AppPreferences.saveDisplayHeight(context, keyboardHeight);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on each start, so the listener is removed on stop only after a send or a
        // confirmed leave in this visit.
        submitted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (submitted)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Replaces the set held by the current item only. The badge is left unchanged;
     * setSelectedCount updates it.
     */
    public void setCurrentTags(HashSet<String> tags) {
        currentItem.tags = tags;
    }

    @Override
    public void onEmojiInput(TextValue emojicon) {
        // Emoji taps are inserted into the message box at its cursor through EmojiconsFragment.
        EmojiconsFragment.input(messageBox, emojicon);
    }

    @Override
    public void onEmojiBackspace(View v) {
        EmojiconsFragment.backspace(messageBox);
    }

    /**
     * Asks the input method to open the keyboard for the message box.
     */
    public void showKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(messageBox, InputMethodManager.SHOW_IMPLICIT);
    }

    // Moves the highlight border to the thumbnail of the current page.
    private void addPlaceholderTile() {

        // Finds the frame highlighted last time by its tag, then removes its second child (the
        // border view) and clears the tag.
        FrameLayout parent = thumbnailLayout.findViewWithTag(StringDecoder.decode(new byte[]{}));
        // Child 0 is the thumbnail image, so a child at index 1 exists only when a border was
        // added to that frame.
        if (parent != null && parent.getChildAt(1) != null) {
            parent.setTag(null);
            parent.removeViewAt(1);
        }


        // The frame at the pager's position gets a border view on top of its image and is tagged
        // for the next call to find. The strip must already have a tile at that index.
        parent = (FrameLayout) thumbnailLayout.getChildAt(viewPager.getCurrentItem());
        View tile = new View(context);
        tile.setBackgroundResource(R.drawable.border_blue3);

        parent.setTag(StringDecoder.decode(new byte[]{}));
        parent.addView(tile);
    }

    /**
     * Re-decodes the current item's file at target 800 into its strip tile, on the calling thread.
     * It uses the pager position to find the tile and currentItem to find the file, so both must
     * refer to the same item.
     */
    private void refreshCurrentImage() {
        FrameLayout parent = (FrameLayout) thumbnailLayout.getChildAt(viewPager.getCurrentItem());
        SquaredImageView targetImage = (SquaredImageView) parent.getChildAt(0);

        Bitmap b = decodeSampled(currentItem.media.uri.getPath(), 800);
        targetImage.setImageBitmap(b);
        targetImage.invalidate();
    }

    /**
     * If the emoji panel is open, its parent is set back to its reset height first. The message
     * box takes focus when nothing else is focused or the focus is not an EditText. The keyboard
     * is closed with the message box's window token, and the window is set to keep the keyboard
     * hidden.
     */
    public void hideKeyboard() {
        if (emojiButton.isSelected())
            setPanelState(FixedHeightRelativeLayout.STATE_RESET_HEIGHT);

        if (getActivity().getCurrentFocus() == null || !(getActivity().getCurrentFocus() instanceof EditText)) {
            messageBox.requestFocus();
        }
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(messageBox.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Adds a 60 dp tile at the end of the strip. When isActual is true, the tile is for item i,
     * and tapping it opens the pager at the tile's own index in the strip. Otherwise it is the add
     * tile, and i is unused. Tile and item indexes match only because the item tiles are added in
     * list order before the add tile.
     */
    private void addThumbnail(boolean isActual, int i) {
        final FrameLayout test = new FrameLayout(context);

        final SquaredImageView thumbnail = new SquaredImageView(context);
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Clipboard.dpToPx(60), Clipboard.dpToPx(60)));
        test.addView(thumbnail);

        if (isActual) {
            test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(thumbnailLayout.indexOfChild(view));
                }
            });
        } else {
            test.setTag(PLACEHOLDER_TAG);
        }

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Clipboard.dpToPx(60), Clipboard.dpToPx(60));
        // The frame's margins space the tiles, and the inner image fills the 60 dp frame.
        params.bottomMargin = Clipboard.dpToPx(6);
        params.topMargin = Clipboard.dpToPx(3);
        params.leftMargin = Clipboard.dpToPx(3);
        test.setLayoutParams(params);
        thumbnailLayout.addView(test);

        // The file is decoded at target 400 on a background thread and shown once decoding
        // finishes. If the result is null, the tile stays blank.
        if (isActual) {
            if (items.get(i).media.uri != null) {
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        Bitmap b = decodeSampled(strings[0], 400);
                        return b;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (bitmap != null) {
                            thumbnail.setImageBitmap(bitmap);
                        }
                    }
                }.execute(new String[]{items.get(i).media.uri.getPath()});
            }
        } else {
            // Calling mutate() gives this drawable its own state, so the gray tint does not change
            // the same icon used elsewhere.
            thumbnail.setImageResource(R.drawable.ic_top_add);
            thumbnail.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            thumbnail.setBackgroundResource(R.drawable.border_grey);
            // Saves the current caption and clears the message box, resets the badge to 0, then
            // opens the multi-image picker with every current file preselected. For an edited item
            // the pre-edit path is sent, so the picker marks the file it originally listed.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swapCaption(true);
                    selectItem(true);
                    ArrayList<String> selectedItems = new ArrayList<>();
                    for (PreviewItem i : items) {

                        if (i.originalUri != null)
                            selectedItems.add(i.originalUri.getPath());
                        else
                            selectedItems.add(i.media.uri.getPath());
                    }
                    Intent intent = new Intent(context.getApplicationContext(), MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", false);
                    intent.putExtra("max_select_count", maxCount);
                    intent.putExtra("select_count_mode", 1);
                    intent.putStringArrayListExtra("default_list", selectedItems);
                    // Request code 308 is handled in onActivityResult below, which rebuilds the
                    // item list from the picker's result.
                    getActivity().startActivityForResult(intent, 308);
                }
            });
            thumbnail.setTag(PLACEHOLDER_TAG);
        }

    }

    /**
     * Crop (request 400) and draw (request 99) receive the current item's uri as an ImageRequest,
     * and delete works on the current page. Every item id returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item_crop:
                Intent i2 = new Intent(this.context, ImageCropActivity.class);
                i2.putExtra(ImageCropActivity.EXTRA_INPUT_ITEM, new ImageRequest(App.getInstance().loadCredential(), currentItem.media.uri.toString(), 0));
                this.getActivity().startActivityForResult(i2, 400);
                break;
            case R.id.menu_item_draw:
                Intent i = new Intent(this.context, ImageCanvasActivity.class);
                i.putExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE, new ImageRequest(App.getInstance().loadCredential(), currentItem.media.uri.toString(), 0));
                this.getActivity().startActivityForResult(i, 99);
                break;
            case R.id.menu_item_delete:
                deleteCurrentItem();
                break;
        }
        return true;
    }

    /**
     * When only one item remains, deleting means leaving, so the list never becomes empty here.
     * Otherwise the tile is removed before the item so the strip and the list stay aligned. Both
     * the pre-edit and the current files are deleted, then the pager, highlight, caption and badge
     * are refreshed.
     */
    private void deleteCurrentItem() {
        // Marks the list as changed, so the next onPageSelected does not save the caption to the
        // now-stale currentIndex.
        changed = true;
        if ((items.size() - 1) == 0) {
            confirmLeave();
        } else {
            thumbnailLayout.removeViewAt(currentIndex);
            // Restores the add tile when it was absent. For example, with maxCount 12 and 12 items
            // there was none; after a delete leaves 11, one is appended.
            if (thumbnailLayout.findViewWithTag(PLACEHOLDER_TAG) == null)
                addThumbnail(false, -1);

            PreviewItem s = items.get(currentIndex);
            FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), s.originalUri));
            FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), s.media.uri));
            items.remove(currentIndex);
            pagerAdapter.notifyDataSetChanged();
            addPlaceholderTile();

            swapCaption(false);
            selectItem(false);
        }
    }

    /**
     * Back first closes an open emoji panel and brings the strip back. Only with the panel closed
     * does it ask to leave.
     */
    public void handleBack() {
        if (emojiFragment != null && emojiButton.isSelected()) {
            showInputFrame();
            hideEmojiPanel();
        } else {
            confirmLeave();
        }
    }

    /**
     * Nothing happens if the dialog is declined. On confirmation the keyboard is hidden, each
     * item's current and pre-edit files are deleted, the listener's onCancel runs, and submitted
     * is set.
     */
    private void confirmLeave() {
        String title = App.getInstance().getResourceString(R.string.image_preview_popup_leave_title);
        String message = App.getInstance().getResourceString(R.string.image_preview_popup_leave_message);
        ConfirmDialog.showConfirmDialog(context, title, message, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                hideKeyboard();
                for (PreviewItem s : items) {
                    FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), s.originalUri));
                    FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), s.media.uri));
                }
                if (listener != null)
                    listener.onCancel();
                submitted = true;
            }
        });
    }

    /**
     * Computes the keyboard height as the root height minus the status bar (counted only when the
     * visible frame starts below the top), the navigation bar and the visible frame's height. For
     * example, root 2000, top 60 with a 60 status bar, a 120 nav bar and a visible bottom of 1100
     * give 2000 − 60 − 120 − 1040 = 780.
     */
    public int getKeyboardHeight() {
        View rootView = this.rootView.getRootView();
        if (rootView == null)
            return -1;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        return rootView.getHeight() - (r.top != 0 ? Clipboard.getStatusBarHeight(context) : 0)
                - Clipboard.getNavigationBarHeight(rootView) - (r.bottom - r.top);
    }

    /**
     * Collapses the emoji panel to zero height and deselects the emoji button. requestLayout makes
     * the new height take effect.
     */
    public void hideEmojiPanel() {
        emojiButton.setSelected(false);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) emojiSubContainer.getLayoutParams();
        rlp.height = 0;
        emojiSubContainer.setLayoutParams(rlp);
        emojiSubContainer.requestLayout();
    }

    /**
     * Shows the strip again and places the input bar back on top of it.
     */
    private void showInputFrame() {
        if (thumbnailScroll.getVisibility() == View.GONE) {
            thumbnailScroll.setVisibility(View.VISIBLE);
            RelativeLayout inputFrame = rootView.findViewById(R.id.inputFrame);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputFrame.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.hsv);
            inputFrame.setLayoutParams(params);
        }
    }

    /**
     * Hides the strip and places the input bar directly above the emoji container, so the bar sits
     * right over the keyboard or the emoji panel.
     */
    private void hideInputFrame() {
        if (thumbnailScroll.getVisibility() == View.VISIBLE) {
            thumbnailScroll.setVisibility(View.GONE);
            RelativeLayout inputFrame = rootView.findViewById(R.id.inputFrame);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputFrame.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.emoji_sub_container);
            inputFrame.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A draw result. On the first edit, the current uri is kept as originalUri. On later edits
        // the previous intermediate file is deleted instead, so only the original and the newest
        // file remain. For example, A edited gives original A and uri B; editing again deletes B
        // and gives uri C with original still A.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                BaseRequest br = (BaseRequest) data.getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE);
                if (currentItem.originalUri == null)
                    currentItem.originalUri = currentItem.media.uri;
                else
                    FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), currentItem.media.uri));
                // The new uri is built from the cache path of the returned request, and size,
                // display name, MIME type and digest are then read again from that file.
                currentItem.media.uri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(br));
                currentItem.media.size = FileUtils.getFileSize(getActivity(), currentItem.media.uri);
                currentItem.media.path = FileUtils.getDisplayName(getActivity(), currentItem.media.uri);
                currentItem.media.mimeType = FileUtils.getMimeType(getActivity(), currentItem.media.uri);
                currentItem.media.fileName = FileUtils.getFileDigest(getActivity(), currentItem.media.uri);
                pagerAdapter.notifyDataSetChanged();


                refreshCurrentImage();
                setResetEnabled(true);
            }
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                BaseRequest br = (BaseRequest) data.getSerializableExtra(ImageCropActivity.EXTRA_RESULT_ITEM);

                if (currentItem.originalUri == null)
                    currentItem.originalUri = currentItem.media.uri;
                else
                    FileUtils.deleteCredentialFileSanitized(App.getInstance().loadCredential(), FileUtils.getDisplayName(getActivity(), currentItem.media.uri));
                currentItem.media.uri = Uri.parse(StringDecoder.decode(new byte[]{}) + CacheFiles.getPath(br));
                currentItem.media.size = FileUtils.getFileSize(getActivity(), currentItem.media.uri);
                currentItem.media.path = FileUtils.getDisplayName(getActivity(), currentItem.media.uri);
                currentItem.media.mimeType = FileUtils.getMimeType(getActivity(), currentItem.media.uri);
                currentItem.media.fileName = FileUtils.getFileDigest(getActivity(), currentItem.media.uri);
                pagerAdapter.notifyDataSetChanged();


                refreshCurrentImage();
                setResetEnabled(true);
            }
        } else if (requestCode == 308) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> newSelectedPaths = data.getStringArrayListExtra("select_result");
                List<PreviewItem> newItems = new ArrayList<>();
                for (int sp = 0; sp < newSelectedPaths.size(); sp++) {
                    boolean rev = false;
                    for (int i = 0; i < items.size(); i++) {
                        // Calls PreviewItem.equals with a String, which this class overrides to
                        // match either the current or the pre-edit path. Reversing the call, with
                        // the String on the left, would never match.
                        if (items.get(i).equals(newSelectedPaths.get(sp))) {
                            newItems.add(items.get(i));
                            rev = true;
                            break;
                        }
                    }
                    if (!rev) {
                        AttachmentPicker.Attachment media = new AttachmentPicker.Attachment();
                        media.uri = Uri.parse(StringDecoder.decode(new byte[]{}) + newSelectedPaths.get(sp));

                        media.size = FileUtils.getFileSize(getActivity(), media.uri);
                        media.path = FileUtils.getDisplayName(getActivity(), media.uri);
                        media.mimeType = FileUtils.getMimeType(getActivity(), media.uri);
                        media.fileName = FileUtils.getFileDigest(getActivity(), media.uri);
                        // New items get type code "0", and their metadata is read from the file as
                        // in the edit results.
                        media.typeCode = "0";
                        newItems.add(new PreviewItem(media));
                    }
                }
                // The list object is replaced, and the adapter reads the new one through
                // items.size() and items.get.
                items = newItems;


                // The next page change then skips saving a caption to the stale currentIndex. The
                // strip is rebuilt and the preview moves to the last item.
                changed = true;
                pagerAdapter.notifyDataSetChanged();
                rebuildThumbnails();
                scrollToLast();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same menu is also inflated into the fragment's own toolbar in onCreateView.
        inflater.inflate(R.menu.menu_multiple_photo_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // One handler serves the message box, emoji, tag and send buttons, dispatched by view id.
        switch (view.getId()) {
            case R.id.msgBox:
                onMessageBoxClick();
                break;
            case R.id.emoji_button:
                toggleEmojiPanel();
                break;
            case R.id.tag_button:
                onTagButtonClick();
                break;
            case R.id.send_button:
                submit();
                break;
        }
    }

    /**
     * Opening the panel hides the strip, sizes the panel to the last keyboard height and then
     * closes the keyboard, so the panel takes the keyboard's place. Closing the panel sets its
     * parent to adjust its height, collapses the panel and opens the keyboard.
     */
    private void toggleEmojiPanel() {
        boolean show = !emojiButton.isSelected();
        emojiButton.setSelected(show);
        if (show) {
            hideInputFrame();
            ViewGroup.LayoutParams params = emojiSubContainer.getLayoutParams();
            params.height = keyboardHeight;
            emojiSubContainer.setLayoutParams(params);
            hideKeyboard();
        } else {
            setPanelState(FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
            hideEmojiPanel();
            showKeyboard();
        }
    }

    /**
     * Tapping the message box while the emoji panel is open sets the parent to adjust its height
     * before collapsing the panel, so the keyboard takes its place. The strip is hidden either
     * way.
     */
    private void onMessageBoxClick() {
        if (emojiButton.isSelected())
            setPanelState(FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
        hideInputFrame();
        hideEmojiPanel();
    }

    /**
     * Does nothing when there is no listener. The box text is saved as the current item's caption,
     * and the same replaceAll is applied to every caption.
     */
    private void submit() {
        if (listener != null) {
            currentItem.caption = messageBox.getText().toString();
            for (PreviewItem pi : items) {
                pi.caption = pi.caption.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            }

            boolean teSent = false;
            if (getActivity() instanceof ChatroomInnerActivity) {
                // Within the chat screen, confirmation is required when tags are not skipped, the
                // tag reminder is on, some item has no tags and the user is not a guest. Using &
                // rather than && means all four operands are evaluated.
                teSent = (!((ChatroomInnerActivity) getActivity()).chatroomPresenter.isTagSkipped())
                        & ((ChatroomInnerActivity) getActivity()).chatroomPresenter.settings.isTagReminderEnabled()
                        & hasEmptyTags()
                        & (!App.getInstance().loadCredential().guest);
                // Ask for confirmation before sending images without tags
                if (teSent) {
                    // After confirmation, submitted is set and the list is sent. If the dialog is
                    // declined, nothing is sent.
                    ConfirmDialogUtils.show(getContext(), () -> {
                        submitted = true;
                        if (listener != null)
                            listener.onSend(items);
                    });
                }
            }

            // Outside the chat screen, or when no confirmation is needed, the list is sent at
            // once.
            if (!teSent) {
                if (listener != null)
                    listener.onSend(items);
                submitted = true;
            }
        }
    }

    /**
     * Returns true as soon as any item has an empty tag set. An empty list gives false.
     */
    public boolean hasEmptyTags() {
        for (PreviewItem pi : items) {
            if (pi.tags.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Passes the current item's own tag set to the listener for editing.
     */
    private void onTagButtonClick() {
        if (listener != null)
            listener.onTagsEdited(currentItem.tags);
    }

    /**
     * Saves the box text to the item at currentIndex, the page being left. reset then clears the
     * box (before the picker opens); otherwise the box is filled with the caption of the pager's
     * current page. currentIndex must be a valid index.
     */
    private void swapCaption(boolean reset) {

        items.get(this.currentIndex).caption = messageBox.getText().toString();

        if (reset) {
            messageBox.setText(StringDecoder.decode(new byte[]{}));
        } else {
            messageBox.setText(items.get(viewPager.getCurrentItem()).caption);
        }
    }

    /**
     * Makes currentItem follow the pager's position. With clearAll the badge shows 0, but the
     * item's tags are left unchanged.
     */
    private void selectItem(boolean clearAll) {
        currentItem = items.get(viewPager.getCurrentItem());
        if (clearAll) {
            setSelectedCount(0);
        } else {
            setSelectedCount(currentItem.tags.size());
        }
    }

    /**
     * Rebuilds the strip from scratch: one tile per item in list order, then the add tile if there
     * is room, then the highlight. For example, with maxCount 12 and 12 items no add tile is
     * added.
     */
    private void rebuildThumbnails() {
        if (thumbnailLayout.getChildCount() != 0) {
            thumbnailLayout.removeAllViews();
        }

        for (int i = 0; i < items.size(); i++) {
            addThumbnail(true, i);
        }

        if (items.size() < maxCount)
            addThumbnail(false, -1);
        addPlaceholderTile();
    }

    /**
     * The null check covers calls made before onCreateView assigns the button. Half alpha marks
     * the button as disabled.
     */
    private void setResetEnabled(boolean enabled) {
        if (resetButton != null) {
            if (enabled) {
                resetButton.setAlpha(1f);
                resetButton.setEnabled(true);
            } else {
                resetButton.setAlpha(0.5f);
                resetButton.setEnabled(false);
            }
        }
    }

    /**
     * The strip's scroll to its right end is posted 10 ms later, so it runs after the newly added
     * tiles have been laid out and the strip knows its width.
     */
    private void scrollToLast() {
        currentIndex = items.size() - 1;
        viewPager.setCurrentItem(currentIndex);
        thumbnailScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnailScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 10);
    }

    /**
     * Scrolls so the selected tile has up to two and a half tile widths showing to its left. One
     * width is added for each of up to two tiles before it, and half a width when a third exists.
     * For index 5 with 180-pixel tiles, this gives x = tileX − 2.5 × 180 = tileX − 450. For index
     * 1, it gives tileX − 180.
     */
    private void scrollThumbnailsTo(int index) {
        int rightItems = 2;
        float f = 0;
        for (int delta = 1; delta <= rightItems; delta++) {
            if (index - delta >= 0) {
                f += 1f;
            }
        }

        if (index - (rightItems + 1) >= 0) {
            f += 0.5;
        }

        // The width comes from the first tile and excludes margins, so the offset is measured in
        // tile widths only.
        int size = thumbnailLayout.getChildAt(0).getWidth();
        int x = Math.round(thumbnailLayout.getChildAt(index).getX() - f * size);
        thumbnailScroll.scrollTo(x, 0);
    }

    /**
     * Walks up from the root view through its parents to the first FixedHeightRelativeLayout and
     * sets its transition state. If no such ancestor exists, the call has no effect.
     */
    private void setPanelState(int state) {
        ViewParent v = (ViewParent) rootView;
        while (v instanceof View) {
            if (v instanceof FixedHeightRelativeLayout) {
                ((FixedHeightRelativeLayout) v).setTransitionState(state);
                break;
            }
            v = v.getParent();
        }
    }


    /**
     * onSend receives the fragment's own item list, onTagsEdited receives the current item's tag
     * set, and onCancel follows a confirmed leave.
     */
    public interface SelectionListener {
        void onSend(List<PreviewItem> items);

        void onTagsEdited(HashSet<String> oldTags);

        void onCancel();
    }

    /**
     * One previewed image. originalUri stays null until the first crop or draw. checked is the
     * per-image compress flag and starts true.
     */
    public static class PreviewItem {
        public AttachmentPicker.Attachment media;
        public String caption;
        public HashSet<String> tags;
        public Uri originalUri;
        public boolean checked;

        /**
         * Starts with an empty attachment and an empty tag set.
         */
        public PreviewItem() {
            media = new AttachmentPicker.Attachment();
            caption = StringDecoder.decode(new byte[]{});
            tags = new HashSet<>();
            originalUri = null;
            checked = true;
        }

        public PreviewItem(AttachmentPicker.Attachment media) {
            this.media = media;
            caption = StringDecoder.decode(new byte[]{});
            tags = new HashSet<>();
            originalUri = null;
            checked = true;
        }


        /**
         * Compared with a String path, this matches the current file's path or, after an edit, the
         * pre-edit path. That lets a picker result naming either file find the item. Any other
         * argument falls back to Object.equals.
         */
        @Override
        public boolean equals(Object a) {
            if (a instanceof String) {
                if (originalUri != null)
                    return (this.media.uri.getPath().equals(a) || this.originalUri.getPath().equals(a));
                else
                    return this.media.uri.getPath().equals(a);

            }

            return super.equals(a);
        }

        /**
         * Combines the media, caption and tags hashes with the usual 31 multiplier, treating null
         * fields as 0.
         */
        @Override
        public int hashCode() {
            int result = 0;
            result = 31 * result + (media != null ? media.hashCode() : 0);
            result = 31 * result + (caption != null ? caption.hashCode() : 0);
            result = 31 * result + (tags != null ? tags.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds the zoomable image and the loading spinner of one pager page.
     */
    public class PhotoHolder {
        public PhotoView photoView;
        public ProgressBar progressBar;

        public PhotoHolder(View v) {
            photoView = v.findViewById(R.id.photo_view);
            progressBar = v.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Pages are built from the fragment's items list, and notifyDataSetChanged is called after
     * each change to it.
     */
    public class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comp_pageritem_photo_view, null);

            PhotoHolder holder = new PhotoHolder(view);
            pagerAdapter.loadImage(holder, position);
            view.setTag(position);
            collection.addView(view);
            return view;
        }

        /**
         * Zoom stays off and the spinner stays visible until the load succeeds. On error, both
         * remain as they are. The image is requested at size 1000 with an empty placeholder.
         */
        private void loadImage(final PhotoHolder holder, int pos) {
            holder.photoView.setZoomable(false);
            holder.progressBar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).displayResource(
                    new ImageRequest(App.getInstance().loadCredential(), items.get(pos).media.uri.toString(), 1000),
                    holder.photoView,
                    R.drawable.empty,
                    new ImageLoader.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setZoomable(true);
                        }

                        @Override
                        public void onError() {
                        }
                    },
                    true
            );
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            View view = (View) arg2;

            PhotoView fiv = view.findViewById(R.id.photo_view);
            if (fiv != null) {
                fiv.setImageBitmap(null);
            }

            arg0.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            int index = items.contains((View) object) ? items.indexOf((View) object) : -2;
            return index;
        }
    }
}
