/*
 * Describes a cached request for one kind and name under a credential, pointing at the base API
 * URL and a cache folder inside the app's cache directory.
 */
package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.util.HashMap;

public class CacheRequest extends BaseRequest {

    public String kind;
    public String name;

    @Override
    public String cacheKey() {
        // Joins four parts with dots; for example, uid "u1", sub "s2", kind "img" and name "a"
        // give "u1.s2.img.a", and an unset kind or name appears as "null".
        return credential.uid + "." + credential.sub + "." + kind + "." + name;
    }
    
    public CacheRequest(Credential credential) {
        super(credential);
        url = ApiUrls.BASE_URL;
        // The path ends with a separator so file names can be appended directly.
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator;
        cacheSize = 400;
    }

    public CacheRequest(Credential credential, String kind, String name) {
        this(credential);
        this.name = name;
        this.kind = kind;
        params = new HashMap<>();
        // The credential parameters go in first, followed by three fixed entries, the last of
        // which carries name.
        params.putAll(RequestParams.buildCredentialOnlyParams(this.credential));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.CACHE_PARAM_VALUE);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}), this.name);
    }
}
