package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;

/**
 * A file that waits in the credential's upload folder to be sent (a video's preview image, a drawing).
 */
public class UploadRequest extends BaseRequest {

    public String fileName;

    public UploadRequest(Credential credential) {
        super(credential);
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{})
                + File.separator + credential.sub + File.separator + credential.uid;
    }

    public UploadRequest(Credential credential, String fileName) {
        this(credential);
        this.fileName = fileName;
    }

    @Override
    public String cacheKey() {
        return String.valueOf(fileName);
    }
}
