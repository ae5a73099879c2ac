package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.util.HashMap;

/**
 * A staff member's profile photo, downloaded from the staff service.
 */
public class ProfileImageRequest extends BaseRequest {

    public String uid;
    public String photo;

    public ProfileImageRequest(Credential credential, String uid, String photo) {
        super(credential);
        this.uid = uid;
        this.photo = photo;
        url = ApiUrls.STAFF_PROFILE;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{});
        cacheSize = 400;
        params = new HashMap<>();
        params.putAll(RequestParams.buildCredentialParams(credential));
        params.put(StringDecoder.decode(new byte[]{}), uid);
        params.put(StringDecoder.decode(new byte[]{}), photo);
    }

    @Override
    public String cacheKey() {
        return credential.sub + "." + uid + "." + photo;
    }
}
