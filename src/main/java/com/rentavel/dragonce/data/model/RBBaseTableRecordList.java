/*
 * Holds a table's record list parsed from a JSON response. The base class keeps a total count and
 * a map of string values read from the response. Subclasses supply record storage, ordering,
 * deletion counts and merging through the abstract methods. Record is an inner map from field
 * names to string values, built from one JSON object, with an optional key and a deleted flag.
 * Subclass JSON constructors call the base JSON constructor first, so total and values are filled
 * before they parse their records.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.StringDecoder;

public abstract class RBBaseTableRecordList {
    //abstract methods, override in subclass
    public abstract void mergeFrom(RBBaseTableRecordList other);

    public abstract void clear();

    abstract public int getDeletedCount();

    public abstract RBBaseTableRecordList.Record getRecordAt(int index);

    public abstract RBBaseTableRecordList.Record getOriginalRecord(String key);

    public abstract RBBaseTableRecordList.Record getOriginalRecordAt(int index);

    abstract public void setDeletedCount(int count);

    abstract public int size();

    /**
     * Filled by the JSON constructor with optString, so nested JSON is kept as its text form;
     * parseValue turns that text back into a JSON value.
     */
    public HashMap<String, String> values;
    public int total = 0;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public RBBaseTableRecordList() {
        values = new HashMap<>();
    }

    /**
     * putAll overwrites any existing entry that has the same key.
     */
    public void addValues(HashMap<String, String> fields) {
        values.putAll(fields);
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    /**
     * Returns null when the key is absent; otherwise nextValue yields a JSONObject, JSONArray,
     * Number, Boolean, String or JSONObject.NULL, e.g. stored "[1,2]" gives a JSONArray and "42"
     * gives an Integer; malformed text throws JSONException.
     */
    public Object parseValue(String s) throws JSONException {
        String v = values.get(s);
        if (v != null) return new JSONTokener(v).nextValue();
        return null;
    }

    /**
     * When the response lacks these sections, total stays 0 and values stays empty.
     */
    public RBBaseTableRecordList(JSONObject response) {
        super();
        if (!response.isNull("total")) total = response.optInt(StringDecoder.decode(new byte[]{}));
        this.values = new HashMap<>();
        if (!response.isNull("schema")) {
            JSONObject fields = response.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (fields != null && fields.length() > 0) {
                Iterator fieldsKey = fields.keys();
                while (fieldsKey.hasNext()) {
                    String key = (String) fieldsKey.next();
                    values.put(key, fields.optString(key));
                }
            }
        }
    }

    /**
     * Inner, non-static class, so every Record needs an enclosing list instance; fields whose JSON
     * value is null are not stored.
     */
    public class Record extends HashMap<String, String> implements Serializable {
        public boolean deleted;
        public String key;

        public Record(JSONObject rec) {
            Iterator iterator = rec.keys();
            while (iterator.hasNext()) {
                String field = (String) iterator.next();
                if (!rec.isNull(field)) this.put(field, rec.optString(field));
                // Any field whose name starts with "delete" and reads as "1" marks the record
                // deleted, e.g. {"deleted":"1"} or {"deleted":1}, since optString turns 1 into
                // "1".
                if (field.startsWith("delete") && rec.optString(field).equals("1")) this.deleted = true;
            }
        }

        public Record(JSONObject rec, String key) {
            this(rec);
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }

}
