/*
 * Describes a data source read from a JSON object: a table name, a display label and an optional
 * column, kept serializable alongside the table metadata that refers to it.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBDataSource implements Serializable {
    public String tableName;
    public String label;
    public String column;

    public RBDataSource(JSONObject json) {
        json.optString(StringDecoder.decode(new byte[]{}));
        json.optString(StringDecoder.decode(new byte[]{}));
        tableName = json.optString(StringDecoder.decode(new byte[]{}));
        label = json.optString(StringDecoder.decode(new byte[]{}));
        // Column stays null when its key is missing or holds JSON null, so getColumn and
        // RBJoinTableDrillDown.getSourceColumn can return null; the other fields fall back to
        // optString's empty-string default.
        column = json.isNull(StringDecoder.decode(new byte[]{})) ? null : json.optString(StringDecoder.decode(new byte[]{}));
        json.optString(StringDecoder.decode(new byte[]{}));
    }

    public String getTableName() {
        return tableName;
    }

    public String getLabel() {
        return label;
    }

    public String getColumn() {
        return column;
    }
}
