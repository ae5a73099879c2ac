/*
 * Keeps a table's record list in three linked structures. The records map holds the current rows
 * by key, originalRecords holds the rows from the original-data section, and seq holds the display
 * order of keys that the index-based getters go through. The JSON constructor runs the base parse,
 * then reads the original data, then the current data. Last, it replaces seq with an explicit
 * sequence array when the response has one. mergeFrom and clear act on all three structures
 * together.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBGeneralTableRecordList extends RBBaseTableRecordList {
    /**
     * The final keyword fixes only the reference; the map's contents still change through
     * mergeFrom and clear.
     */
    public final HashMap<String, Record> originalRecords;
    public HashMap<String, Record> records;
    /**
     * Annotated for ORMLite as a column stored in serialized form.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> seq;
    public int deletedCount;

    @Override
    public void mergeFrom(RBBaseTableRecordList list2) {
        // Lists of any other type are ignored without error. Seq is appended with no duplicate
        // check, so merging overlapping lists repeats keys, while both maps keep the incoming
        // record for a shared key.
        if (list2 instanceof RBGeneralTableRecordList) {
            RBGeneralTableRecordList _list2 = (RBGeneralTableRecordList) list2;
            this.seq.addAll(_list2.getSeq());
            this.records.putAll(_list2.getRecords());
            this.originalRecords.putAll(_list2.getOriginalRecords());
        }
    }

    @Override
    public void clear() {
        // deletedCount and the base values map are left unchanged.
        this.total = 0;
        this.records.clear();
        this.seq.clear();
        this.originalRecords.clear();
    }

    @Override
    public int getDeletedCount() {
        return deletedCount;
    }

    @Override
    public Record getRecordAt(int index) {
        // An index past the end of seq returns null; a key in seq with no matching record also
        // yields null.
        if (index > this.seq.size() - 1) {
            return null;
        }
        return this.records.get(this.seq.get(index));
    }

    @Override
    public Record getOriginalRecord(String key) {
        return this.originalRecords.get(key);
    }

    @Override
    public Record getOriginalRecordAt(int index) {
        if (index > this.seq.size() - 1) {
            return null;
        }
        return this.originalRecords.get(this.seq.get(index));
    }

    @Override
    public int getTotal() {
        return this.total;
    }

    @Override
    public void setDeletedCount(int count) {
        this.deletedCount = count;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int size() {
        // The smaller of the two counts, e.g. 5 keys in seq and 3 records gives 3; getRecordAt can
        // still return null below this bound when seq keys do not match record keys.
        return Math.min(this.seq.size(), this.records.size());
    }

    public HashMap<String, Record> getRecords() {
        return records;
    }

    public HashMap<String, Record> getOriginalRecords() {
        return originalRecords;
    }

    public ArrayList<String> getSeq() {
        return seq;
    }

    public RBGeneralTableRecordList() {
        super();
        this.originalRecords = new HashMap<>();
        this.records = new HashMap<>();
        this.seq = new ArrayList<>();
    }

    public RBGeneralTableRecordList(JSONObject response) throws JSONException {
        super(response);
        this.originalRecords = new HashMap<>();
        this.records = new HashMap<>();
        this.seq = new ArrayList<>();
        // Used as a breakable block: every path through the data check ends in break, so the body
        // runs once.
        while (true) {
            // The original data is skipped when it is absent, JSON null or an empty array.
            if (!response.isNull("originaldata") && !response.optString("originaldata").equals("[]")) {
                Object od = response.opt(StringDecoder.decode(new byte[]{}));
                // In object form, the object's keys are the record keys and seq is not touched.
                if (od instanceof JSONObject) {
                    JSONObject orig = (JSONObject) od;
                    Iterator keys = orig.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        this.originalRecords.put(key, new Record(orig.optJSONObject(key), key));
                    }
                } else if (od instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) od).length(); i++) {
                        JSONObject orig = ((JSONArray) od).optJSONObject(i);
                        String origKey = orig.getString(StringDecoder.decode(new byte[]{}));
                        if (origKey.contains("")) {
                            JSONObject findKeyObj = new JSONObject(origKey);
                            origKey = findKeyObj.getString(StringDecoder.decode(new byte[]{}));
                        }
                        if (origKey != null) {
                            this.originalRecords.put(origKey, new Record(orig, origKey));
                            this.seq.add(origKey);
                        } else {
                            String appKey = String.valueOf(i);
                            this.originalRecords.put(appKey, new Record(orig, appKey));
                            this.seq.add(appKey);
                        }
                    }
                }
            }
            // The current data accepts the same two shapes, but neither shape adds to seq, so the
            // order comes from the original array or from the seq entry below.
            if (!response.isNull("data") && !response.optString("data").equals("[]")) {
                Object rd = response.opt(StringDecoder.decode(new byte[]{}));
                if (rd instanceof JSONObject) {
                    JSONObject rec = (JSONObject) rd;
                    Iterator keys = rec.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        this.records.put(key, new Record(rec.optJSONObject(key), key));
                    }
                    break;
                } else if (rd instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) rd).length(); i++) {
                        JSONObject rec = ((JSONArray) rd).optJSONObject(i);
                        String appKey = rec.getString(StringDecoder.decode(new byte[]{}));
                        if (appKey.contains("")) {
                            JSONObject findKeyObj = new JSONObject(appKey);
                            appKey = findKeyObj.getString(StringDecoder.decode(new byte[]{}));
                        }
                        if (appKey != null) {
                            this.records.put(appKey, new Record(rec, appKey));
                        } else {
                            String ekey =  String.valueOf(i);
                            this.records.put(ekey, new Record(rec, ekey));
                        }
                    }
                    break;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        // An explicit seq replaces any order built from the original array. It is read as text and
        // then parsed, so it must be a JSON array or that array's string form.
        if (!response.isNull("seq")) {
            this.seq.clear();
            JSONArray _seq = new JSONArray(response.optString(StringDecoder.decode(new byte[]{})));
            for (int i = 0; i < _seq.length(); i++)
                this.seq.add(_seq.optString(i));
        }
        // deletedCount stays 0 when the response has no deleted entry.
        if (!response.isNull("deleted")) this.deletedCount = response.optInt(StringDecoder.decode(new byte[]{}));
    }

}
