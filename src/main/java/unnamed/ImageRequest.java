package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;

/**
 * An image at a URI (a local file or content URI, or a web address), decoded to at most maxSize pixels.
 */
public class ImageRequest extends BaseRequest {

    public ImageRequest(Credential credential, String uri, int maxSize) {
        super(credential);
        url = uri;
        cacheSize = maxSize;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{});
    }

    @Override
    public String cacheKey() {
        return Integer.toHexString(String.valueOf(url).hashCode()) + "." + cacheSize;
    }
}
