/*
 * Shows one or more images in a swipeable pager with a toolbar and a caption panel that can be
 * expanded and collapsed, and lets the user save, draw on, forward, bookmark or add a to-do for
 * the current image. newInstance copies settings from a Bundle into fields, onCreate loads saved
 * download states and registers a local broadcast receiver, and onCreateView builds the pager and
 * picks a menu based on mode. In modes 2 and 3 each page is the CRMessage at that index in
 * messages, and the header, menu and download icon follow the selected page; other modes load the
 * mainMedia/secondaryMedia pair. Downloads of isTypeEight attachments go through
 * RBFileDownloadService, whose broadcasts update downloadStates and can finish an export that was
 * waiting on them. TouchDragHandler resizes the caption ScrollView by drag, fling or quick tap,
 * and its collapsed height feeds the layout listener that shows or hides the drag indicator.
 */
package unnamed;

import androidx.core.view.VelocityTrackerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.SequenceMap;
import com.rentavel.dragonce.library.ui.HotFixViewPager;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCanvasActivity;
import com.rentavel.dragonce.ui.view.activity.MediaFolderActivity;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fragment is its own toolbar click listener: every menu setup method registers it, so
 * onMenuItemClick receives items from all three menus.
 */
public class PhotoViewerFragment extends BaseFragment2 implements Toolbar.OnMenuItemClickListener {

    /**
     * Appended to RBFileDownloadService.tag to form the broadcast action, both in the service
     * intent and in the receiver's filter, so the two always match.
     */
    public static final String TAG = PhotoViewerFragment.class.getSimpleName();
    public static final String LOOKUP_KEY = StringDecoder.decode(new byte[]{});

    static {
        StringDecoder.decode(new byte[]{});
    }

    public View rootView;
    public BaseActivity activity;
    public Toolbar toolbar;
    public HotFixViewPager pager;
    /**
     * Holds the pages in modes 2 and 3. Most readers cast it to CRMessageList, so it must be that
     * subtype there; loadMoreMessages checks the type with instanceof first.
     */
    public SequenceMap messages;

    /**
     * Index into messages of the page on screen. onPageSelected keeps it current in modes 2 and 3,
     * and the menu actions read it.
     */
    public int currentPosition;
    /**
     * When false, the adapter reports exactly one page whatever messages holds.
     */
    public boolean multiPage;
    public String folderName;
    public Credential credential;
    /**
     * Selects the page content, the menu and the caption handling. The code branches on 1, 2, 3, 6
     * and 7; any other value gets the discussion menu and the single media pair.
     */
    public int mode;
    public PhotoViewerListener listener;
    /**
     * Hides forward, bookmark and to-do. Combined with sharing being disabled, the whole menu is
     * cleared.
     */
    public boolean readOnly;
    public boolean useFullMenu;
    public int screenHeight;
    public ImageLoader imageLoader;
    /**
     * Flipped by each tap on a photo whose loading has finished; it drives the visibility of the
     * toolbar and the caption panel.
     */
    public boolean controlsHidden;
    public PhotoPagerAdapter pagerAdapter;
    public LinearLayout msgViewWrapper;
    public EmojiconTextView msgView;
    public EmojiconTextView measureView;
    public ScrollView scrollMsgView;
    /**
     * Makes sure the drag indicator's shake animation runs only on this instance's first onStart.
     */
    public boolean animated;
    public View msgViewTransition;
    public ImageView dragIndicator;
    /**
     * Set true by initDragState when a touch starts on a collapsed panel, and false by
     * resetTextLayout. While it is true, the layout listener refreshes the indicator only when the
     * height equals the collapsed height and differs from the full text height.
     */
    public boolean expanded = false;
    /**
     * Outside modes 2 and 3 the adapter loads mainMedia first and then secondaryMedia into the
     * same view. secondaryMedia is also what gets saved in modes 1 and 6 and sent to the canvas in
     * mode 6.
     */
    public BaseRequest mainMedia;
    public BaseRequest secondaryMedia;
    public String caption;
    /**
     * Caption text shown in mode 6; null or empty hides the panel and the indicator.
     */
    public String captionText;
    public boolean downloading;
    /**
     * loadingMore allows only one fetch at a time. canLoadMore takes the isEnabled flag from each
     * response and stops further fetches once it is false.
     */
    public boolean loadingMore = false;
    public boolean canLoadMore = true;

    /**
     * Maps attachment fid to a download state. It is filled from DownloadStateManager, set to 1
     * when the service starts and to 0 when opening the local file fails, and overwritten by every
     * broadcast. The adapter treats a missing key as 0.
     */
    public HashMap<String, Integer> downloadStates;


    /**
     * One handler is shared by msgView and msgViewTransition. The layout listener casts it back to
     * read the collapsed height, so it must stay a TouchDragHandler.
     */
    public View.OnTouchListener touchListener = new TouchDragHandler();

