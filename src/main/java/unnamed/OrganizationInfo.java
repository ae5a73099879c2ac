/*
 * Reads an organization name from a nested JSON object; a missing nested object causes a
 * NullPointerException.
 */
package unnamed;

import org.json.JSONObject;

public class OrganizationInfo {
    public String organizationName;

    public OrganizationInfo(JSONObject jSONObject) {
        this.organizationName = jSONObject.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{}));
    }
}
