package unnamed;

import com.rentavel.dragonce.data.model.RBApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of the page list request: the app with its pages.
 */
public class MobilePageListResult {
    public final RBApp pages;

    public MobilePageListResult(JSONObject json, String appId, String sub, String envId) throws JSONException {
        pages = new RBApp(1, json, appId, sub, envId);
    }
}
