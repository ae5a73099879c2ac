/*
 * Second step of findFileInFolder. It receives the fetched Drive File and, if the file's parents
 * lack the resolved folder ID, starts a CopyFileTask that copies it there under the requested
 * name. Otherwise it passes the File straight to the original callback. Errors and non-File
 * results also go to that callback.
 */
package unnamed;

import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.google.api.services.drive.model.File;

public class ParentCheckCallback implements DriveClient.DriveCallback {
    public final ResolveFolderCallback outer;
    public final String parentId;

    public ParentCheckCallback(ResolveFolderCallback outer, String parentId) {
        this.outer = outer;
        this.parentId = parentId;
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof File) {
            File file = (File) object;
            // A file with no parent list counts as outside the folder and is copied.
            if (file.getParents() == null || !file.getParents().contains(this.parentId)) {
                outer.driveClient.new CopyFileTask(outer.fileId, outer.newName, outer.callback).execute(new String[]{parentId});
            } else {
                outer.callback.onSuccess(file);
            }
        } else {
            outer.callback.onError(new InvalidParameterException(StringDecoder.decode(new byte[]{})));
        }
    }

    @Override
    public void onError(Exception e) {
        outer.callback.onError(e);
    }
}
