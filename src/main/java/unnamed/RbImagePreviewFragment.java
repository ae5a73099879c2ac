/*
 * Shows one image full screen in one of several modes held in previewType: a local file that can
 * be titled and compressed before it is saved, a remote or newly uploaded image in a zoomable
 * view, or a title-editing state over a remote image. The factory methods pack the mode and inputs
 * into the arguments bundle, onCreate unpacks them into fields, and onCreateView binds the views
 * before loadImage and updateViews read those fields. Toolbar menu actions either switch the mode
 * or pass the work to the PreviewListener as save, rename, delete and close requests. The listener
 * is set on the instance and is not kept in the arguments. A saving flag, set before the
 * background save thread starts, makes further save taps do nothing, and the static setSaving lets
 * code holding only the fragment change it.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class RbImagePreviewFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Mode constants; every branch in onMenuItemClick, updateMenu, updateViews and loadImage
     * compares previewType to these with equals.
     */
    public static final String TYPE_FILE_PREVIEW = StringDecoder.b(new byte[]{});
    public static final String TYPE_REMOTE_IMAGE = StringDecoder.b(new byte[]{});
    public static final String TYPE_NEW_IMAGE = StringDecoder.b(new byte[]{});
    public static final String TYPE_EDIT = StringDecoder.b(new byte[]{});

    public Toolbar toolbar;
    public View rootView;
    public ImageView imagePreview;
    public CheckBox compressCheckBox;
    public EditText titleEditText;
    public View titleWrap;
    public PhotoView photoView;
    public ProgressBar progressBar;

    /**
     * Current mode, which onMenuItemClick moves between TYPE_REMOTE_IMAGE and TYPE_EDIT, so it can
     * differ from the mode the fragment was created with.
     */
    public String previewType;
    public String title;
    public String subtitle;
    public Uri fileUri;
    /**
     * Read with getLong, so it is 0 when the fragment came from newUploadInstance, which never
     * writes it.
     */
    public long itemId;
    /**
     * Holds the fileName argument; it is used as the save name when the cache lookup gives an
     * empty name, and as originalName in onSaveRequested.
     */
    public String fallbackName;
    public String sourcePath;
    public BaseRequest uploadItem;
    public SettingsItem uploadInfo;
    public PreviewListener listener;
    public boolean readOnly;
    /**
     * Flipped by each tap on the photo view; onCreate resets it to false, so the toolbar starts
     * visible.
     */
    public boolean toolbarHidden;
    public boolean saving;

    static {
        StringDecoder.b(new byte[]{});
        StringDecoder.b(new byte[]{});
    }

    //preview of a local file, with controls to set a title and compress the image before it is saved
    public static RbImagePreviewFragment newStoredFileInstance(String fileType, long itemId, String sourcePath, Uri uri, String fileName, boolean readOnly, PreviewListener listener) {
        // Starts from newInstance and adds to that same bundle, so the mode key stays alongside
        // these values.
        RbImagePreviewFragment fragment = newInstance(fileType, listener);
        Bundle arguments = fragment.getArguments();

        arguments.putLong(StringDecoder.b(new byte[]{}), itemId);
        arguments.putString(StringDecoder.b(new byte[]{}), sourcePath);
        arguments.putParcelable(StringDecoder.b(new byte[]{}), uri);
        arguments.putString(StringDecoder.b(new byte[]{}), fileName);
        arguments.putBoolean(StringDecoder.b(new byte[]{}), readOnly);

        fragment.setArguments(arguments);
        return fragment;
    }

    //creates image preview for remote image. will have controls to delete and update the title
    public static RbImagePreviewFragment newUploadInstance(String previewType, BaseRequest uploadItem, PreviewListener listener, String fileName, String title, String subtitle, boolean readOnly, SettingsItem uploadInfo) {
        // Writes no item id, uri or source path, so onCreate reads those as 0 and null for remote
        // images.
        RbImagePreviewFragment fragment = newInstance(previewType, listener);
        Bundle arguments = fragment.getArguments();
        arguments.putSerializable(StringDecoder.b(new byte[]{}), uploadItem);
        arguments.putString(StringDecoder.b(new byte[]{}), fileName);
        arguments.putString(StringDecoder.b(new byte[]{}), title);
        arguments.putString(StringDecoder.b(new byte[]{}), subtitle);
        arguments.putParcelable(StringDecoder.b(new byte[]{}), uploadInfo);
        arguments.putBoolean(StringDecoder.b(new byte[]{}), readOnly);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only the mode goes into the arguments; the listener is stored straight on the new instance.
     */
    public static RbImagePreviewFragment newInstance(String previewType, PreviewListener listener) {
        RbImagePreviewFragment fragment = new RbImagePreviewFragment();
        Bundle arguments = new Bundle();

        arguments.putString(StringDecoder.b(new byte[]{}), previewType);

        fragment.setListener(listener);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments from one of the factories; every key is read whatever factory built
        // the fragment, and keys it did not write come back as null, 0 or false.
        Bundle arguments = getArguments();
        this.previewType = arguments.getString(StringDecoder.b(new byte[]{}));
        this.fallbackName = arguments.getString(StringDecoder.b(new byte[]{}));
        this.fileUri = arguments.getParcelable(StringDecoder.b(new byte[]{}));
        this.itemId = arguments.getLong(StringDecoder.b(new byte[]{}));
        this.sourcePath = arguments.getString(StringDecoder.b(new byte[]{}));
        this.uploadItem = (BaseRequest) arguments.getSerializable(StringDecoder.b(new byte[]{}));
        this.title = arguments.getString(StringDecoder.b(new byte[]{}));
        this.subtitle = arguments.getString(StringDecoder.b(new byte[]{}));
        this.uploadInfo = arguments.getParcelable(StringDecoder.b(new byte[]{}));
        this.readOnly = arguments.getBoolean(StringDecoder.b(new byte[]{}));
        this.saving = false;
        this.toolbarHidden = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_image_uploader_preview, container, false);
        // The navigation button only calls notifyDismissed; closing is left to the listener's
        // onClose.
        toolbar = setupToolbar(rootView, R.id.toolbar, android.R.color.transparent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDismissed();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
        imagePreview = rootView.findViewById(R.id.imagePreview);
        compressCheckBox = rootView.findViewById(R.id.imageCompress);
        titleEditText = rootView.findViewById(R.id.imageTitle);
        titleWrap = rootView.findViewById(R.id.imageTitleWrap);
        photoView = rootView.findViewById(R.id.photo_view);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Both calls touch the views found above, so they must come after the findViewById
        // lookups.
        loadImage();
        updateViews();
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.menu_save_image:
                // Returning true while a save runs makes repeated taps do nothing.
                if (saving) {
                    return true;
                }

                //resolve the file name and save the image in the background
                Callback<Boolean> callback = new Callback<Boolean>() {
                    @Override
                    public void accept(Boolean value) {
                        // The save starts only when the callback is given true.
                        if(value) {
                            // The finally block runs whether or not findFileName throws, so a
                            // failed lookup still starts the save with the name held so far,
                            // replaced by fallbackName if that name is empty.
                            String filename = StringDecoder.b(new byte[]{});
                            try {
                                filename = CacheManager.getInstance().findFileName(uploadItem.cacheKey(), uploadItem.getFileName());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (filename.isEmpty()) {
                                    filename = fallbackName;
                                }
                                // Set before the thread starts, so a tap arriving while the task
                                // runs hits the check above.
                                saving = true;
                                Thread t = new Thread(new ImageSaveTask((BaseActivity) getActivity(), uploadItem, filename, new LoadingFinishListener(RbImagePreviewFragment.this)));
                                t.start();
                            }
                        }
                    }
                };
                PermissionHelper.checkPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case R.id.menu_edit_title:
                // Entering TYPE_EDIT prefills the field with the current title; updateViews then
                // shows the save menu and title field while the photo view stays visible.
                previewType = TYPE_EDIT;
                titleEditText.setText(title);
                updateViews();
                break;

            case R.id.menu_item_done:
                //local file preview: hand the file over to be saved
                if (previewType.equals(TYPE_FILE_PREVIEW)) {
                    if (listener != null) {
                        listener.onSaveRequested(itemId, fileUri, fallbackName, sourcePath, compressCheckBox.isChecked(), titleEditText.getText().toString().trim()
                        );
                    }
                } else if (previewType.equals(TYPE_EDIT)) {
                    // The trimmed title is stored before the mode returns to TYPE_REMOTE_IMAGE, so
                    // updateMenu then puts the new title in the toolbar.
                    title = titleEditText.getText().toString().trim();

                    previewType = TYPE_REMOTE_IMAGE;

                    //report the new title
                    if (listener != null) listener.onRename(uploadInfo, title
                    );

                    hideKeyboard();
                    updateViews();
                }
                break;

            case R.id.menu_delete:
                //show a confirmation dialog before asking the listener to delete the file
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.setTitle(
                        App.getInstance().getResourceString(R.string.rb_confirmation)
                );
                builder.setMessage(
                        App.getInstance().getResourceString(R.string.rb_image_delete_dialog_message)
                );
                builder.setPositiveButton(
                        App.getInstance().getResourceString(R.string.rb_dialog_btn_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onDeleteRequested(uploadInfo);
                                }
                            }
                        });

                builder.setNegativeButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel), null);
                builder.show();
                break;

        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * Static so it can be called with only a fragment reference.
     */
    public static void setSaving(RbImagePreviewFragment fragment, boolean saving) {
        fragment.saving = saving;
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    public final void updateMenu() {
        // Clearing first keeps repeated calls from stacking menu items.
        toolbar.getMenu().clear();
        //menu to save the image
        if (previewType.equals(TYPE_FILE_PREVIEW) || previewType.equals(TYPE_EDIT)) {
            toolbar.inflateMenu(R.menu.menu_rb_file_uploader_preview);
        }
        //menu to perform remote image file operations
        else if (previewType.equals(TYPE_REMOTE_IMAGE) || previewType.equals(TYPE_NEW_IMAGE)) {
            toolbar.inflateMenu(R.menu.menu_rb_image_uploader_preview);
            // Save shows only when the image is not read-only and sharing is not disabled; edit
            // needs TYPE_REMOTE_IMAGE and not read-only, while delete depends only on the mode.
            // For TYPE_NEW_IMAGE, at most the save item shows.
            toolbar.getMenu().findItem(R.id.menu_save_image).setVisible(!readOnly && !App.getInstance().isSharingDisabled());
            toolbar.getMenu().findItem(R.id.menu_edit_title).setVisible(previewType.equals(TYPE_REMOTE_IMAGE) && !readOnly);
            toolbar.getMenu().findItem(R.id.menu_delete).setVisible(previewType.equals(TYPE_REMOTE_IMAGE));

            // Toolbar title and subtitle are set only in the remote branch; the file and edit
            // menus leave them as they were.
            toolbar.setTitle(title);
            toolbar.setSubtitle(subtitle);
        }
    }

    public final void loadImage() {
        // For remote and new images the progress bar shows until the loader reports success;
        // uploadItem's type picks the requested size.
        if (previewType.equals(TYPE_NEW_IMAGE) || previewType.equals(TYPE_REMOTE_IMAGE)) {
            progressBar.setVisibility(View.VISIBLE);
            String size = ActionCodes.IMAGE_SIZE_DEFAULT;
            if (uploadItem instanceof CredentialFile) {
                size = ActionCodes.IMAGE_SIZE_CREDENTIAL;
            }
            ImageLoader.getInstance(activity).displayRequest(uploadItem, photoView, null, new ImageLoader.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);

                    // Zoom and the tap toggle are attached only after a successful load, so taps
                    // do nothing before then.
                    photoView.setZoomable(true);

                    setupTapListener(photoView);
                }

                @Override
                public void onError() {
                }
            }, size, true);
        } else if (previewType.equals(TYPE_FILE_PREVIEW)) {
            // For local files the bitmap is decoded from fileUri; a null result dismisses the
            // preview through handleLoadError.
            Bitmap bitmap = BitmapBlurHelper.loadScaledBitmap(activity, fileUri, 1280);
            if (bitmap == null) {
                handleLoadError(new NullPointerException());
            }
            imagePreview.setImageBitmap(bitmap);
        }
    }

    public final void updateViews() {
        updateMenu();
        // Title field shows in file preview and edit; compress and the flat image view show only
        // in file preview; the photo view shows for remote, new and edit.
        titleWrap.setVisibility(previewType.equals(TYPE_FILE_PREVIEW) || previewType.equals(TYPE_EDIT) ? View.VISIBLE : View.GONE);
        compressCheckBox.setVisibility(previewType.equals(TYPE_FILE_PREVIEW) ? View.VISIBLE : View.GONE);
        imagePreview.setVisibility(previewType.equals(TYPE_FILE_PREVIEW) ? View.VISIBLE : View.GONE);
        photoView.setVisibility(previewType.equals(TYPE_REMOTE_IMAGE) || previewType.equals(TYPE_NEW_IMAGE) || previewType.equals(TYPE_EDIT) ? View.VISIBLE : View.GONE);
    }


    public final void setupTapListener(PhotoView photoView) {
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                //show/hide the toolbar on tap
                toolbarHidden = !toolbarHidden;
                // Each tap flips the flag and the toolbar between gone and visible.
                toolbar.setVisibility(toolbarHidden ? View.GONE : View.VISIBLE);
            }
        });
    }

    public final void handleLoadError(Exception ex) {
        ex.printStackTrace();
        // A load error closes the preview through the same listener path as the navigation button.
        notifyDismissed();
    }

    public final void notifyDismissed() {
        // With no listener, dismiss requests are dropped.
        if (listener != null) {
            listener.onClose();
        }
    }

    public interface PreviewListener {
        /**
         * onRename and onDeleteRequested receive the uploadInfo field, while onSaveRequested gets
         * the raw local file details.
         */
        void onRename(SettingsItem uploadItem, String newTitle);

        void onSaveRequested(long id, Uri fileUri, String originalName, String sourcePath, boolean compress, String newTitle);

        void onClose();

        void onDeleteRequested(SettingsItem uploadItem);
    }
}
