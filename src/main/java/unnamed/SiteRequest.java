/*
 * Builds a request for one credential's site domain against ApiUrls.HOST and caches responses in
 * the app cache directory. The two-argument constructor adds decoded parameter keys for
 * ApiUrls.SITE_PARAM and for the domain.
 */
package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.util.HashMap;

public class SiteRequest extends BaseRequest {
    public String domain;
    public SiteRequest(Credential credential) {
        super(credential);
        url = ApiUrls.HOST;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath();
        cacheSize = 1280;
    }

    /**
     * The key is sub, a dot, then domain. With the one-argument constructor, domain stays null and
     * the key ends in "null".
     */
    @Override
    public String cacheKey() {
        return credential.sub + '.' + domain;
    }

    public SiteRequest(Credential credential, String domain) {
        this(credential);

        this.domain = domain;

        params = new HashMap<>();
        params.putAll(RequestBuilder.buildCredentialOnlyParams(this.credential));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.SITE_PARAM);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}), this.domain);
    }
}
