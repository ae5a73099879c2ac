/*
 * Request for a file owned by a credential. It targets ActionTypes.CREDENTIAL_FILE, uses its own
 * cache subdirectory and sets the cache size to zero. The longer constructor adds a subtype, an
 * identifier and a copy of the extras as params.
 */
package unnamed;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;

import java.io.File;
import java.util.HashMap;

public class CredentialFile extends BaseRequest {
    public String category;

    public CredentialFile(Credential credential, String category) {
        super(credential);
        this.category = category;
        url = ActionTypes.CREDENTIAL_FILE;
        cacheDir = FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator + StringDecoder.decode(new byte[]{});
        cacheSize = 0;
    }

    /**
     * Builds the key that identifies this file.
     */
    @Override
    public String cacheKey() {
        // For example, sub "u1", category "doc", subtype "a" and identifier "7" give "u1.doc.a.7".
        // Through the short constructor, subtype and identifier are null and appear as "null".
        return credential.sub + "." + category + "." + subtype + "." + identifier;
    }

    public CredentialFile(Credential credential, String category, String subtype, String identifier, HashMap<String, Object> extras) {
        this(credential, category);
        this.identifier = identifier;
        this.subtype = subtype;
        params = new HashMap<>();
        // Null extras make putAll throw NullPointerException.
        params.putAll(extras);
    }

    public String identifier;

    public String subtype;
}
