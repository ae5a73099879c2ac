package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.util.HashMap;

/** A company document that is a picture: kept in the account's photo cache under its resource id. */
public class CredentialStorage extends BaseRequest {

    public String rscId;

    public CredentialStorage(Credential credential, String rscId) {
        super(credential);
        this.rscId = rscId;
        url = ApiUrls.FILE_DOWNLOAD_URL;
        params = new HashMap<>();
        params.putAll(RequestParams.buildCredentialOnlyParams(credential));
        params.put(StringDecoder.decode(new byte[]{}), rscId);
        cacheDir = CacheDirs.resolve(App.getInstance(), CacheDirs.PHOTO, null, credential.sub, credential.uid).getPath();
    }

    @Override
    public String cacheKey() {
        return rscId;
    }

    public String getRscId() {
        return rscId;
    }

    public String getMime() {
        return "image/*";
    }
}
