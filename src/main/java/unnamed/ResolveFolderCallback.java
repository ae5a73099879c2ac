/*
 * First step of findFileInFolder. Given the resolved folder ID as a String, it fetches the file's
 * metadata and passes that folder ID on to ParentCheckCallback. Errors, and results that are not a
 * String, go straight to the wrapped callback without any fetch.
 */
package unnamed;

import com.rentavel.dragonce.network.exception.InvalidParameterException;

/** Callback chain that ensures a file exists under the resolved folder and copies it when needed. */
public class ResolveFolderCallback implements DriveClient.DriveCallback {
    public final DriveClient driveClient;
    public final String fileId;
    public final DriveClient.DriveCallback callback;
    public final String newName;

    public ResolveFolderCallback(DriveClient driveClient, String fileId, DriveClient.DriveCallback callback, String newName) {
        this.driveClient = driveClient;
        this.fileId = fileId;
        this.callback = callback;
        this.newName = newName;
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof String) {
            String folderId = (String) object;
            driveClient.getFile(this.fileId, new ParentCheckCallback(this, folderId));
        } else {
            callback.onError(new InvalidParameterException(StringDecoder.decode(new byte[]{})));
        }
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
