/*
 * Converts report data into a JSON object and lets the caller choose whether to include device
 * data.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonSerializer {

    JSONObject toJson(ReportData settings, boolean includeDeviceData);
}