    /**
     * Copies the Bundle values straight into fields of the new instance. context must be a
     * BaseActivity or the cast fails. Missing ints and booleans default to 0 and false, and
     * listener is stored as given.
     */
    public static PhotoViewerFragment newInstance(Context context, Bundle args, PhotoViewerListener listener) {
        PhotoViewerFragment instance = new PhotoViewerFragment();
        instance.credential = App.getInstance().loadCredential();
        instance.activity = (BaseActivity) context;
        instance.mode= args.getInt(StringDecoder.decode(new byte[]{}), 0);
        instance.readOnly = args.getBoolean(StringDecoder.decode(new byte[]{}), false);
        instance.useFullMenu = args.getBoolean(StringDecoder.decode(new byte[]{}), false);
        instance.mainMedia = (BaseRequest) args.getSerializable(StringDecoder.decode(new byte[]{}));
        instance.secondaryMedia = (BaseRequest) args.getSerializable(StringDecoder.decode(new byte[]{}));
        args.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        args.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        instance.caption = args.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        instance.captionText = args.getString(StringDecoder.decode(new byte[]{}));
        instance.folderName = args.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        instance.multiPage = args.getBoolean(StringDecoder.decode(new byte[]{}), false);
        instance.currentPosition = args.getInt(StringDecoder.decode(new byte[]{}), 0);
        instance.messages= (SequenceMap) args.getSerializable(StringDecoder.decode(new byte[]{}));
        instance.listener = listener;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initState runs first so that downloadStates exists before the receiver can write into
        // it. Registering here pairs with unregistering in onDestroy.
        initState();
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance(activity);
        pagerAdapter = new PhotoPagerAdapter();
        rootView = inflater.inflate(R.layout.fragment_photo_viewer, container, false);

        toolbar = setupToolbar(rootView,
                R.id.photo_toolbar,
                R.color.custom_toolbar_overlay);

        msgView = (EmojiconTextView) rootView.findViewById(R.id.msgView);
        scrollMsgView = (ScrollView) rootView.findViewById(R.id.scrollMsgView);
        msgViewWrapper = (LinearLayout) rootView.findViewById(R.id.msgViewWrapper);
        msgViewTransition = rootView.findViewById(R.id.msgViewTransition);
        dragIndicator = (ImageView) rootView.findViewById(R.id.msgViewDragIndicator);
        measureView = (EmojiconTextView) rootView.findViewById(R.id.measure_max_height);
        // The 3-line cap matches the collapsed line count that resetTextLayout and the drag
        // handler restore.
        msgView.setMaxLines(3);
        msgView.setOnTouchListener(touchListener);

        msgView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final float collapsedHeight = ((TouchDragHandler) touchListener).getCollapsedHeight();
                final int fullHeight = measureView.getBottom() - measureView.getTop();
                int currentHeight = bottom - top;
                // A height of 0 means nothing is laid out yet. While expanded, only a return to
                // the collapsed height (and not the full height) triggers the check.
                boolean update = (currentHeight != 0) && !(expanded && ((currentHeight != collapsedHeight) || currentHeight == fullHeight));
                if (update) {
                    int lastVisibleLineIndex = msgView.getLayout().getLineCount() < 3 ? msgView.getLayout().getLineCount() - 1 : 2;
                    if (msgView.getLayout().getEllipsisCount(lastVisibleLineIndex) == 0) {
                        dragIndicator.setVisibility(View.GONE);
                        dragIndicator.clearAnimation();
                    } else {
                        dragIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Stays disabled until the panel is expanded with text taller than fullHeightLimit, so a
        // collapsed caption never scrolls.
        scrollMsgView.setEnabled(false);
        msgViewTransition.setOnTouchListener(touchListener);
        pager = (HotFixViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

            }

            // Updates the video-related menu items for any mode. In modes 2 and 3 it also records
            // the position, applies per-message menu visibility, refreshes the header and
            // collapses the caption.
            @Override
            public void onPageSelected(int position) {
                CRMessage message = (CRMessage) messages.getByIndex(position);
                boolean isVideo = message.isTypeEight();
                updateMenuForVideo(isVideo);

                switch (mode) {
                    case 3:
                        currentPosition = position;
                        updateMenuVisibility((CRMessage) messages.getByIndex(position));

                        // Starts a fetch when the selected page is among the last six. With 20
                        // messages, 20 - 1 - 5 = 14, so positions 14 to 19 trigger it.
                        if (position >= (messages.size() - 1) - 5 && canLoadMore) {
                            loadMoreMessages();
                        }

                        updateHeader(position);
                        // Each newly selected page starts with the caption collapsed to 3 lines.
                        resetTextLayout();
                        break;

                    case 2:
                        currentPosition = position;
                        updateMenuVisibility((CRMessage) messages.getByIndex(position));
                        updateHeader(position);
                        resetTextLayout();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, the neighbouring pages are found by the Integer tag set in
                // instantiateItem and reset to scale 1, so swiping back shows them unzoomed.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    View v = pager.findViewWithTag(pager.getCurrentItem() - 1);
                    if (v != null) {
                        PhotoView imageView = (PhotoView) v.findViewById(R.id.photo_view);
                        if (imageView != null) {
                            imageView.setScale(1.0F);
                        }
                    }

                    View v2 = (View) pager.findViewWithTag(pager.getCurrentItem() + 1);
                    if (v2 != null) {
                        PhotoView imageView2 = (PhotoView) v2.findViewById(R.id.photo_view);
                        if (imageView2 != null) {
                            imageView2.setScale(1.0F);
                        }
                    }
                }
            }
        });

        // Initial content and menu, chosen by mode.
        switch (mode) {
            case 3:
            case 2:
                pager.setCurrentItem(currentPosition);
                CRMessage m = (CRMessage) messages.getByIndex(currentPosition);
                String title = m.isSentByMe() ? credential.uname : m.uname;
                String subtitle = DateFormatter.format(m.sendTimeSec, true);
                // useFullMenu chooses the discussion menu over the plain photo viewer menu.
                if (!useFullMenu) {
                    setupPhotoViewerMenu();
                } else {
                    setupDiscussionMenu();
                }
                // Must come after the menu is inflated, because it looks up items in that menu.
                updateMenuForVideo(m.isTypeEight());
                updateHeader(currentPosition);
                break;

            case 6:
                setupDiscussionMenu();
                if (captionText == null || captionText.isEmpty()) {
                    msgViewWrapper.setVisibility(View.GONE);
                    dragIndicator.setVisibility(View.GONE);
                } else {
                    measureView.setText(captionText);
                    msgView.setText(captionText);
                    // The panel and the indicator copy the toolbar's visibility, so controls
                    // already hidden by a tap stay hidden.
                    msgViewWrapper.setVisibility(toolbar.getVisibility());
                    dragIndicator.setVisibility(toolbar.getVisibility());
                    dragIndicator.setRotation(0);
                }
                break;

            case 7:
                // The profile picture mode never shows a caption; the tap listener also keeps the
                // panel hidden in mode 7.
                setupProfilePictureMenu();
                msgViewWrapper.setVisibility(View.GONE);
                break;

            default:
                setupDiscussionMenu();
                break;
        }

        return rootView;
    }

