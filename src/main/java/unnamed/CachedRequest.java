/*
 * Builds an API request whose response is cached in a subdirectory of the app cache directory,
 * keyed by credential and category. The three-argument constructor first chains to the
 * one-argument one for URL and cache settings. It then fills params with the credential fields,
 * the cache action, the token and the category.
 */
package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.util.HashMap;

public class CachedRequest extends BaseRequest {

    public String token;

    public String category;

    public CachedRequest(Credential credential) {
        super(credential);
        url = ApiUrls.API_URL;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{}) + File.separator;
        cacheSize = 1280;
    }

    @Override
    public String cacheKey() {
        // For example, uid "u1", sub "s", category "news" and token "t" give "u1.s.news.t"; an
        // unset category or token appears as "null".
        return this.credential.uid + "." + this.credential.sub + "." + category + "." + token;
    }

    public CachedRequest(Credential credential, String category, String token) {
        this(credential);
        this.token = token;
        this.category = category;
        params = new HashMap<>();
        params.putAll(RequestParams.buildCredentialOnlyParams(credential));
        params.put(StringDecoder.decode(new byte[]{}), ApiUrls.CACHE_ACTION);
        params.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        params.put(StringDecoder.decode(new byte[]{}), this.token);
        params.put(StringDecoder.decode(new byte[]{}), this.category);
    }

}
