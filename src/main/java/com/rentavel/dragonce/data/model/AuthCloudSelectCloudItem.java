/*
 * Represents one selectable entry in a list, built from a JSON object. The object's full text is
 * kept in json, while label, value and key are read by decoded names; selected and position are
 * supplied by the caller.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class AuthCloudSelectCloudItem {
    public String json;
    public String label;
    public String key;
    public String value;
    public boolean selected;

    public int getPosition() {
        return position;
    }

    public int position;

    public String getKey() {
        return key;
    }

    public String getJson() {
        return json;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Single-argument form marks the item unselected and sets position to -1.
     */
    public AuthCloudSelectCloudItem(JSONObject itemObject) {
        this(itemObject, false, -1);
    }

    public AuthCloudSelectCloudItem(JSONObject itemObject, boolean selected, int position) {
        // itemObject must be non-null, since toString is called on it first; missing fields become
        // empty strings through optString.
        this.json = itemObject.toString();
        this.label = itemObject.optString(StringDecoder.decode(new byte[]{}));
        this.value = itemObject.optString(StringDecoder.decode(new byte[]{}));
        this.key = itemObject.optString(StringDecoder.decode(new byte[]{}));
        this.selected = selected;
        this.position = position;
    }
}