    /**
     * Puts the message text into msgView (line-capped) and into measureView, whose unclamped
     * height the drag handler uses as the full text height. The title is the user's own name for
     * messages they sent and otherwise the message's uname; the subtitle is the formatted send
     * time. Null or empty text hides the panel and the indicator.
     */
    public final void updateHeader(int position) {
        CRMessage message = ((CRMessageList) messages).getByIndex(position);
        String text = message.getText();
        boolean update = (text != null) && !text.isEmpty();
        if (update) {
            measureView.setText(text);
            msgView.setText(text);
            msgViewWrapper.setVisibility(toolbar.getVisibility());
            dragIndicator.setVisibility(toolbar.getVisibility());
            dragIndicator.setRotation(0);
        } else {
            msgViewWrapper.setVisibility(View.GONE);
            dragIndicator.setVisibility(View.GONE);
        }
        String title = message.isSentByMe() ? credential.uname : message.uname;
        String subtitle = DateFormatter.format(message.sendTimeSec, true);
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
    }

    /**
     * screenHeight later caps the expanded caption. Download states are loaded per account sub and
     * folderName, so both must already be set by newInstance.
     */
    public final void initState() {
        controlsHidden = false;
        screenHeight = Clipboard.getScreenSize(activity).y;
        animated = false;
        downloadStates = DownloadStateManager.getInstance().loadStates(credential.sub, folderName);
    }

    /**
     * Puts the panel back to its collapsed state. Clearing expanded makes the next touch
     * re-measure through initDragState, and WRAP_CONTENT lets the ScrollView shrink to fit 3 lines
     * again.
     */
    public void resetTextLayout() {
        expanded = false;
        msgView.setMaxLines(3);
        msgView.requestLayout();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollMsgView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        scrollMsgView.setLayoutParams(layoutParams);
        scrollMsgView.requestLayout();
        measureView.requestLayout();
        msgViewWrapper.requestLayout();
    }

    /**
     * readOnly hides forward, bookmark and to-do; disabled sharing hides save; both together clear
     * the menu. In modes 2 and 3 the per-message step runs last and sets forward, bookmark and
     * to-do visibility from the message alone.
     */
    public final void setupPhotoViewerMenu() {
        toolbar.inflateMenu(R.menu.menu_photo_viewer);
        Menu menu = toolbar.getMenu();
        if (readOnly) {
            menu.findItem(R.id.image_viewer_menu_forward).setVisible(false);
            menu.findItem(R.id.image_viewer_menu_bookmark).setVisible(false);
            menu.findItem(R.id.image_viewer_menu_todo).setVisible(false);
        }
        if (App.getInstance().isSharingDisabled()) {
            menu.findItem(R.id.image_viewer_menu_save).setVisible(false);
        }
        if (readOnly && App.getInstance().isSharingDisabled()) {
            menu.clear();
        }
        toolbar.setOnMenuItemClickListener(this);
        if (2 == mode || 3 == mode) {
            updateMenuVisibility((CRMessage) messages.getByIndex(currentPosition));
        }
    }

    /**
     * Applies the same readOnly and sharing rules as setupPhotoViewerMenu, but to the discussion
     * menu resource.
     */
    public final void setupDiscussionMenu() {
        toolbar.inflateMenu(R.menu.menu_discussion_photo_viewer);
        Menu menu = toolbar.getMenu();
        if (readOnly) {
            menu.findItem(R.id.image_viewer_menu_forward).setVisible(false);
            menu.findItem(R.id.image_viewer_menu_bookmark).setVisible(false);
            menu.findItem(R.id.image_viewer_menu_todo).setVisible(false);
        }
        if (App.getInstance().isSharingDisabled()) {
            menu.findItem(R.id.image_viewer_menu_save).setVisible(false);

        }
        if (readOnly && App.getInstance().isSharingDisabled()) {
            menu.clear();
        }
        toolbar.setOnMenuItemClickListener(this);
        if (2 == mode || 3 == mode) {
            updateMenuVisibility((CRMessage) messages.getByIndex(currentPosition));
        }
    }

