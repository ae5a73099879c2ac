package unnamed;

import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBAppList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of the app list request.
 */
public class AppListResponse {
    public final RBAppList appList;

    public AppListResponse(JSONObject json, Credential credential, String envId) throws JSONException {
        appList = new RBAppList(json, credential, envId);
    }
}
