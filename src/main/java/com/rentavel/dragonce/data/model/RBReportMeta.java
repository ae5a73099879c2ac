/*
 * Holds a report's title, template and mapping JSON, and turns a page's current values into report
 * parameters. buildParams reads the mapping as pairs of report key and widget id. For each pair it
 * looks up the widget's value and any extra stored under a prefixed widget id, then adds the
 * title. The JSONObject constructor fills the fields.
 */
package com.rentavel.dragonce.data.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.StringDecoder;

public class RBReportMeta {
    public String title;
    public String template;
    public String mappingJson;

    public RBReportMeta(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Every mapped key gets an entry: a missing widget, or one with no JSON form, gets a fallback
     * value. Mapping text that parses to something other than an object adds nothing, and
     * malformed text throws JSONException to the caller.
     */
    public HashMap<String, String> buildParams(RBPageValue pageValue) throws JSONException {
        HashMap<String, String> result = new HashMap<>();
        if (mappingJson != null && !mappingJson.isEmpty()) {
            Object js = new JSONTokener(mappingJson).nextValue();
            if (js instanceof JSONObject) {
                JSONObject jsMap = (JSONObject) js;

                Iterator<String> keys = jsMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String widgetId = jsMap.optString(key);

                    RBWidgetRuntimeMeta widget = pageValue.getWidgets().get(widgetId);
                    JSONObject widgetJson = widget == null ? null : widget.toJsonOrNull();
                    String val = widgetJson == null ? StringDecoder.b(new byte[] {}) : widgetJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
                    result.put(key, val);

                    // The cast relies on extras being strings, which RBPageValue's JSONObject
                    // constructor stores via optString.
                    String notesVal = (String) pageValue.getExtraValues().get(StringDecoder.b(new byte[] {}) + widgetId);
                    if (notesVal != null && !notesVal.isEmpty())
                        result.put(StringDecoder.b(new byte[] {}) + key, notesVal);
                }
            }
        }

        // Put last, so the title replaces any mapped entry that has the same key.
        if (title != null)
            result.put(StringDecoder.b(new byte[] {}), title);

        return result;
    }
    /**
     * Each field is null when its key is absent or JSON null, and otherwise holds its string form.
     */
    public RBReportMeta(JSONObject jsReport) {
        jsReport.toString();
        title = jsReport.isNull(StringDecoder.b(new byte[] {})) ? null : jsReport.optString(StringDecoder.b(new byte[] {}));
        mappingJson = jsReport.isNull(StringDecoder.b(new byte[] {})) ? null : jsReport.optString(StringDecoder.b(new byte[] {}));
        if (!jsReport.isNull(StringDecoder.b(new byte[] {})))
            jsReport.optString(StringDecoder.b(new byte[] {}));

        if (!jsReport.isNull(StringDecoder.b(new byte[] {})))
            jsReport.optString(StringDecoder.b(new byte[] {}));

        template = jsReport.isNull(StringDecoder.b(new byte[] {})) ? null : jsReport.optString(StringDecoder.b(new byte[] {}));
    }
}
