/*
 * Shows a selected video before it is sent, with a caption box, emoji panel, tag button and
 * optional compression. newInstance stores the context, URI, title and PreviewListener; onCreate
 * reads the cached keyboard height and prepares a MediaPlayer, and onCreateView wires the views,
 * attaching the player to the TextureView once its surface is available. Sending runs
 * compressAndSend, which either compresses to a cache file or passes the original URI to
 * checkAndUpload; that checks the size limit, may ask the user, and uploadVideo saves a thumbnail
 * frame and hands message, URI and file name to listener.onSend. Global layout callbacks measure
 * the soft keyboard, store its height and resize the video view. The compressing and exiting flags
 * gate back handling and listener cleanup.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.library.ui.FixedHeightRelativeLayout;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.DTCreateActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own listener for emoji input and backspace, for global layout of the root content
 * view and for the TextureView's surface lifecycle; the anonymous listeners created in
 * onCreateView reach its state through the static accessors at the end of the class.
 */
public class DrawingPreviewFragment extends Fragment implements EmojiconsFragment.OnEmojiconClickListener, EmojiconsListener.OnEmojiconsActionListener, ViewTreeObserver.OnGlobalLayoutListener, TextureView.SurfaceTextureListener {
    /**
     * newInstance sets this; the constructor does not. It is used for dialogs, metadata reads,
     * preferences and the content resolver.
     */
    public Context context;
    public Toolbar toolbar;
    public TextureView textureView;
    public EmojiconEditText msgBox;
    public EmojiconsFragment emojiFragment;
    public RelativeLayout emojiContainer;
    public View contentView;
    public View emojiSubContainer;
    public FloatingActionButton sendButton;
    public ImageView playButton;
    public ProgressBar progressBar;
    public FrameLayout progressView;
    public CheckBox compressCheckBox;
    public Button tagButton;
    public TextView tagCountText;
    /**
     * Number of tags shown in tagCountText; the text watcher reads this field, not the text, to
     * decide whether the count shows and the tag button is selected.
     */
    public int tagCount;
    public Button emojiButton;
    /**
     * Either this or a false tagEnabled hides the tag button when the view is created.
     */
    public boolean hideTagButton;
    public String title;
    /**
     * Rotation read from the video metadata, 0 when the key is absent; 90 or 270 swaps width and
     * height in resizeTextureView.
     */
    public int rotation = 0;
    /**
     * True while a send is in progress; it blocks a second compressAndSend and makes
     * handleBackPressed return false.
     */
    public boolean compressing = false;
    /**
     * Set once asynchronous preparation finishes; taps on the texture toggle playback only after
     * this.
     */
    public boolean prepared = false;
    public boolean tagEnabled = true;

    public MediaPlayer mediaPlayer;
    public Uri videoUri;
    public PreviewListener listener;
    /**
     * Frame size from the metadata before rotation is applied; zero until readVideoMetadata runs.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Last measured soft keyboard height, loaded from preferences in onCreate and updated by
     * onGlobalLayout; the emoji panel opens at this height.
     */
    public int keyboardHeight;
    /**
     * Set true when the message box is clicked or gains focus.
     */
    public boolean msgBoxClicked;
    /**
     * Marks that the preview is being left; onStart clears it and onStop removes the root layout
     * listener only when it is set.
     */
    public boolean exiting;
    /**
     * Tag for the emoji fragment in the child fragment manager, assigned in the static
     * initializer.
     */
    public static final String EMOJICONS_TAG;
    /**
     * When true, checkAndUpload skips the maximum upload size check.
     */
    public boolean ignoreSizeLimit;

    public DrawingPreviewFragment() {
        StringDecoder.decode(new byte[]{});
        this.ignoreSizeLimit = false;
    }

    /**
     * Builds a preview with the size limit enforced; the seven-argument form below does the same
     * but lets the caller choose ignoreSizeLimit.
     */
    public static DrawingPreviewFragment newInstance(Context context, int tagCount, Uri videoUri, String title, boolean hideTagButton, PreviewListener listener) {
        DrawingPreviewFragment fragment = new DrawingPreviewFragment();
        fragment.context = context;
        fragment.tagCount = tagCount;
        fragment.videoUri = videoUri;
        fragment.title = title;
        fragment.hideTagButton = hideTagButton;
        fragment.listener = listener;
        fragment.ignoreSizeLimit = false;
        return fragment;
    }

    public static DrawingPreviewFragment newInstance(Context context, int tagCount, Uri videoUri, String title, boolean hideTagButton, boolean ignoreSizeLimit, PreviewListener listener) {
        DrawingPreviewFragment fragment = new DrawingPreviewFragment();
        fragment.context = context;
        fragment.tagCount = tagCount;
        fragment.videoUri = videoUri;
        fragment.title = title;
        fragment.hideTagButton = hideTagButton;
        fragment.listener = listener;
        fragment.ignoreSizeLimit = ignoreSizeLimit;
        return fragment;
    }

