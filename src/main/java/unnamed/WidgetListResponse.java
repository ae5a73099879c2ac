package unnamed;

import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The runtime state of the asked widgets in a page load reply. */
public class WidgetListResponse {
    public HashMap<String, RBWidgetRuntimeMeta> widgets = new HashMap<>();

    public WidgetListResponse(JSONObject reply, ArrayList<String> keys) throws JSONException {
        for (String key : keys) {
            JSONObject widget = reply.optJSONObject(key);
            if (widget != null) {
                widgets.put(key, new RBWidgetRuntimeMeta(widget));
            }
        }
    }

    public HashMap<String, RBWidgetRuntimeMeta> getWidgets() {
        return widgets;
    }
}
