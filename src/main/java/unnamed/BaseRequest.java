package unnamed;

import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A media file of the app: the service it is downloaded from (url and params, sent with its credential),
 * the directory and file name it is kept under, and the largest size it is decoded to (0: the loader's
 * default). Its key names the file: requests with one key are one file to the loaders and caches.
 */
public class BaseRequest implements Serializable {

    public Credential credential;
    public String url;
    public HashMap<String, Object> params;
    public String cacheDir;
    public int cacheSize;

    public BaseRequest(Credential credential) {
        this.credential = credential;
    }

    public String cacheKey() {
        return String.valueOf(url);
    }

    public Credential getCredential() {
        return credential;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public int getMaxSize() {
        return cacheSize;
    }

    public String getFileName() {
        return cacheKey();
    }

    public File getDirectory() {
        return new File(cacheDir);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && cacheKey().equals(((BaseRequest) other).cacheKey());
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
