/*
 * Represents one dropdown choice: the value is the given key, the label comes from a nested object
 * inside the JSON text, and the choice starts unselected.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBDropdownOption {
    public String value;
    public String label;
    public boolean selected;

    public RBDropdownOption(String k, String content) throws JSONException {
        value = k;
        // Content must be JSON object text, or JSONException is thrown.
        JSONObject json = new JSONObject(content);
        json = json.optJSONObject(StringDecoder.decode(new byte[]{}));
        label = json.optString(StringDecoder.decode(new byte[]{}));
        selected = false;
    }

    public void setSelected(boolean s) {
        selected = s;
    }
}
