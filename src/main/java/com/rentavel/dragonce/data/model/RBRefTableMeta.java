/*
 * Describes a reference table parsed from JSON. The constructor stores the given key as title and
 * reads the label, read-only flag, value field and field name. It optionally builds a layout from
 * an embedded schema string, and builds add settings and an item sequence from an add-settings
 * object. getTitle returns the label while getKey returns the stored key, so these getters do not
 * match the field names.
 */
package com.rentavel.dragonce.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBRefTableMeta {
    public String title;
    public String label;
    public boolean readOnly;
    public String valueField;
    public String fieldName;
    public HashMap<String, RBTableMeta.RBTableAddSetting> addSettings;
    public ArrayList<String> sequence;
    public RBTableMeta.RBTableLayout layout;

    public RBRefTableMeta(String key, JSONObject jsTbl) throws JSONException {
        title = key;
        label = jsTbl.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        readOnly = jsTbl.optString(StringDecoder.b(new byte[] {})).equals(StringDecoder.b(new byte[] {}));
        valueField = jsTbl.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        fieldName = jsTbl.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        String tableSchema = jsTbl.optString(StringDecoder.b(new byte[] {}));
        // The schema arrives as JSON text. Null, the literal "null", empty text or "[]" means no
        // layout, and layout stays null.
        if (tableSchema != null && !tableSchema.equals("null") && !tableSchema.isEmpty() && !tableSchema.equals("[]")) {
            JSONObject jsTblSchema = new JSONObject(tableSchema);
            // A schema value of 5 selects RBTableLayoutModeFive. If building that throws, the
            // plain layout is used instead, so a bad schema falls back rather than failing the
            // constructor.
            if (jsTblSchema.optInt("") == 5) {
                try {
                    layout = new RBTableMeta.RBTableLayoutModeFive(jsTblSchema);
                } catch (Exception ex) {
                    layout = new RBTableMeta.RBTableLayout(jsTblSchema);
                }
            } else
                layout = new RBTableMeta.RBTableLayout(jsTblSchema);
        }
        // addSettings and sequence stay null when their parts are absent, so callers of
        // getAddSettings and getSequence must handle null.
        if (!jsTbl.isNull("addset")) {
            JSONObject jsTblAdd = jsTbl.optJSONObject(StringDecoder.b(new byte[] {}));
            if (!jsTblAdd.isNull("item")) {
                JSONObject jsSetKey = jsTblAdd.optJSONObject(StringDecoder.b(new byte[] {}));
                if (jsSetKey != null) {
                    addSettings = new HashMap<>();
                    Iterator<String> jsSetVals = jsSetKey.keys();
                    while (jsSetVals.hasNext()) {
                        String ssettingKey = jsSetVals.next();
                        // Each setting is stored under its name and also receives that name.
                        addSettings.put(ssettingKey, new RBTableMeta.RBTableAddSetting(ssettingKey, jsSetKey.optJSONObject(ssettingKey)));
                    }
                }
            }
            if (!jsTblAdd.isNull("seq")) {
                JSONArray jsSetKey = jsTblAdd.optJSONArray(StringDecoder.b(new byte[] {}));
                if (jsSetKey != null) {
                    sequence = new ArrayList<String>();
                    // Keeps array order; optString turns a non-string item into its string form
                    // and a missing one into an empty string.
                    for (int j = 0; j < jsSetKey.length(); j++) {
                        String itemSequence = jsSetKey.optString(j);
                        sequence.add(itemSequence);
                    }
                }
            }

        }
    }

    public String getTitle() {
        return label;
    }

    public RBTableMeta.RBTableLayout getLayout() {
        return layout;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getKey() {
        return title;
    }

    public String getValueField() {
        return valueField;
    }

    public HashMap<String, RBTableMeta.RBTableAddSetting> getAddSettings() {
        return addSettings;
    }

    public ArrayList<String> getSequence() {
        return sequence;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