    /**
     * Inflates the profile picture menu and routes its clicks here; no items are adjusted.
     */
    public final void setupProfilePictureMenu() {
        toolbar.inflateMenu(R.menu.menu_profile_picture_photo_viewer);
        toolbar.getMenu();
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * The null checks cover menus that lack these items, for example after menu.clear().
     */
    public final void updateMenuVisibility(final CRMessage message) {
        Menu menu = toolbar.getMenu();

        MenuItem forward = menu.findItem(R.id.image_viewer_menu_forward);
        if (forward != null) {
            forward.setVisible(!message.isHidden());
        }

        MenuItem bookmark = menu.findItem(R.id.image_viewer_menu_bookmark);
        if (bookmark != null) {
            bookmark.setVisible(!message.isHidden());
        }

        MenuItem todo = menu.findItem(R.id.image_viewer_menu_todo);
        if (todo != null) {
            todo.setVisible(!message.isHidden());
        }
    }

    /**
     * Hides draw and switches the save title for video. The null checks let it run against any of
     * the inflated menus.
     */
    public final void updateMenuForVideo(boolean isVideo) {
        MenuItem draw = toolbar.getMenu().findItem(R.id.menu_item_draw);
        if (draw != null) {
            draw.setVisible(!isVideo);
        }

        MenuItem save = toolbar.getMenu().findItem(R.id.image_viewer_menu_save);
        if (save != null) {
            save.setTitle(isVideo ? R.string.image_viewer_menu_save_video : R.string.image_viewer_menu_save);
        }
    }

    /**
     * Save and draw first request WRITE_EXTERNAL_STORAGE, and their work runs in the callback only
     * when permission is granted. Forward, bookmark and to-do hand the current message to
     * listener, which must be non-null here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.image_viewer_menu_save: {
                Callback<Boolean> callback = (granted) -> {
                    if (granted) {
                        switch (mode) {
                            case 3:
                            case 2: {
                                // isTypeTwo messages are saved from cache by downloadMessage.
                                // isTypeEight attachments are exported at once when their state is
                                // 2. Otherwise the page view is tagged and the download dialog is
                                // offered; the receiver exports when the download finishes.
                                CRMessage message = ((CRMessageList) messages).getByIndex(currentPosition);

                                if (message != null) {
                                    if (message.isTypeTwo()) {
                                        downloadMessage(message);
                                    } else if (message.isTypeEight()) {
                                        Integer state = downloadStates.get(message.attachmentFid);
                                        if (state != null && state == 2) {
                                            exportMessageFile(message);
                                        } else {
                                            // The receiver checks this tag when a state-2
                                            // broadcast arrives, exports the file, then clears the
                                            // tag so the export happens only once.
                                            if (pager.findViewWithTag(currentPosition) != null) {
                                                pager.findViewWithTag(this.currentPosition).setTag(R.string.media_folder_download, true);
                                            }
                                            createDownloadDialog(message, (dialog, which) -> {
                                                startDownloadService(message);
                                            }).show();
                                        }
                                    }
                                }
                                break;
                            }

                            case 1:
                            case 6: {
                                // Modes 1 and 6 save secondaryMedia on a new background thread;
                                // onDownloadComplete is the finish callback.
                                new Thread(new ImageSaveTask(activity,
                                        secondaryMedia,
                                        caption,
                                        this::onDownloadComplete)).start();
                                break;
                            }
                        }

                    }
                };
                PermissionHelper.checkPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return true;
            }

            case R.id.menu_item_draw: {
                Callback<Boolean> callback = (granted) -> {
                    if (granted) {
                        switch (mode) {
                            case 3:
                            case 2:
                                CRMessage message = ((CRMessageList) messages).getByIndex(currentPosition);
                                if (message != null) {
                                    // Drawing opens only once the current page's progress bar is
                                    // gone, which loadItem does after the final image loads.
                                    // Request code 99 is matched in onActivityResult.
                                    View v = pager.findViewWithTag(pager.getCurrentItem());
                                    if (v != null
                                            && v.findViewById(R.id.progress_bar).getVisibility() == View.GONE) {
                                        Intent intent = new Intent(getActivity(), ImageCanvasActivity.class);
                                        intent.putExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE, message.createFullSizeRequest(credential));
                                        startActivityForResult(intent, 99);
                                    }
                                }
                                break;

                            case 6:
                                View v = pager.findViewWithTag(pager.getCurrentItem());
                                if (v != null
                                        && v.findViewById(R.id.progress_bar).getVisibility() == View.GONE) {
                                    Intent intent = new Intent(getActivity(), ImageCanvasActivity.class);
                                    intent.putExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE, secondaryMedia);
                                    startActivityForResult(intent, 99);
                                }
                                break;
                        }
                    }
                };
                PermissionHelper.checkPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return true;
            }

            case R.id.image_viewer_menu_forward:
                listener.onForward(((CRMessageList) messages).getByIndex(currentPosition));
                return true;

            case R.id.image_viewer_menu_bookmark:
                listener.onBookmark(((CRMessageList) messages).getByIndex(currentPosition));
                return true;

            case R.id.image_viewer_menu_todo:
                listener.onTodo(((CRMessageList) messages).getByIndex(currentPosition));
                return true;

        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the edited image. Inside a chat room it opens the preview in that room's message
        // box and notifies listener. From the media folder it finds the running
        // ChatroomInnerActivity, finishes everything above it and opens the preview there.
        // Elsewhere it only notifies listener.
        if (requestCode == 99 && resultCode == FragmentActivity.RESULT_OK) {
            final BaseRequest originalImage = (BaseRequest) data.getSerializableExtra(ImageCanvasActivity.EXTRA_ORIGINAL_IMAGE);
            final BaseRequest modifiedImage = (BaseRequest) data.getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE);

            if (activity instanceof ChatroomInnerActivity) {
                MessageBoxFragment msgFragment = ((ChatroomInnerActivity) activity).msgBoxFragment;
                msgFragment.openFilePreview(originalImage, modifiedImage);
                if (listener != null) {
                    listener.onImageEdited(originalImage, modifiedImage);
                }
            } else if (activity instanceof MediaFolderActivity) {
                ChatroomInnerActivity chatroomInnerActivity = (ChatroomInnerActivity) ActivityTracker.install(App.getInstance()).findActivity(ChatroomInnerActivity.class);
                if (chatroomInnerActivity != null) {
                    ActivityTracker.install(App.getInstance()).finishAbove(chatroomInnerActivity);
                    chatroomInnerActivity.msgBoxFragment.openFilePreview(originalImage, modifiedImage);
                }
            } else if (listener != null) {
                listener.onImageEdited(originalImage, modifiedImage);
            }

        }

    }

    /**
     * Copies the stored attachment from the per-account folder into downloads under its display
     * name. It toasts and returns true when a non-empty destination comes back, and returns false
     * otherwise.
     */
    public final boolean exportMessageFile(final CRMessage message) {
        String attachmentFileName = message.getAttachmentStoreName();
        String directory = AppDirectories.getDirectory(credential.sub, folderName);
        File srcFile = new File(directory, attachmentFileName);

        String destination = FileUtils.saveToDownloads(activity, message.getAttachmentName(), srcFile.getAbsolutePath());
        if (destination != null && !destination.isEmpty()) {
            Toast.makeText(getActivity(), App.getInstance().getFormattedString(R.string.file_exported, message.getAttachmentName(), destination), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for up to 5 more messages of type "2" after the last message's send time, given as
     * seconds and microseconds; an empty list starts from 0, 0. loadingMore is cleared on both
     * success and failure, so a later page change can retry.
     */
    public void loadMoreMessages() {
        if (!loadingMore && messages instanceof CRMessageList) {
            loadingMore = true;
            CRMessageList messageList = (CRMessageList) messages;
            int afterSec = 0;
            int afterUsec = 0;
            if (messageList.size() > 0) {
                CRMessage lastMessage = messageList.getByIndex(messageList.size() - 1);
                if (lastMessage != null) {
                    afterSec = lastMessage.sendTimeSec;
                    afterUsec = lastMessage.sendTimeUsec;
                }
            }
            BaseActivity activity = this.activity;
            String url = ApiUrls.MESSAGES_URL;
            int count = 5;
            String[] types = new String[]{"2"};

            HttpRequests.getAsyncOnCurrentLooper(activity, url, RequestParams.buildCountsAndList(
                    activity,
                    folderName, count, afterSec, afterUsec, types), new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception error) {
                    loadingMore = false;
                }

                @Override
                public void onSuccess(Object object) {
                    JSONObject json = (JSONObject) object;
                    ChatRoomInfo info = new ChatRoomInfo(json, credential, folderName);
                    // mergeFrom changes the shared list in place, so notifyDataSetChanged is
                    // needed for getCount and new pages to reflect the larger size.
                    messageList.mergeFrom(info.getMessages());
                    canLoadMore = info.isEnabled();
                    loadingMore = false;
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up the cached path for the full-size request. If that throws, the stack trace is
     * printed and the initial value stays. The finally block starts ImageSaveTask either way.
     */
    public final void downloadMessage(final CRMessage message) {
        String resultPath = StringDecoder.decode(new byte[]{});
        try {
            BaseRequest request = message.createFullSizeRequest(credential);
            resultPath = CacheManager.getInstance().getCachedPath(request.getUrl(), request.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new Thread(new ImageSaveTask(activity,message.createFullSizeRequest(credential), resultPath, new ImageSaveTask.Listener() {
                @Override
                public void onFinish() {
                    downloading = false;
                }
            })).start();
        }
    }

    public void onDownloadComplete() {

    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * The message shows the attachment name and formatted size. The positive button runs callback,
     * and the null negative listener just dismisses the dialog.
     */
    public final AppDialog.Builder createDownloadDialog(CRMessage message, DialogInterface.OnClickListener callback) {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(App.getInstance().getResourceString(R.string.crinner_alert_download_title));
        builder.setMessage(App.getInstance().getFormattedString(R.string.crinner_alert_download_content, message.attachmentName,
                FileSizeFormatter.format(message.attachmentSize)));
        builder.setPositiveButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_pos), callback);
        builder.setNegativeButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_neg), null);
        return builder;
    }

    /**
     * Tries to open the local file with its MIME type. If that fails, the state drops to 0, is
     * saved and the pages are redrawn, so the download icon returns and the next tap offers the
     * dialog again.
     */
    public final void startDownload(CRMessage message) {
        String filePath = new File(AppDirectories.getDirectory(credential.sub, folderName),
                message.getAttachmentStoreName()).toString();
        boolean opened = FileUtils.openLocalFile(activity,
                filePath, message.attachmentMime);
        if (!opened) {
            downloadStates.put(message.getAttachmentFid(), 0);
            CRMediaDownloadState newState = new CRMediaDownloadState(credential.sub, folderName,
                    message.mid, message.attachmentFid, StringDecoder.decode(new byte[]{}), 0);
            DownloadStateManager.getInstance().saveState(newState);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a connection it shows a dialog instead. Otherwise it starts RBFileDownloadService
     * with the request params, target file, URL, size, broadcast action, initial state and name.
     * It then marks the fid as 1, which keeps the download icon and makes taps do nothing until a
     * broadcast arrives.
     */
    public void startDownloadService(CRMessage message) {
        if (!NetworkUtil.isConnected(getActivity())) {
            PermissionDialogs.create(getActivity()).show();
        } else {
            Intent intent = new Intent(App.getInstance(), RBFileDownloadService.class);
            HashMap params = RequestParams.buildCountParams(App.getInstance(), 2,
                    message.attachmentFid, message.cid);

            File attachmentFile = new File(AppDirectories.getDirectory(credential.sub, folderName), message.getAttachmentStoreName());
            intent.putExtra(StringDecoder.decode(new byte[]{}), params);
            intent.putExtra(StringDecoder.decode(new byte[]{}), attachmentFile.toString());
            intent.putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.DOWNLOAD_URL);
            intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentSize);
            intent.putExtra(StringDecoder.decode(new byte[]{}), false);
            // The broadcast action for progress; it must equal the filter built in
            // registerReceiver.
            intent.putExtra(StringDecoder.decode(new byte[]{}), RBFileDownloadService.tag + TAG);
            intent.putExtra(StringDecoder.decode(new byte[]{}), CRMediaDownloadState.fromMessage(message));
            intent.putExtra(StringDecoder.decode(new byte[]{}), true);
            intent.putExtra(StringDecoder.decode(new byte[]{}), message.attachmentName);
            activity.startService(intent);

            downloadStates.put(message.getAttachmentFid(), 1);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every broadcast records its state by fid. Only state 2 for an isTypeEight message whose page
     * view currently exists swaps in the play icon, refreshes the adapter and, if the save action
     * tagged that page, exports the file. indexOfMessage returning -1 or a missing message skips
     * the view work.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CRMediaDownloadState state = (CRMediaDownloadState) intent.getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
            if (state != null) {
                downloadStates.put(state.fid, state.state);

                int position = ((CRMessageList) messages).indexOfMessage(state.mid);
                CRMessage message = ((CRMessageList) messages).findMessage(state.mid);

                if (position != -1 && message != null) {
                    if (state.getState() == 2 && message.isTypeEight()) {
                        View v = pager.findViewWithTag(position);
                        if (v != null) {
                            ((ImageView) v.findViewById(R.id.video_icon_image)).setImageResource(R.drawable.ic_video_play);
                            pagerAdapter.notifyDataSetChanged();
                            if (v.getTag(R.string.media_folder_download) != null) {
                                v.setTag(R.string.media_folder_download, null);
                                exportMessageFile(message);
                            }
                        }
                    }
                }
            }
        }
    };

    public final void registerReceiver() {
        // Registered on the app-local broadcast manager, so it only hears broadcasts sent through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter(RBFileDownloadService.tag + TAG));
    }

    public final void unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    /**
     * The animated flag makes the shake run once per instance, not on every return to the
     * foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!animated) {
            dragIndicator.startAnimation(ViewAnimations.createShakeAnimation(0, 2000, 0, 0, -5, 15, 2));
            animated = true;
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver stops touching this fragment's views
        // and maps.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Callbacks to the host. Menu actions call forward, bookmark and to-do on the current message;
     * onImageEdited follows a drawing result, and onDismiss follows onClose.
     */
    public interface PhotoViewerListener {
        void onDismiss();

        void onForward(CRMessage message);

        void onTodo(CRMessage message);

        void onBookmark(CRMessage message);

        void onImageEdited(BaseRequest original,
                           BaseRequest modified);
    }

    /**
     * Looks up the three views of one page layout. instantiateItem creates a new holder for every
     * page it builds.
     */
    public class PhotoPageHolder {

        public PhotoView photoView;
        public ProgressBar progressBar;
        public ImageView videoIcon;

        public PhotoPageHolder(View itemView) {
            photoView = (PhotoView) itemView.findViewById(R.id.photo_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon_image);
        }
    }

    /**
     * Pages are plain views tagged with their Integer position. isViewFromObject compares identity
     * because instantiateItem returns the view itself as the key.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.comp_pageritem_photo_view, null);
            PhotoPageHolder holder = new PhotoPageHolder(v);
            switch (mode) {
                case 2:
                case 3:
                    final CRMessage message = ((CRMessageList) messages).getByIndex(position);
                    BaseRequest request;
                    BaseRequest fullSizeRequest;
                    // isTypeEight pages load no preview; the full request is a CachedRequest for
                    // the video preview fid, and the overlay icon shows play only for state 2.
                    if (message.isTypeEight()) {
                        request = null;
                        fullSizeRequest = new CachedRequest(
                                credential, folderName, message.getVideoPreviewFid());
                        Integer state = downloadStates.get(message.attachmentFid);
                        if (state == null) state = 0;
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.videoIcon.setImageResource(state == 2
                                ? R.drawable.ic_video_play :
                                R.drawable.ic_photo_download);

                        // Reads the state at tap time rather than when the page was built, so
                        // later broadcasts are respected.
                        holder.videoIcon.setOnClickListener(view -> {
                            handleDownloadClick(downloadStates.get(message.attachmentFid), message);
                        });
                    } else {
                        // Mode 2 uses the preview request and mode 3 the thumbnail request as the
                        // first stage before the full-size image.
                        request = mode == 2 ?
                                message.createPreviewRequest(credential) : message.createThumbRequest(credential);
                        fullSizeRequest = message.createFullSizeRequest(credential);
                    }

                    pagerAdapter.loadItem(holder, request, fullSizeRequest, message.isTypeEight());

                    break;
                default:
                    pagerAdapter.loadItem(holder, mainMedia, secondaryMedia, false);
                    break;
            }
            // The tag lets findViewWithTag(position) in the scroll listener, the menu actions and
            // the receiver find this page.
            v.setTag(Integer.valueOf(position));
            container.addView(v);
            return v;
        }

        /**
         * Checks in order: isStepDone shows the message menu; isSendPending does nothing; states
         * null, 0 or 3 offer the download dialog; 2 opens the file. Any other state, such as 1,
         * falls through with no action.
         */
        public final void handleDownloadClick(final Integer downloadState, final CRMessage message) {
            if (message.isStepDone()) {
                MessageMenuDialogs.showMessageMenu(activity, message, false, null);
            } else if (message.isSendPending()) {
                // do nothing
            } else if (downloadState == null || downloadState == 0
                    || downloadState == 3) {
                createDownloadDialog(message, (dialog, which) -> {
                    startDownloadService(message);
                }).show();
            } else if (downloadState == 2) {
                startDownload(message);
            }
        }

        /**
         * Two-stage load: imageRequest first (empty placeholder), then fullSizeRequest into the
         * same view once the first succeeds. The progress bar is hidden, zoom is enabled (never
         * for video) and the tap listener is set only after the last stage succeeds. If both
         * requests are null, nothing loads and the progress bar stays.
         */
        public final void loadItem(PhotoPageHolder holder, BaseRequest imageRequest, BaseRequest fullSizeRequest, boolean isVideo) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.photoView.setZoomable(false);
            if (imageRequest != null) {
                imageLoader.displayResource(imageRequest, holder.photoView, R.drawable.empty, new ImageLoader.Callback() {
                    @Override
                    public void onSuccess() {
                        if (fullSizeRequest != null) {
                            imageLoader.displayWithPlaceholder(fullSizeRequest, holder.photoView, null, new ImageLoader.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.photoView.setZoomable(!isVideo);
                                    setTapListener(holder.photoView);
                                }

                                @Override
                                public void onError() {

                                }
                            }, false);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.photoView.setZoomable(!isVideo);
                            setTapListener(holder.photoView);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }, false);
            } else if (fullSizeRequest != null) {
                imageLoader.displayWithPlaceholder(fullSizeRequest, holder.photoView, null, new ImageLoader.Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.photoView.setZoomable(!isVideo);
                        setTapListener(holder.photoView);
                    }

                    @Override
                    public void onError() {

                    }
                }, false);
            }

        }

        /**
         * Each tap toggles the toolbar and the caption panel together; mode 7 forces the panel to
         * stay hidden.
         */
        public final void setTapListener(PhotoView photoView) {
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    controlsHidden = !controlsHidden;
                    toolbar.setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
                    msgViewWrapper.setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
                    if (mode == 7) {
                        msgViewWrapper.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the bitmap before removing the view, so the destroyed page stops referencing
            // its image.
            View v = (View) object;
            PhotoView imageView = (PhotoView) v.findViewById(R.id.photo_view);
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            container.removeView(v);
        }

        @Override
        public int getCount() {
            // Single-page mode always reports 1, even when messages holds more.
            return (multiPage) ? messages.size() : 1;
        }
    }

    // Lets the caption panel be dragged or tapped open and closed.
    public class TouchDragHandler implements View.OnTouchListener {

        /**
         * Pointer whose velocity is read; reset to -1 on cancel.
         */
        public int pointerId = -1;
        public float lastHeight;
        public float touchStartY;
        public float downRawY;
        public VelocityTracker velocityTracker = null;
        /**
         * Stays -1 until the first drag measures the collapsed height.
         */
        public float minHeight = -1;
        public float maxHeight;
        public float fullTextHeight;
        public float fullHeightLimit;
        public long downTime = 0L;

        public float getCollapsedHeight() {
            return minHeight;
        }


        /**
         * Snapshot taken at the first touch on a collapsed panel. minHeight is the collapsed
         * ScrollView height, fullTextHeight the unclamped measureView height, and fullHeightLimit
         * five sevenths of the screen below the toolbar, computed in int arithmetic. For example,
         * screen 1920 and toolbar 168 give 1752 * 5 / 7 = 1251. maxHeight is the smaller of text
         * height and limit.
         */
        public final void initDragState() {
            minHeight = scrollMsgView.getHeight();
            fullTextHeight = measureView.getHeight();
            fullHeightLimit = (screenHeight - toolbar.getHeight()) * 5 / 7;
            maxHeight = (fullTextHeight > fullHeightLimit) ? fullHeightLimit : fullTextHeight;
            expanded = true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // When the touch is on the text and the enabled ScrollView has been scrolled, it
            // returns false so the ScrollView handles the gesture instead of a resize.
            if (view.getId() == msgView.getId() && scrollMsgView.isEnabled() && scrollMsgView.getScrollY() != 0) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    pointerId = event.getPointerId(0);
                    touchStartY = event.getRawY();
                    downRawY = event.getRawY();
                    lastHeight = scrollMsgView.getHeight();
                    downTime = event.getEventTime();

                    // Measures only when collapsed, so minHeight keeps the collapsed height across
                    // later drags.
                    if (!expanded) initDragState();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per 100 ms; on release it is added directly to the
                    // height.
                    velocityTracker.computeCurrentVelocity(100);
                    float yVelocity = VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);

                    float screenHeight;
                    float difference;
                    ViewGroup.LayoutParams layoutParams = scrollMsgView.getLayoutParams();
                    float rawY = event.getRawY();

                    if (view.getId() == msgViewTransition.getId()) {
                        // On the transition strip, a touch under 200 ms that ends in ACTION_UP
                        // counts as a tap. It fully expands when the indicator is at rotation 0
                        // and the finger ended at or above where it started, and collapses when
                        // the rotation is 180 and the finger ended at or below.
                        if (event.getEventTime() - downTime < 200
                                && event.getAction() == MotionEvent.ACTION_UP) {
                            if (dragIndicator.getRotation() == 0 && downRawY - rawY >= 0) {
                                layoutParams.height = (int) (maxHeight);
                                pager.setEnabled(false);
                                msgView.setMaxLines(Integer.MAX_VALUE);
                                // The ScrollView scrolls only when the text is taller than
                                // fullHeightLimit; otherwise maxHeight already fits all of it.
                                scrollMsgView.setEnabled(fullTextHeight > fullHeightLimit);
                                dragIndicator.setRotation(180);
                                scrollMsgView.setLayoutParams(layoutParams);
                                scrollMsgView.requestLayout();
                                return true;
                            } else if (dragIndicator.getRotation() == 180 && downRawY - rawY <= 0) {
                                layoutParams.height = (int) (minHeight);
                                pager.setEnabled(true);
                                msgView.setMaxLines(3);
                                scrollMsgView.setEnabled(false);
                                dragIndicator.setRotation(0);
                                scrollMsgView.setLayoutParams(layoutParams);
                                scrollMsgView.requestLayout();
                                return true;
                            }
                        }
                    }
                    // On release the height moves by the fling: an upward fling has negative
                    // velocity, so lastHeight 300 with velocity -120 gives 420 before clamping. On
                    // move it grows by the distance the finger moved up since the last event.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        difference = lastHeight - yVelocity;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        difference = lastHeight + (touchStartY - rawY);
                    } else {
                        difference = 0;
                    }

                    // Clamps to the range from minHeight to maxHeight.
                    if (difference > maxHeight) {
                        screenHeight = maxHeight;
                    } else if (difference < minHeight) {
                        screenHeight = minHeight;
                    } else {
                        screenHeight = difference;
                    }

                    layoutParams.height = (int) (screenHeight);
                    scrollMsgView.setLayoutParams(layoutParams);
                    scrollMsgView.requestLayout();
                    lastHeight = screenHeight;
                    touchStartY = rawY;

                    // Paging stays disabled while the panel is above its collapsed height, so
                    // vertical drags don't swipe pages.
                    pager.setEnabled(screenHeight <= minHeight);

                    if (screenHeight == maxHeight) {
                        msgView.setMaxLines(Integer.MAX_VALUE);
                        scrollMsgView.setEnabled(fullTextHeight > fullHeightLimit);
                    } else if (screenHeight == minHeight) {
                        msgView.setMaxLines(3);
                        scrollMsgView.setEnabled(false);
                    } else {
                        // Derives the visible line count from height. For example, minHeight 150
                        // and top padding 15 give a lineHeight of (150 - 30) / 3 = 40; at height
                        // 270, (270 - 30) / 40 = 6 lines.
                        float totalHeight = screenHeight;
                        float collapsedHeight = minHeight;
                        float lineHeight = (collapsedHeight - (2 * msgView.getPaddingTop())) / 3;
                        float movedHeight = totalHeight - (2 * msgView.getPaddingTop());
                        msgView.setMaxLines((int) (movedHeight / lineHeight));
                        scrollMsgView.setEnabled(false);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // After a release, the indicator points down (180) only when the panel
                        // ended fully expanded.
                        dragIndicator.setRotation((screenHeight == maxHeight) ? 180 : 0);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the tracked pointer; the height stays where the
                    // last move left it.
                    pointerId = -1;
            }
            return true;
        }

    }
}
