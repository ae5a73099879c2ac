/*
 * Holds the rows of a join-table result as two parallel lists, the current records and the
 * original records, both filled from a JSON object when constructed. mergeFrom appends another
 * join list's rows to both lists, and clear empties both and resets total. The index lookups read
 * straight from these lists. The deleted count is always zero, and setting it has no effect.
 */
package com.rentavel.dragonce.data.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBJoinTableRecordList extends RBBaseTableRecordList {
    /**
     * Current rows. size and getRecordAt read this list, and mergeFrom appends to it in place.
     */
    public ArrayList<Record> records = new ArrayList<>();
    public ArrayList<Record> originalRecords = new ArrayList<>();

    @Override
    public int size() {
        return records.size();
    }

    @Override
    public void setDeletedCount(int deletedCount) {
        // no use for join table
    }

    public ArrayList<Record> getRecords(){
        return this.records;
    }

    public ArrayList<Record> getOriginalRecords() {
        return this.originalRecords;
    }

    public RBJoinTableRecordList(){
        super();
    }

    public RBJoinTableRecordList(JSONObject o){
        super(o);

        // Each list is parsed only when its key is not null and its text is not the empty array
        // "[]"; otherwise the list stays empty.
        if(!o.isNull("originaldata") && !o.optString("originaldata").equals("[]")) {
            JSONArray data = o.optJSONArray(StringDecoder.decode(new byte[]{}));

            for (int i = 0; i < data.length(); i++) {
                this.originalRecords.add(new Record(data.optJSONObject(i)));
            }
        }

        records = new ArrayList<>();
        if(!o.isNull("data") && !o.optString("data").equals("[]")) {
            JSONArray data = o.optJSONArray(StringDecoder.decode(new byte[]{}));

            for (int i = 0; i < data.length(); i++) {
                this.records.add(new Record(data.optJSONObject(i)));
            }
        }

    }

    @Override
    public void mergeFrom(RBBaseTableRecordList list) {
        if (list instanceof RBJoinTableRecordList){
            RBJoinTableRecordList _list = (RBJoinTableRecordList) list;
            this.records.addAll(_list.getRecords());
            this.originalRecords.addAll(_list.getOriginalRecords());
        }
    }
    @Override
    public void clear() {
        this.total = 0;
        this.records.clear();
        this.originalRecords.clear();
    }
    @Override
    public int getDeletedCount() {
        return 0;
    }

    @Override
    public Record getRecordAt(int index) {
        // An index past the end returns null instead of throwing. For example, with 3 records,
        // index 3 gives null.
        if (index > this.records.size() - 1){
            return null;
        }
        return this.records.get(index);
    }

    @Override
    public Record getOriginalRecordAt(int index) {
        // There is no bounds check here, so an out-of-range index throws from ArrayList.get.
        return this.originalRecords.get(index);
    }

    @Override
    public Record getOriginalRecord(String id) {
        // Lookup by id is not supported for join tables and always returns null.
        return null;
    }
}
