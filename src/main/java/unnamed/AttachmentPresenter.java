package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity;

/**
 * Builds the attachment viewer: the photo, video or audio viewer for the file the intent names (its data
 * uri and its MIME type), closing the screen when the viewer closes.
 */
public class AttachmentPresenter {

    public AttachmentPresenter(final AttachmentViewerActivity activity) {
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        String mimeType = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
        if (mimeType == null) mimeType = activity.getContentResolver().getType(uri);
        DismissCallback callback = activity::finish;
        Fragment viewer;
        if (mimeType != null && mimeType.startsWith("video/")) {
            viewer = VideoViewerFragment.newInstance(activity, uri, callback);
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            viewer = AudioViewerFragment.newInstance(activity, uri, callback);
        } else {
            viewer = AttachmentPhotoFragment.newInstance(activity, uri, callback);
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.attachment_viewer_container, viewer)
                .commit();
    }
}
