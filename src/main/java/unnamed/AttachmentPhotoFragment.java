/*
 * Shows one image attachment full screen in a zoomable photo view, with an overlay toolbar whose
 * menu hands the file to another app. newInstance stores the context, image uri and dismiss
 * callback directly on the instance. onCreateView inflates the layout and toolbar, then
 * onViewCreated fetches the shared image loader and starts loadImage. Only a successful load
 * enables zoom and installs the tap listener that shows and hides the toolbar. A failed load shows
 * a dialog whose button ends in onClose and the dismiss callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AttachmentPhotoFragment extends BaseFragment2 implements Toolbar.OnMenuItemClickListener {
    public Uri uri;
    public Context context;
    public DismissCallback callback;
    public View rootView;
    public Toolbar toolbar;
    public PhotoView photoView;
    public ImageLoader imageLoader;
    public ProgressBar progressBar;
    /**
     * True while the toolbar is hidden: it starts false with the toolbar shown, and each tap after
     * a successful load flips it.
     */
    public boolean chromeVisible;

    /**
     * Values go straight into fields rather than an arguments bundle, so onViewCreated and the
     * load callbacks rely on the instance having been built here.
     */
    public static AttachmentPhotoFragment newInstance(Context context, Uri imageUri, DismissCallback callback) {
        AttachmentPhotoFragment instance = new AttachmentPhotoFragment();
        instance.context = context;
        instance.uri = imageUri;
        instance.callback = callback;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attachment_photo_viewer, container, false);
        toolbar = setupToolbar(rootView, R.id.toolbar, R.color.custom_toolbar_overlay);
        // The share menu and its click listener are added only when sharing is not disabled;
        // otherwise onMenuItemClick is never attached to the toolbar.
        if (!App.getInstance().isSharingDisabled()) {
            toolbar.inflateMenu(R.menu.menu_attachment_viewer);
            toolbar.setOnMenuItemClickListener(this);
        }
        photoView = rootView.findViewById(R.id.photo_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader must be set before loadImage runs, because loadImage uses it straight away.
        imageLoader  = ImageLoader.getInstance(context);
        chromeVisible = false;
        loadImage();
    }

    @Override
    public void onClose() {
        callback.onDismiss();
    }

    public final void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        // Zoom stays off while the progress bar shows and is turned on only in onSuccess.
        photoView.setZoomable(false);
        // With a null uri nothing is requested, so the progress bar stays visible and zoom stays
        // off.
        if (uri != null) {
            ImageRequest imageRequest = new ImageRequest(App.getInstance().loadCredential(),
                    uri.toString(), 1920);
            imageLoader.displayWithPlaceholder(imageRequest, photoView, null, new ImageLoader.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    photoView.setZoomable(true);
                    // The tap toggle is installed only after a successful load, so the toolbar
                    // cannot be hidden before an image is shown.
                    setupTapToggle();
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    final AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                    builder.setTitle(R.string.internal_open_file_format_not_supported_title);
                    builder.setMessage(R.string.internal_open_file_format_not_supported_message);
                    builder.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After the error dialog the viewer closes through onClose, which
                            // calls the dismiss callback, because there is no image to show.
                            onClose();
                        }
                    });
                    final AppDialog dialog = builder.create();
                    dialog.show();
                }
            }, false);
        }
    }

    public final void setupTapToggle() {
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                chromeVisible = !chromeVisible;
                // Example: the first tap sets the flag to true and hides the toolbar, and the
                // second tap sets it back and shows the toolbar again.
                toolbar.setVisibility(chromeVisible ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open_in_other_app:
                // The mime type is looked up from the uri and passed with it to openWithChooser,
                // whose false result brings up the unsupported-format dialog.
                final String mimeType = FileUtils.getMimeType(context, uri);
                if(!FileUtils.openWithChooser(context, uri, mimeType)){
                    // Unlike the load-error dialog, both the button and a cancel only dismiss this
                    // dialog and leave the viewer open.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.internal_open_file_format_not_supported_title)
                            .setMessage(R.string.internal_open_file_format_not_supported_message)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                // The item counts as handled whether or not an app opened; any other item id falls
                // through to false.
                return true;
        }
        return false;
    }
}
