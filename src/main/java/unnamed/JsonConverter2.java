package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Flattens JSON text into request parameters: nested objects and arrays become keys with their
 * path in brackets after the prefix, e.g. {"a":{"b":1}} with prefix "w" gives w[a][b] = 1. Without a
 * prefix the top-level keys stand bare.
 */
public class JsonConverter2 {

    public static HashMap<String, Object> toMap(String json, String prefix) throws JSONException {
        HashMap<String, Object> result = new HashMap<>();
        if (json != null && !json.trim().isEmpty()) {
            flatten(new JSONTokener(json).nextValue(), prefix, result);
        }
        return result;
    }

    private static void flatten(Object value, String prefix, HashMap<String, Object> out) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                flatten(object.opt(key), child(prefix, key), out);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                flatten(array.opt(i), child(prefix, String.valueOf(i)), out);
            }
        } else if (prefix != null) {
            out.put(prefix, value == JSONObject.NULL ? "" : value);
        }
    }

    private static String child(String prefix, String key) {
        return prefix == null || prefix.isEmpty() ? key : prefix + "[" + key + "]";
    }
}
