package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.util.HashMap;

/**
 * An image attached to a discussion item, downloaded from the attachment service by its identifying values.
 */
public class CloudRequest extends BaseRequest {

    public String serial;
    public String vendor;
    public String model;
    public String region;
    public String listType;
    public String channel;

    public CloudRequest(Credential credential, String serial, String vendor, String model, String region, String listType, String channel) {
        super(credential);
        this.serial = serial;
        this.vendor = vendor;
        this.model = model;
        this.region = region;
        this.listType = listType;
        this.channel = channel;
        url = ApiUrls.DOWNLOAD_ATTACHMENT;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{});
        cacheSize = 1280;
        params = new HashMap<>();
        params.putAll(RequestParams.buildCredentialParams(credential));
        params.put(StringDecoder.decode(new byte[]{}), serial);
        params.put(StringDecoder.decode(new byte[]{}), vendor);
        params.put(StringDecoder.decode(new byte[]{}), model);
        params.put(StringDecoder.decode(new byte[]{}), region);
        params.put(StringDecoder.decode(new byte[]{}), listType);
        params.put(StringDecoder.decode(new byte[]{}), channel);
    }

    @Override
    public String cacheKey() {
        return credential.sub + "." + serial + "." + region + "." + channel;
    }
}
