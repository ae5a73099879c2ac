package unnamed;

import com.rentavel.dragonce.data.model.DragonceSystemData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The reply to a system-data request: its files, the data and form texts, and the final progress. */
public class SystemDataPayload {

    public final List<DragonceSystemData> items = new ArrayList<>();
    public final int finalProgress;
    public final String dataText;
    public final String formText;

    public SystemDataPayload(JSONObject result, String tag) {
        JSONArray files = result.optJSONArray(StringDecoder.decode(new byte[]{}));
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            if (file != null) {
                items.add(new DragonceSystemData(file, tag));
            }
        }
        this.finalProgress = result.optInt(StringDecoder.decode(new byte[]{}));
        this.dataText = result.optString(StringDecoder.decode(new byte[]{}));
        this.formText = result.optString(StringDecoder.decode(new byte[]{}));
    }
}
