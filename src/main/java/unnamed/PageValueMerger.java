/*
 * Merges a page value given as JSON text into an RBPageValue. A nested object is taken from the
 * parsed text, and each of its keys is routed by prefix either into the widget map or into the
 * extra values. Widget entries are merged field by field over the existing widget's JSON. One
 * field is cleared when its new value is null, empty or an empty JSON literal. Each merged result
 * then replaces the stored widget.
 */
package unnamed;

import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PageValueMerger {
    public static void mergePageValues(String newPageValue, RBPageValue pageValueOut) throws JSONException {
        JSONObject inputObj = new JSONObject(newPageValue).optJSONObject(StringDecoder.decode(new byte[]{}));
        Iterator<String> keys = inputObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("")) {
                Iterator<String> widgetDataKeys = inputObj.optJSONObject(key).keys();
                RBWidgetRuntimeMeta oldWidget = pageValueOut.getWidgets().get(key);
                // A widget not yet stored starts from an empty object, so for a stored widget any
                // field missing from the input keeps its old value.
                JSONObject oldWidgetValue = oldWidget == null ? new JSONObject() : oldWidget.toJsonOrNull();
                while (widgetDataKeys.hasNext()) {
                    String widgetKey = widgetDataKeys.next();
                    oldWidgetValue.put(widgetKey, inputObj.optJSONObject(key).opt(widgetKey));
                }
                if (inputObj.optJSONObject(key).isNull("")) {
                    oldWidgetValue.remove(StringDecoder.decode(new byte[]{}));
                } else {
                    String value = inputObj.optJSONObject(key).getString(StringDecoder.decode(new byte[]{}));
                    // An empty string, "[]" or "{}" removes that field from the merged widget,
                    // even though the copy loop above has just written it. For example, a value of
                    // "[]" leaves no such field at all.
                    if (value.isEmpty()) {
                        oldWidgetValue.remove(StringDecoder.decode(new byte[]{}));
                    } else if (value.equals("[]")) {
                        oldWidgetValue.remove(StringDecoder.decode(new byte[]{}));
                    } else if (value.equals("{}")) {
                        oldWidgetValue.remove(StringDecoder.decode(new byte[]{}));
                    }
                }
                // Stores a fresh RBWidgetRuntimeMeta built from the merged JSON in place of the
                // old entry.
                pageValueOut.getWidgets().put(key, new RBWidgetRuntimeMeta(oldWidgetValue));
            } else if (key.startsWith("")) {
                pageValueOut.getExtraValues().put(key, inputObj.optString(key));
            }
        }
    }
}