    /**
     * Starts the send. With the compress box checked it writes a compressed copy into a
     * subdirectory of the cache directory and, on success, runs checkAndUpload on that copy;
     * otherwise it runs checkAndUpload on the original URI at once. compressing is set first so
     * repeated taps are ignored; it is cleared at once on the uncompressed path, and otherwise in
     * the compressor callbacks, the directory failure branch or the IOException handler.
     */
    public final void compressAndSend() {
        if (!this.compressing) {
            this.compressing = true;
            if (this.compressCheckBox.isChecked()) {
                this.progressView.setVisibility(View.VISIBLE);
                // The bar runs from 0 to 1000 so the fraction reported to onProgress can be scaled
                // onto it; 0.4567 becomes 457.
                this.progressBar.setMax(1000);
                try {
                    String name = FileUtils.getDisplayName(this.getActivity(), this.videoUri);
                    // Trims the display name at its last matching character when that character
                    // isn't at index 0, so a name where it appears only at the start is kept
                    // whole.
                    if (!name.isEmpty()) {
                        int dotIndex = name.lastIndexOf(46);
                        if (dotIndex > 0) {
                            name = name.substring(0, dotIndex);
                        }
                    }

                    // If the output directory is missing and cannot be created, the overlay is
                    // hidden and the send is abandoned without any dialog or listener call.
                    File outputDir = new File(FileUtils.getCacheDirectory(this.context).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator);
                    if (!outputDir.exists() && !outputDir.mkdirs()) {
                        StringDecoder.decode(new byte[]{});
                        StringDecoder.decode(new byte[]{});
                        this.progressView.setVisibility(View.INVISIBLE);
                        this.compressing = false;
                        return;
                    }

                    // The file name combines the trimmed display name with the current time in
                    // milliseconds, so compressions started in different milliseconds get
                    // different files.
                    File outputFile = new File(outputDir.getPath() + File.separator + name + StringDecoder.decode(new byte[]{}) + System.currentTimeMillis() + StringDecoder.decode(new byte[]{}));
                    VideoCompressor.CompressListener compressListener = new VideoCompressor.CompressListener() {
                        @Override
                        public void onSuccess() {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            // Forces the bar to full before handing the compressed file's URI to
                            // checkAndUpload, which then applies the size limit to the compressed
                            // copy rather than the original.
                            DrawingPreviewFragment.getProgressView(DrawingPreviewFragment.this).setVisibility(View.INVISIBLE);
                            DrawingPreviewFragment.getProgressBar(DrawingPreviewFragment.this).setIndeterminate(false);
                            DrawingPreviewFragment.getProgressBar(DrawingPreviewFragment.this).setProgress(1000);
                            DrawingPreviewFragment.handleVideoUri(DrawingPreviewFragment.this, Uri.fromFile(outputFile));
                            DrawingPreviewFragment.setCompressing(DrawingPreviewFragment.this, false);
                        }

                        // A negative value switches the bar to indeterminate; otherwise the
                        // fraction is scaled to the 0 to 1000 range, so 0.25 shows as 250.
                        public void onProgress(double progress) {
                            if (progress < 0.0D) {
                                DrawingPreviewFragment.getProgressBar(DrawingPreviewFragment.this).setIndeterminate(true);
                            } else {
                                DrawingPreviewFragment.getProgressBar(DrawingPreviewFragment.this).setIndeterminate(false);
                                DrawingPreviewFragment.getProgressBar(DrawingPreviewFragment.this).setProgress((int)Math.round(progress * 1000.0D));
                            }

                        }

                        // Hides the overlay and allows another attempt; no dialog is shown and the
                        // listener is not told.
                        public void onCancelled() {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            DrawingPreviewFragment.getProgressView(DrawingPreviewFragment.this).setVisibility(View.INVISIBLE);
                            DrawingPreviewFragment.setCompressing(DrawingPreviewFragment.this, false);
                        }

                        // Shows a failure dialog whose cancellation calls the listener's onCancel;
                        // compressing is cleared right after the dialog is shown.
                        public void onError(Exception error) {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            DrawingPreviewFragment.getProgressView(DrawingPreviewFragment.this).setVisibility(View.INVISIBLE);
                            AppDialog.Builder builder = new AppDialog.Builder(DrawingPreviewFragment.this.getActivity());
                            builder.setMessage(R.string.crinner_fail_compress_video);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    DrawingPreviewFragment.getListener(DrawingPreviewFragment.this).onCancel();
                                }
                            });
                            builder.show();
                            DrawingPreviewFragment.setCompressing(DrawingPreviewFragment.this, false);
                        }
                    };
                    // The compressor reads from a file descriptor opened through the content
                    // resolver, and reports back through the listener above.
                    VideoCompressor.getInstance().compress(this.context.getContentResolver().openFileDescriptor(this.videoUri, StringDecoder.decode(new byte[]{})).getFileDescriptor(), outputFile.getAbsolutePath(), CompressOptions.defaultOptions(), compressListener);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.progressView.setVisibility(View.INVISIBLE);
                    this.compressing = false;
                }
            } else {
                // Without compression the original is checked and uploaded straight away, so
                // compressing can be cleared as soon as checkAndUpload returns.
                this.checkAndUpload(this.videoUri);
                this.compressing = false;
            }

        }
    }

    /**
     * Inserts the chosen emoji into msgBox.
     */
    @Override
    public void onEmojiInput(TextValue emojicon) {
        EmojiconsFragment.input(this.msgBox, emojicon);
    }

    /**
     * Grabs a frame 1000 microseconds into the video as a thumbnail and saves it through
     * CacheFiles under a new UploadRequest named by the current time. Only if that save returns
     * non-null are the message, the video URI and the upload's file name passed to
     * listener.onSend. A failed save shows a generic error dialog and leaves the preview open; any
     * exception is printed and marks the preview as exiting.
     */
    public final void uploadVideo(Uri uri) {
        try {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.context, uri);
            frame = retriever.getFrameAtTime(1000L);
            retriever.release();
            UploadRequest upload = new UploadRequest(App.getInstance().loadCredential(), String.valueOf(System.currentTimeMillis()));
            if (CacheFiles.saveBitmap(upload, frame, StringDecoder.decode(new byte[]{})) == null) {
                AppDialog.build(this.context, App.getInstance().getResourceString(R.string.upload), App.getInstance().getResourceString(R.string.general_err_content), false, null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                if (this.listener != null) {
                    // The message text goes through replaceAll before sending; exiting is set only
                    // after onSend, so it stays false when no listener is set.
                    String message = this.msgBox.getText().toString().replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    this.listener.onSend(message, uri, upload.getFileName());
                    this.exiting = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.exiting = true;
        }

    }

    /**
     * Fills rotation, videoHeight and videoWidth from the retriever. Rotation falls back to 0 when
     * its key is missing, but the size reads call Integer.valueOf directly, so a missing or
     * non-numeric value throws and reaches initMediaPlayer's catch, which shows the open-failure
     * dialog. The retriever is released in finally, and an exception from release is only printed.
     */
    public final void readVideoMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.context, this.videoUri);
            File file = new File(this.videoUri.getPath());
            long fileSize = file.length();
            String rotationValue = retriever.extractMetadata(24);
            this.rotation = rotationValue != null ? Integer.valueOf(retriever.extractMetadata(24)) : 0;
            Integer.valueOf(retriever.extractMetadata(20));
            this.videoHeight = Integer.valueOf(retriever.extractMetadata(19));
            this.videoWidth = Integer.valueOf(retriever.extractMetadata(18));
            Float duration = Float.valueOf(retriever.extractMetadata(9));
            retriever.extractMetadata(12);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only while compressing, letting the host handle back; otherwise it always
     * consumes the press and undoes one layer per press: an open emoji panel first, then a shown
     * keyboard, and finally the leave confirmation.
     */
    public boolean handleBackPressed() {
        if (!this.compressing) {
            if (this.emojiFragment != null && this.emojiButton.isSelected()) {
                this.emojiButton.setSelected(false);
                this.hideEmojiPanel();
                return true;
            } else if (Clipboard.isKeyboardShown(this.context, this.contentView.getRootView())) {
                this.hideKeyboard();
                return true;
            } else {
                this.showLeaveDialog();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * On confirm the listener's onCancel runs if a listener is set, then exiting is set so the
     * next onStop removes the root layout listener; declining does nothing.
     */
    public final void showLeaveDialog() {
        String title = App.getInstance().getResourceString(R.string.image_preview_popup_leave_title);
        String message = App.getInstance().getResourceString(R.string.image_preview_popup_leave_message);
        ConfirmDialog.showConfirmDialog(this.context, title, message, new ConfirmDialog.ConfirmCallback() {
            public void onConfirm() {
                if (DrawingPreviewFragment.getListener(DrawingPreviewFragment.this) != null) {
                    DrawingPreviewFragment.getListener(DrawingPreviewFragment.this).onCancel();
                }

                DrawingPreviewFragment.setExiting(DrawingPreviewFragment.this, true);
            }
        });
    }

    /**
     * Fits the video inside the screen area left after the system bars and two strips of 56dp and
     * 32dp, keeping the rotated aspect ratio. Example: a 1080 by 2340 screen with a 126px
     * navigation bar, a 63px status bar and dpToPx results of 168 and 96 leaves 1080 by 1887; a
     * 1920 by 1080 video rotated 90 displays as 1080 by 1920, and since 1080/1080 exceeds
     * 1887/1920 the width becomes 1887 times 0.5625, about 1061, with the height kept at 1887.
     */
    public final void resizeTextureView() {
        int availableHeight = Clipboard.getScreenSize(this.context).y - Clipboard.getNavigationBarHeight(this.contentView) - Clipboard.getStatusBarHeight(this.context);
        int width = Clipboard.getScreenSize(this.context).x;
        int height = availableHeight - Clipboard.dpToPx(56.0F) - Clipboard.dpToPx(32.0F);
        // Swap width and height for rotated videos
        int displayWidth = this.rotation != 90 && this.rotation != 270 ? this.videoWidth : this.videoHeight;
        int displayHeight = this.rotation != 90 && this.rotation != 270 ? this.videoHeight : this.videoWidth;
        // The side whose ratio is larger has room to spare, so that side is shrunk to match the
        // other at the video's aspect ratio.
        if ((float)width / (float)displayWidth > (float)height / (float)displayHeight) {
            width = (int)((float)height * ((float)displayWidth / (float)displayHeight));
        } else {
            height = (int)((float)width / ((float)displayWidth / (float)displayHeight));
        }

        if (this.textureView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.textureView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            this.textureView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Keyboard height is the root height minus the status bar (only when the visible frame starts
     * below the top), the navigation bar and the visible frame height. Example: root 2340, frame
     * from 63 to 1300, status bar 63 and navigation bar 126 gives 2340 - 63 - 126 - 1237 = 914.
     * Returns -1 when there is no root view.
     */
    public int computeKeyboardHeight() {
        Rect r = new Rect();
        View rootView = this.contentView.getRootView();
        if (rootView == null) {
            return -1;
        }
        rootView.getWindowVisibleDisplayFrame(r);
        return rootView.getHeight() - (r.top != 0 ? Clipboard.getStatusBarHeight(this.context) : 0) - Clipboard.getNavigationBarHeight(rootView) - (r.bottom - r.top);
    }

    /**
     * Collapses the panel by giving its container zero height and clears the emoji button's
     * selection, which the other handlers use as the panel-open flag.
     */
    public void hideEmojiPanel() {
        this.emojiButton.setSelected(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.emojiSubContainer.getLayoutParams();
        layoutParams.height = 0;
        this.emojiSubContainer.setLayoutParams(layoutParams);
        this.emojiSubContainer.requestLayout();
    }

    /**
     * If the emoji panel is open, first tells the enclosing FixedHeightRelativeLayout to reset its
     * height. Focus moves to msgBox when no EditText holds it, then the soft input is hidden
     * through msgBox's window token and the window's soft input mode is changed.
     */
    public void hideKeyboard() {
        if (this.emojiButton.isSelected()) {
            this.setTransitionState(FixedHeightRelativeLayout.STATE_RESET_HEIGHT);
        }

        if (this.getActivity().getCurrentFocus() == null || !(this.getActivity().getCurrentFocus() instanceof EditText)) {
            this.msgBox.requestFocus();
        }

        InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.msgBox.getWindowToken(), 0);
        this.getActivity().getWindow().setSoftInputMode(3);
    }

    /**
     * Any existing player is stopped and released first, so there is one player at a time.
     * Metadata is read before the player is built so rotation and size are set for
     * resizeTextureView; an exception from that read or from setDataSource shows an open-failure
     * dialog whose cancellation calls the listener's onCancel. The surface is attached later, by
     * attachSurface.
     */
    public final void initMediaPlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        try {
            if (this.videoUri != null) {
                this.readVideoMetadata();
            }

            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            // Marks the player prepared and leaves it paused at position 0 after a brief start, so
            // later taps on the texture can toggle playback.
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    DrawingPreviewFragment.setPrepared(DrawingPreviewFragment.this, true);
                    if (DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this) != null) {
                        DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).seekTo(0);
                        DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).start();
                        DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).pause();
                    }

                }
            });
            // Rewinds to the start in the paused state and shows the play button again, matching
            // the state after preparation.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).seekTo(0);
                    DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).start();
                    DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).pause();
                    DrawingPreviewFragment.getPlayButton(DrawingPreviewFragment.this).setVisibility(View.VISIBLE);
                }
            });
            this.mediaPlayer.setDataSource(this.context, this.videoUri);
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AppDialog.Builder builder = new AppDialog.Builder(this.context);
            builder.setMessage("Unable to open video");
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DrawingPreviewFragment.getListener(DrawingPreviewFragment.this).onCancel();
                }
            });
            builder.show();
            e.printStackTrace();
        }

    }

    /**
     * Reads the keyboard height that onGlobalLayout saved earlier, so the emoji panel can open at
     * a height before the keyboard has been measured in this fragment.
     */
    public final void loadKeyboardHeight() {
        this.keyboardHeight = AppPreferences.getDisplayHeight(this.context);
    }

    /**
     * Applies the upload size limit unless ignoreSizeLimit is set, showing a dialog and stopping
     * when the file is larger than Limits.maxUploadSize. Inside DTCreateActivity the upload starts
     * directly; elsewhere a dialog showing the formatted file size asks first, and only its
     * positive button calls uploadVideo.
     */
    public final void checkAndUpload(Uri uri) {
        if (!this.ignoreSizeLimit && FileUtils.getFileSize(getActivity(), uri) > Limits.maxUploadSize) {
            AppDialog.build(this.context, App.getInstance().getResourceString(R.string.upload) , App.getInstance().getResourceString(R.string.crinner_upload_exceed_size_limit), false,  null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (this.context instanceof DTCreateActivity) {
            this.uploadVideo(uri);
        } else {
            try {
                AppDialog.Builder builder = new AppDialog.Builder(this.context);
                builder.setTitle(R.string.crinner_send_video_title);
                builder.setMessage(App.getInstance().getFormattedString(R.string.crinner_send_video_message, FileSizeFormatter.format(FileUtils.getFileSize(this.getActivity(), uri), 2)));
                builder.setPositiveButton(R.string.crinner_send_video_pos_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DrawingPreviewFragment.this.uploadVideo(uri);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(true);
                AppDialog dialog = builder.create();
                // Recolors the negative button's text once the dialog is on screen.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface shownDialog) {
                        dialog.getButton(-2).setTextColor(-16777216);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Player setup starts here, before any view exists; prepareAsync lets preparation run while
     * onCreateView builds the layout, and the surface is attached in onSurfaceTextureAvailable.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadKeyboardHeight();
        this.initMediaPlayer();
    }

    /**
     * Inflates the layout and wires the controls; the fragment itself is added as a global layout
     * listener on the root view, which onStop removes when exiting.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.fragment_video_preview, container, false);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.toolbar = (Toolbar)this.contentView.findViewById(R.id.video_toolbar);
        this.toolbar.setTitle(this.title);
        this.toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_theme_color));
        this.toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
        // The toolbar's back arrow closes the keyboard and emoji panel, then asks for confirmation
        // before leaving.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DrawingPreviewFragment.this.hideKeyboard();
                DrawingPreviewFragment.this.hideEmojiPanel();
                DrawingPreviewFragment.exitPreview(DrawingPreviewFragment.this);
            }
        });
        ((FrameLayout)this.contentView.findViewById(R.id.video_preview_layout)).setOnClickListener(new View.OnClickListener() {
            // Tapping the preview area closes the emoji panel if it is open, otherwise the
            // keyboard.
            public void onClick(View view) {
                if (DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).isSelected()) {
                    DrawingPreviewFragment.this.hideEmojiPanel();
                } else {
                    DrawingPreviewFragment.this.hideKeyboard();
                }

            }
        });
        this.playButton = (ImageView)this.contentView.findViewById(R.id.play_button);
        this.textureView = (TextureView)this.contentView.findViewById(R.id.video_preview_area);
        this.textureView.setOnClickListener(new View.OnClickListener() {
            // A tap on the video also closes the panel or keyboard, then, once prepared, toggles
            // playback; starting playback removes the view's background and hides the play button.
            public void onClick(View view) {
                if (DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).isSelected()) {
                    DrawingPreviewFragment.this.hideEmojiPanel();
                } else {
                    DrawingPreviewFragment.this.hideKeyboard();
                }

                if (DrawingPreviewFragment.isPrepared(DrawingPreviewFragment.this)) {
                    if (DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).isPlaying()) {
                        DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).pause();
                        DrawingPreviewFragment.getPlayButton(DrawingPreviewFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).start();
                        DrawingPreviewFragment.getTextureView(DrawingPreviewFragment.this).setBackground(null);
                        DrawingPreviewFragment.getPlayButton(DrawingPreviewFragment.this).setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        // One-shot listener: resizes the texture after its first layout and removes itself,
        // leaving later resizes to onGlobalLayout and onResume.
        this.textureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                DrawingPreviewFragment.refreshTextureSize(DrawingPreviewFragment.this);
                DrawingPreviewFragment.getTextureView(DrawingPreviewFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.textureView.setSurfaceTextureListener(this);
        this.progressBar = (ProgressBar)this.contentView.findViewById(R.id.video_progress);
        this.progressView = (FrameLayout)this.contentView.findViewById(R.id.video_progress_view);
        this.progressView.setVisibility(View.INVISIBLE);
        // An empty click listener makes the progress overlay take taps, so the views behind it
        // don't react while compressing.
        this.progressView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.compressCheckBox = (CheckBox)this.contentView.findViewById(R.id.compress_checkbox);
        TextView compressText = (TextView)this.contentView.findViewById(R.id.compress_text);
        compressText.setOnClickListener(new View.OnClickListener() {
            // The label toggles the checkbox, so either can be tapped.
            public void onClick(View view) {
                DrawingPreviewFragment.getCompressCheckBox(DrawingPreviewFragment.this).setChecked(!DrawingPreviewFragment.getCompressCheckBox(DrawingPreviewFragment.this).isChecked());
            }
        });
        this.tagButton = (Button)this.contentView.findViewById(R.id.tag_button);
        this.tagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DrawingPreviewFragment.getListener(DrawingPreviewFragment.this) != null) {
                    DrawingPreviewFragment.getListener(DrawingPreviewFragment.this).onTagClick();
                }

            }
        });
        // When the tag button is hidden, its area is narrowed to 8dp rather than removed.
        // tagEnabled is read only here, so setShowTagButton takes effect only when called before
        // the view is created.
        if (this.hideTagButton || !this.tagEnabled) {
            this.tagButton.setVisibility(View.GONE);
            RelativeLayout tagButtonArea = (RelativeLayout)this.contentView.findViewById(R.id.tag_button_area);
            tagButtonArea.getLayoutParams().width = Clipboard.dpToPx(8.0F);
        }

        this.tagCountText = (TextView)this.contentView.findViewById(R.id.tag_count);
        // Tag UI state follows the tagCount field rather than the text: a count of 0 hides the
        // number and unselects the button. The watcher is added before the initial setText below,
        // so that call already applies this state.
        this.tagCountText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (DrawingPreviewFragment.getTagCount(DrawingPreviewFragment.this) == 0) {
                    DrawingPreviewFragment.getTagCountText(DrawingPreviewFragment.this).setVisibility(View.GONE);
                    DrawingPreviewFragment.getTagButton(DrawingPreviewFragment.this).setSelected(false);
                } else {
                    DrawingPreviewFragment.getTagCountText(DrawingPreviewFragment.this).setVisibility(View.VISIBLE);
                    DrawingPreviewFragment.getTagButton(DrawingPreviewFragment.this).setSelected(true);
                }

            }
        });
        this.tagCountText.setText(String.valueOf(this.tagCount));
        this.msgBox = (EmojiconEditText)this.contentView.findViewById(R.id.msgBox);
        this.msgBox.setOnClickListener(new View.OnClickListener() {
            // Records the click and, if the emoji panel is open, switches the host layout to
            // STATE_ADJUST_HEIGHT before collapsing the panel.
            public void onClick(View view) {
                DrawingPreviewFragment.setMsgBoxClicked(DrawingPreviewFragment.this, true);
                if (DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).isSelected() || DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).isSelected()) {
                    applyTransitionState(DrawingPreviewFragment.this, FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
                }

                DrawingPreviewFragment.this.hideEmojiPanel();
            }
        });
        this.msgBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Gaining focus replays the click handler, so focusing by any route, such as
            // requestFocus in onResume, collapses the emoji panel too.
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    DrawingPreviewFragment.getMsgBox(DrawingPreviewFragment.this).callOnClick();
                }

            }
        });
        this.emojiButton = (Button)this.contentView.findViewById(R.id.emoji_button);
        this.emojiButton.setSelected(false);
        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            // Toggles the panel. Opening sizes the container to the stored keyboard height and
            // hides the keyboard, so the panel fills the height the keyboard used; closing adjusts
            // the host layout, collapses the panel and shows the keyboard again.
            public void onClick(View view) {
                boolean showEmoji = !DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).isSelected();
                DrawingPreviewFragment.getEmojiButton(DrawingPreviewFragment.this).setSelected(showEmoji);
                if (showEmoji) {
                    ViewGroup.LayoutParams layoutParams = DrawingPreviewFragment.getEmojiSubContainer(DrawingPreviewFragment.this).getLayoutParams();
                    layoutParams.height = DrawingPreviewFragment.getKeyboardHeight(DrawingPreviewFragment.this);
                    DrawingPreviewFragment.getEmojiSubContainer(DrawingPreviewFragment.this).setLayoutParams(layoutParams);
                    DrawingPreviewFragment.this.hideKeyboard();
                } else {
                    applyTransitionState(DrawingPreviewFragment.this, FixedHeightRelativeLayout.STATE_ADJUST_HEIGHT);
                    DrawingPreviewFragment.this.hideEmojiPanel();
                    DrawingPreviewFragment.this.showKeyboard();
                }

            }
        });
        // The panel starts collapsed at height 0; the emoji fragment is placed in its inner
        // container through the child fragment manager.
        this.emojiSubContainer = this.contentView.findViewById(R.id.emoji_sub_container);
        RelativeLayout.LayoutParams emojiSubParams = (RelativeLayout.LayoutParams)this.emojiSubContainer.getLayoutParams();
        emojiSubParams.height = 0;
        this.emojiSubContainer.setLayoutParams(emojiSubParams);
        this.emojiContainer = (RelativeLayout)this.contentView.findViewById(R.id.emojicons);
        this.emojiFragment = EmojiconsFragment.newInstance(true);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(this.emojiContainer.getId(), this.emojiFragment, EMOJICONS_TAG);
        transaction.commit();
        this.sendButton = (FloatingActionButton)this.contentView.findViewById(R.id.send_button);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            // Hides the keyboard and, if the video is playing, pauses it by reusing the texture's
            // tap handler. In ChatroomInnerActivity a reminder dialog comes first when tags were
            // not skipped, the reminder setting is on, no tags are set and the user is not a
            // guest; confirming it, or having no reminder, calls compressAndSend.
            public void onClick(View view) {
                DrawingPreviewFragment.this.hideKeyboard();
                if (DrawingPreviewFragment.getMediaPlayer(DrawingPreviewFragment.this).isPlaying()) {
                    DrawingPreviewFragment.getTextureView(DrawingPreviewFragment.this).callOnClick();
                }

                boolean shouldConfirm = false;
                if (DrawingPreviewFragment.this.getActivity() instanceof ChatroomInnerActivity) {
                    // Uses non-short-circuit &, so all four conditions are evaluated even when an
                    // earlier one is false.
                    shouldConfirm = !((ChatroomInnerActivity)DrawingPreviewFragment.this.getActivity()).chatroomPresenter.isTagSkipped() & ((ChatroomInnerActivity)DrawingPreviewFragment.this.getActivity()).chatroomPresenter.settings.isTagReminderEnabled() & DrawingPreviewFragment.getTagCount(DrawingPreviewFragment.this) == 0 & !App.getInstance().loadCredential().guest;
                }

                if (shouldConfirm) {
                    ConfirmDialogUtils.show(DrawingPreviewFragment.this.getContext(), new ConfirmDialog.ConfirmCallback() {
                        public void onConfirm() {
                            DrawingPreviewFragment.triggerSend(DrawingPreviewFragment.this);
                        }
                    });
                } else {
                    DrawingPreviewFragment.triggerSend(DrawingPreviewFragment.this);
                }

            }
        });
        // Inside DTCreateActivity the message box gets a discussion hint and the send button an OK
        // icon; the same check makes checkAndUpload skip its confirmation dialog.
        if (this.context instanceof DTCreateActivity) {
            this.msgBox.setHint(R.string.image_preview_discussion_msgbox_hint);
            this.sendButton.setImageResource(R.drawable.ic_top_ok);
        }

        return this.contentView;
    }

    /**
     * Releases the player and drops contentView; onGlobalLayout checks contentView for null, so a
     * late layout callback does nothing.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.contentView = null;
    }

    /**
     * Runs on each layout pass of the root view. While the keyboard is shown it measures it and
     * saves a new positive height to preferences for loadKeyboardHeight; the texture is resized on
     * every pass.
     */
    public void onGlobalLayout() {
        if (this.contentView == null) {
            return;
        }

        boolean kbShowing = Clipboard.isKeyboardShown(this.context, this.contentView.getRootView());
        if (kbShowing) {
            int height = this.computeKeyboardHeight();
            if (height != this.keyboardHeight && height > 0) {
                this.keyboardHeight = height;
                AppPreferences.saveDisplayHeight(context, height);
            }
        }
        this.resizeTextureView();
    }

    /**
     * Focusing msgBox also runs its click handler through the focus listener, collapsing the emoji
     * panel; the texture is resized for the current screen.
     */
    public void onResume() {
        super.onResume();
        this.msgBox.requestFocus();
        this.resizeTextureView();
    }

    /**
     * Clears exiting so a fragment shown again keeps its layout listener through the next stop.
     */
    public void onStart() {
        super.onStart();
        this.exiting = false;
    }

    /**
     * The root layout listener is removed only when leaving; an ordinary stop keeps it registered
     * for when the fragment returns.
     */
    public void onStop() {
        super.onStop();
        if (this.exiting) {
            this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * The player is created in onCreate, before this surface exists, so attachment waits for this
     * callback.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        this.attachSurface();
    }

    /**
     * Detaches the player from the surface; returning true lets the TextureView release the
     * SurfaceTexture.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (this.mediaPlayer == null) {
            return true;
        } else {
            this.mediaPlayer.setDisplay(null);
            return true;
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onEmojiBackspace(View view) {
        // Forwards the emoji keyboard's backspace to msgBox.
        EmojiconsFragment.backspace(this.msgBox);
    }

    /**
     * Walks up from contentView, itself included, to the nearest FixedHeightRelativeLayout
     * ancestor and passes the state to it; if the walk first reaches a parent that is not a View,
     * or contentView is null, it returns without doing anything.
     */
    public final void setTransitionState(int state) {
        ViewParent parent;
        for(parent = (ViewParent)this.contentView; !(parent instanceof FixedHeightRelativeLayout); parent = parent.getParent()) {
            if (!(parent instanceof View)) {
                return;
            }
        }

        ((FixedHeightRelativeLayout)parent).setTransitionState(state);
    }

    /**
     * Needs both an available TextureView and a player; wraps the SurfaceTexture in a Surface for
     * the player and, if preparation has finished, seeks back to 0. Exceptions are printed and
     * leave the player without a surface.
     */
    public final void attachSurface() {
        if (this.textureView != null && this.textureView.isAvailable()) {
            if (this.mediaPlayer != null) {
                try {
                    Surface surface = new Surface(this.textureView.getSurfaceTexture());
                    this.mediaPlayer.setSurface(surface);
                    // The player holds its own reference to the surface, so the local one can go.
                    surface.release();
                    if (this.prepared) {
                        this.mediaPlayer.seekTo(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets the field before the text so the text watcher sees the new count; it uses tagCountText,
     * so it works only after onCreateView.
     */
    public void setTagCount(int count) {
        this.tagCount = count;
        this.tagCountText.setText(String.valueOf(count));
    }

    /**
     * Read only in onCreateView, so a change after the view exists leaves the visible button as it
     * is.
     */
    public void setShowTagButton(boolean enabled) {
        this.tagEnabled = enabled;
    }

    /**
     * Requests the soft keyboard for msgBox; the emoji button calls it when closing the panel.
     */
    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.msgBox, 1);
    }

    static {
        StringDecoder.decode(new byte[]{});
        EMOJICONS_TAG = StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Static accessors and setters for the anonymous listeners above; the setters return the value
     * they store.
     */
    public static boolean setMsgBoxClicked(DrawingPreviewFragment instance, boolean value) {
        instance.msgBoxClicked = value;
        return value;
    }

    public static void applyTransitionState(DrawingPreviewFragment instance, int state) {
        instance.setTransitionState(state);
    }

    public static EmojiconEditText getMsgBox(DrawingPreviewFragment instance) {
        return instance.msgBox;
    }

    public static View getEmojiSubContainer(DrawingPreviewFragment instance) {
        return instance.emojiSubContainer;
    }

    public static int getKeyboardHeight(DrawingPreviewFragment instance) {
        return instance.keyboardHeight;
    }

    /**
     * Entry point for the send button and its reminder dialog.
     */
    public static void triggerSend(DrawingPreviewFragment instance) {
        instance.compressAndSend();
    }

    public static Button getEmojiButton(DrawingPreviewFragment instance) {
        return instance.emojiButton;
    }

    public static boolean isPrepared(DrawingPreviewFragment instance) {
        return instance.prepared;
    }

    public static MediaPlayer getMediaPlayer(DrawingPreviewFragment instance) {
        return instance.mediaPlayer;
    }

    public static ImageView getPlayButton(DrawingPreviewFragment instance) {
        return instance.playButton;
    }

    public static TextView getTagCountText(DrawingPreviewFragment instance) {
        return instance.tagCountText;
    }

    public static Button getTagButton(DrawingPreviewFragment instance) {
        return instance.tagButton;
    }

    public static TextureView getTextureView(DrawingPreviewFragment instance) {
        return instance.textureView;
    }

    public static void refreshTextureSize(DrawingPreviewFragment instance) {
        instance.resizeTextureView();
    }

    public static boolean setExiting(DrawingPreviewFragment instance, boolean value) {
        instance.exiting = value;
        return value;
    }

    public static ProgressBar getProgressBar(DrawingPreviewFragment instance) {
        return instance.progressBar;
    }

    public static FrameLayout getProgressView(DrawingPreviewFragment instance) {
        return instance.progressView;
    }

    /**
     * Used by the compressor's success callback to check and upload the compressed file.
     */
    public static void handleVideoUri(DrawingPreviewFragment instance, Uri uri) {
        instance.checkAndUpload(uri);
    }

    public static boolean setCompressing(DrawingPreviewFragment instance, boolean value) {
        instance.compressing = value;
        return value;
    }

    public static CheckBox getCompressCheckBox(DrawingPreviewFragment instance) {
        return instance.compressCheckBox;
    }

    public static int getTagCount(DrawingPreviewFragment instance) {
        return instance.tagCount;
    }

    public static boolean setPrepared(DrawingPreviewFragment instance, boolean value) {
        instance.prepared = value;
        return value;
    }

    public static PreviewListener getListener(DrawingPreviewFragment instance) {
        return instance.listener;
    }

    /**
     * Called from the toolbar's back arrow; leaving always goes through the confirmation dialog.
     */
    public static void exitPreview(DrawingPreviewFragment instance) {
        instance.showLeaveDialog();
    }

    /**
     * Callbacks to the host. onSend receives the message text, the video URI (the compressed copy
     * when compression ran) and the file name of the UploadRequest the thumbnail was saved under;
     * onTagClick comes from the tag button; onCancel follows a confirmed leave or the cancelling
     * of the compression-failure or open-failure dialog.
     */
    public interface PreviewListener {
        void onSend(String message, Uri videoUri, String mediaId);

        void onTagClick();

        void onCancel();
    }
}
