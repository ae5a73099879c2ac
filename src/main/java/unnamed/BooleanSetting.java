/*
 * Reads one flag from a JSON object: enabled is true only when a string field, or its default,
 * equals a fixed value.
 */
package unnamed;

import org.json.JSONObject;

public class BooleanSetting {
    public boolean enabled;

    public BooleanSetting(JSONObject job) {
        job.optString(StringDecoder.decode(new byte[]{}));
        this.enabled = job.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    }
}
