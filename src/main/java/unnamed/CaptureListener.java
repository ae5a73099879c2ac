package unnamed;

import android.net.Uri;

import java.util.Date;

/**
 * What CaptureHelper reports about a camera shot or recording.
 */
public interface CaptureListener {

    void onImageCaptured(Date captureTime, Uri fileUri, int mediaType);

    void onVideoCaptured(Uri fileUri);

    void onStorageUnavailable();

    void onError(Exception e);

    void onCaptureFailed();

    void onCanceled();
}
