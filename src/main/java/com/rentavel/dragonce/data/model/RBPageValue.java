/*
 * Holds a page's runtime state: widget metadata by id, loose extra values, a title, raw nmap JSON
 * text and a list of error messages. It also converts that state to and from JSON. The JSONObject
 * constructor routes incoming keys into widgets or extras, reads the title and nmap, and turns an
 * errors object into display strings, using app resources when a message is missing. toJsonString
 * writes the widgets, title and non-empty nmap back out, and buildFlatValues produces one map of
 * wrapped keys. mergeWidgets folds another widget map into this one, and RBReportMeta reads the
 * widgets and extras directly.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonConverter2;
import unnamed.StringDecoder;

/**
 * Implements Serializable, so Java serialization of an instance also needs every widget and extra
 * value stored in the maps to be serializable.
 */
public class RBPageValue implements Serializable {
    public String pageTitle;
    public HashMap<String, RBWidgetRuntimeMeta> widgets;
    public HashMap<String, Object> extraValues;
    public ArrayList<String> errors;
    /**
     * Kept as text: getNmapObject parses it on demand, and toJsonString embeds it only when it is
     * non-empty and not an empty object or array.
     */
    public String nmapJson;

    /**
     * Creates the three collections so a fresh instance has non-null widgets, extras and errors;
     * pageTitle and nmapJson stay null.
     */
    public RBPageValue() {
        extraValues = new HashMap<>();
        widgets = new HashMap<>();
        errors = new ArrayList<>();
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    /**
     * Writes each widget's own toJson under its id, then the title and the optional nmap object.
     * Any exception is printed and swallowed, so the returned text holds only the entries put
     * before the failure.
     */
    public String toJsonString() {
        JSONObject pageValues = new JSONObject();
        try {
            for (Map.Entry<String, RBWidgetRuntimeMeta> w : getWidgets().entrySet()) {
                pageValues.put(w.getKey(), w.getValue().toJson());
            }

            pageValues.put(StringDecoder.b(new byte[] {}), pageTitle);
            // The null check must come first to avoid calling equals on null, and the "[]" check
            // matters because new JSONObject rejects array text.
            if (nmapJson != null && !nmapJson.equals("[]") && !nmapJson.equals("{}") && !nmapJson.isEmpty()) {
                pageValues.put(StringDecoder.b(new byte[] {}), new JSONObject(nmapJson));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pageValues.toString();
    }

    /**
     * Starts from a raw copy of extraValues, then adds one or more entries for each widget that
     * has usable JSON, and finally adds each extra again under a wrapped key. A later put replaces
     * an earlier one that has the same key.
     */
    public HashMap<String, Object> buildFlatValues() throws JSONException {
        HashMap<String, Object> result = new HashMap<>();
        result.putAll(extraValues);

        for (Map.Entry<String, RBWidgetRuntimeMeta> w : widgets.entrySet()) {
            // Widgets whose toJsonOrNull returns null contribute nothing.
            JSONObject pageVal = w.getValue().toJsonOrNull();
            if (pageVal == null || pageVal.isNull(""))
                continue;

            // A nested object or array is passed as text to JsonConverter2.toMap, with a prefix
            // built around the widget id. Any other value is stored directly as a string under a
            // wrapped id key.
            if (pageVal.opt(StringDecoder.b(new byte[] {})) instanceof JSONObject || pageVal.opt(StringDecoder.b(new byte[] {})) instanceof JSONArray) {
                String pagePrefix = StringDecoder.b(new byte[] {});
                String pageValues = pageVal.optString(StringDecoder.b(new byte[] {}));
                result.putAll(JsonConverter2.toMap(pageValues, pagePrefix + w.getKey() + StringDecoder.b(new byte[] {})));
            } else
                result.put(StringDecoder.b(new byte[] {}) + w.getKey() + StringDecoder.b(new byte[] {}), pageVal.optString(StringDecoder.b(new byte[] {})));
        }

        // The extras were already copied under their plain keys at the start, so each extra can
        // end up in the result twice.
        for (Map.Entry e : extraValues.entrySet()) {
            result.put(StringDecoder.b(new byte[] {}) + e.getKey() + StringDecoder.b(new byte[] {}), e.getValue());
        }

        return result;
    }

    /**
     * Parses nmapJson anew on every call. Null, malformed or array text falls back to an empty
     * JSONObject instead of throwing.
     */
    public JSONObject getNmapObject() {
        try {
            return new JSONObject(nmapJson);
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    public HashMap<String, Object> getExtraValues() {
        return extraValues;
    }

    public HashMap<String, RBWidgetRuntimeMeta> getWidgets() {
        return widgets;
    }

    /**
     * For each incoming id, an existing widget absorbs the new one through its merge method.
     * Otherwise the incoming object is inserted as is, so both maps then hold the same instance.
     */
    public void mergeWidgets(HashMap<String, RBWidgetRuntimeMeta> wdgtCollection) throws JSONException {
        for (Map.Entry<String, RBWidgetRuntimeMeta> w2 : wdgtCollection.entrySet()) {
            if (widgets.get(w2.getKey()) != null)
                widgets.get(w2.getKey()).merge(w2.getValue());
            else
                widgets.put(w2.getKey(), w2.getValue());
        }
    }
    /**
     * Builds a page from its JSON form. Each key is sent by its prefix to widgets or extraValues,
     * and a key that matches neither branch is dropped.
     */
    public RBPageValue(JSONObject pageValuesObj) throws JSONException {
        // Must run first so the collections exist before the loop puts into them.
        this();
        Iterator<String> keys = pageValuesObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            if (key.startsWith("")) {
                widgets.put(key, new RBWidgetRuntimeMeta(pageValuesObj.optJSONObject(key)));
            } else if (key.startsWith("")) {
                extraValues.put(key, pageValuesObj.optString(key));
            }
        }
        pageTitle = pageValuesObj.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        // nmapJson stays null unless the page carries an nmap value.
        if (!pageValuesObj.isNull("nmap")) {
            nmapJson = pageValuesObj.getString(StringDecoder.b(new byte[] {}));
        }

        // Error entries are the values of an object; toJSONArray(names()) gathers them in
        // key-iteration order and discards the keys.
        JSONObject errorsObj = pageValuesObj.optJSONObject(StringDecoder.b(new byte[] {}));
        if (errorsObj != null && errorsObj.length() > 0) {
            JSONArray errorsJson = errorsObj.toJSONArray(errorsObj.names());
            for (int i = 0; i < errorsJson.length(); i++) {
                JSONObject errorObj = errorsJson.optJSONObject(i);
                String code = errorObj.optString(StringDecoder.b(new byte[] {}));
                String msg = errorObj.optString(StringDecoder.b(new byte[] {}));
                // An entry with no message gets localized text: the code picks a resource, which
                // defaults to the network error for unknown codes, and fills the generic error
                // template with it. Example: code "miss_key" with an empty message adds the
                // template filled with rb_external_ds_miss_key.
                if (msg == null || msg.isEmpty()) {
                    int errorId = R.string.rb_external_ds_network_err;
                    switch (code) {
                        case "network_err":
                            errorId = R.string.rb_external_ds_network_err;
                            break;
                        case "empty_rsp":
                            errorId = R.string.rb_external_ds_empty_rsp;
                            break;
                        case "miss_tok":
                            errorId = R.string.rb_external_ds_miss_tok;
                            break;
                        case "no_val_const":
                            errorId = R.string.rb_external_ds_no_val_const;
                            break;
                        case "miss_key":
                            errorId = R.string.rb_external_ds_miss_key;
                            break;
                    }

                    String errDesc = App.getInstance().getFormattedString(R.string.rb_external_ds_error_detected, App.getInstance().getResourceString(errorId));

                    errors.add(errDesc);
                } else
                    errors.add(msg);

            }
        }

    }
}
