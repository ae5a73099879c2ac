package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.util.HashMap;

/** A file uploaded to an RB app's image uploader, downloaded through the app files service into the app's store. */
public class FileRequest extends BaseRequest {
    public String fileKey;

    public FileRequest(Credential credential, String envId, String appId, String fileEnvId, int fileId, HashMap<String, Object> params) {
        super(credential);
        this.url = ApiUrls.APP_FILES_URL;
        this.params = params;
        this.cacheDir = ApiClient2.getStoreDir(App.getInstance(), appId);
        this.fileKey = envId + "_" + fileEnvId + "_" + fileId;
    }

    @Override
    public String cacheKey() {
        return fileKey;
    }
}
