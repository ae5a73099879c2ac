/*
 * Builds an in-memory description of a table from a JSON string: its name, flags, per-key counts,
 * data sources, a layout, nested drill-down tables and settings for adding records. The
 * RBTableMeta(String) constructor does all of the parsing in one pass. It fills the public maps
 * and lists, which the getters return directly, and it calls itself again for each drill-down.
 * RBTableLayout parses columns, sequence and sort rules into the SequenceMap it extends, and
 * RBTableLayoutModeFive parses a further nested block on top of that. RBTableAddSetting turns a
 * page's widget values into JSON objects, either one entry per widget or through its item mapping.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LazyStream;
import unnamed.StringDecoder;

/**
 * This model describes the table and its different components
 *
 */
public class RBTableMeta implements Serializable {
    public final static String defaultString = StringDecoder.decode(new byte[]{});
    public final static String alternateString = StringDecoder.decode(new byte[]{});
    /**
     * Stays false unless the JSON has a non-null "noDel" entry whose string matches the expected
     * value.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean noDelete = false;
    /**
     * One integer per key of the count object; a value that cannot be read as an int is stored as
     * 0.
     */
    @SuppressWarnings("WeakerAccess")
    public HashMap<String, Integer> counts = new HashMap<>();
    @SuppressWarnings("WeakerAccess")
    public HashMap<String, RBDataSource> dataSources = new HashMap<>();
    /**
     * Child table descriptions keyed by drill-down name, each parsed by the same constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public HashMap<String, RBTableMeta> drillDowns = new HashMap<>();
    /**
     * Holds the drill-down order as given in the JSON, because the HashMap of drill-downs keeps no
     * order.
     */
    @SuppressWarnings("WeakerAccess")
    public ArrayList<String> drillDownSeq = new ArrayList<>();
    @SuppressWarnings("WeakerAccess")
    public RBTableLayout layout;
    public String name;
    public boolean marked;
    /**
     * Stays null, not empty, unless the add-set block contains an item object, so callers must
     * check for null before iterating.
     */
    public HashMap<String, RBTableAddSetting> addSettings;
    /**
     * Like addSettings, this is null when the add-set block has no sequence array.
     */
    public ArrayList<String> addSeq;

    /**
     * Leaves every collection empty and name, layout, addSettings and addSeq null; the JSON
     * constructor starts from this state.
     */
    public RBTableMeta() {

    }

    public HashMap<String, RBDataSource> getDataSources() {
        return dataSources;
    }

    public ArrayList<String> getDrillDownSeq() {
        return drillDownSeq;
    }

    public HashMap<String, RBTableMeta> getDrillDowns() {
        return drillDowns;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Integer> getCounts() {
        return counts;
    }

    public RBTableLayout getLayout() {
        return layout;
    }

    public HashMap<String, RBTableAddSetting> getAddSettings() {
        return addSettings;
    }

    public ArrayList<String> getAddSeq() {
        return addSeq;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isNoDelete() {
        return noDelete;
    }

    /**
     * Throws JSONException when the text is not a JSON object, and also when a drill-down's text
     * is not one, which aborts the whole parse.
     */
    public RBTableMeta(String json) throws JSONException {
        this();

        JSONObject main = new JSONObject(json);

        this.name = main.optString(StringDecoder.decode(new byte[]{}));

        // A missing or null "noDel" leaves noDelete at its default of false.
        if (!main.isNull("noDel")) {
            this.noDelete = main.getString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        }

        JSONObject count = main.optJSONObject(StringDecoder.decode(new byte[]{}));
        if (count != null) {
            Iterator<String> countKeys = count.keys();
            while (countKeys.hasNext()) {
                String key = countKeys.next();
                // For example {"a":3,"b":"x"} stores a=3 and b=0.
                this.counts.put(key, count.optInt(key, 0));
            }
        }

        // Sets layout only when "tableLayout" is present, so layout stays null otherwise.
        if (!main.isNull("tableLayout")) {
            JSONObject tableLayout = main.optJSONObject(StringDecoder.decode(new byte[]{}));

            // A layout reporting 5 first tries the mode-five parser. If its constructor throws,
            // for example because its nested object is absent, the common layout is built from the
            // same JSON instead.
            if (tableLayout.optInt("") == 5) {
                // Different Layout
                try {
                    this.layout = new RBTableLayoutModeFive(tableLayout);
                } catch (Exception e) {
                    this.layout = new RBTableLayout(tableLayout);
                }
            } else {
                this.layout = new RBTableLayout(tableLayout);
            }
        }

        if (!main.isNull("dataSource")) {
            JSONObject p = main.optJSONObject(StringDecoder.decode(new byte[]{}));
            // Each key of the data-source object becomes one RBDataSource built from that key's
            // object value.
            Iterator<String> pKeys = p.keys();
            while (pKeys.hasNext()) {
                String key = pKeys.next();
                JSONObject shema = p.optJSONObject(key);
                dataSources.put(key, new RBDataSource(shema));
            }
        }


        if (!main.isNull("drillDown")) {
            JSONObject drillDown = main.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (drillDown != null) {
                Iterator<String> ddKeys = drillDown.keys();
                while (ddKeys.hasNext()) {
                    String key = ddKeys.next();
                    // The child's JSON is taken back as text and parsed again by this constructor,
                    // so nested drill-downs are built to whatever depth the JSON has.
                    this.drillDowns.put(key, new RBTableMeta(drillDown.optString(key)));
                }
            }
        }
        if (!main.isNull("drillDownSeq")) {
            JSONArray ddSeq = main.optJSONArray(StringDecoder.decode(new byte[]{}));

            if (ddSeq != null) {
                for (int i = 0; i < ddSeq.length(); i++) {
                    // Entries are appended in array order, and non-string entries are stored as
                    // their string form.
                    this.drillDownSeq.add(ddSeq.optString(i));
                }
            }
        }

        if (!main.isNull("addset")) {
            JSONObject addset = main.optJSONObject(StringDecoder.decode(new byte[]{}));

            if (!addset.isNull("item")) {
                JSONObject item = addset.optJSONObject(StringDecoder.decode(new byte[]{}));
                if (item != null) {
                    // The map is created only here, so a null addSettings means no item object was
                    // present.
                    this.addSettings = new HashMap<>();
                    Iterator<String> keys = item.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        this.addSettings.put(key, new RBTableAddSetting(key, item.optJSONObject(key)));

                    }
                }
            }

            if (!addset.isNull("seq")) {
                JSONArray seq = addset.optJSONArray(StringDecoder.decode(new byte[]{}));
                if (seq != null) {
                    this.addSeq = new ArrayList<>();
                    for (int i = 0; i < seq.length(); i++) {
                        this.addSeq.add(seq.optString(i));
                    }
                }
            }
        }

        // True only when the key is present and non-null and its string form matches the expected
        // value; otherwise false.
        this.marked = !main.isNull(StringDecoder.decode(new byte[]{}))
                && main.optString(StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
    }

    /**
     * One entry of the add-set block: a type, display info, a default value and optional items
     * that map page values onto fields.
     */
    public static class RBTableAddSetting implements Serializable {
        public String name, type, title, desc, defaultValue, openWith, linkedEntity;
        public ArrayList<JSONObject> items;

        /**
         * When the info object is missing, openWith, linkedEntity, title and desc stay null.
         */
        public RBTableAddSetting(String name, JSONObject js) {
            this.name = name;
            this.type = js.optString(StringDecoder.decode(new byte[]{}));

            JSONObject info = js.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (info != null) {
                this.openWith = info.optString(StringDecoder.decode(new byte[]{}));
                this.linkedEntity = info.optString(StringDecoder.decode(new byte[]{}));
                this.title = info.optString(StringDecoder.decode(new byte[]{}));
                this.desc = info.optString(StringDecoder.decode(new byte[]{}));
            }

            this.defaultValue = js.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));


            JSONArray itemsJA = js.optJSONArray(StringDecoder.decode(new byte[]{}));
            // Created even when the array is absent, so items is empty rather than null and
            // isMapped can call isEmpty on it.
            this.items = new ArrayList<>();
            for (int i = 0; itemsJA != null && i < itemsJA.length(); i++) {
                // Entries that are not objects are added as null.
                this.items.add(itemsJA.optJSONObject(i));
            }
        }

        /**
         * Puts one field of each widget's JSON under that widget's id. When extraValues holds the
         * bare widget id, the extra value stored under the prefixed id is also copied under that
         * prefixed key.
         */
        public JSONObject buildValues(RBPageValue value) throws JSONException {
            HashMap<String, RBWidgetRuntimeMeta> widgets = value.getWidgets();
            HashMap<String, Object> extraValues = value.getExtraValues();
            JSONObject vals = new JSONObject();
            LazyStream.of(widgets.keySet()).forEach(i -> {
                try {
                    Object jsonValue = widgets.get(i).toJsonOrNull().opt(StringDecoder.decode(new byte[]{}));
                    if (extraValues.containsKey(i + "")) {
                        vals.put(StringDecoder.decode(new byte[]{}) + i, extraValues.get(StringDecoder.decode(new byte[]{}) + i));
                    }
                    // org.json's put with a null value removes the key, so a widget whose field is
                    // missing leaves no entry.
                    vals.put(i, jsonValue);
                } catch (JSONException e) {
                    // A failure on one widget is only printed, and the remaining widgets are still
                    // processed.
                    e.printStackTrace();
                }
            });
            return vals;
        }

        public String getTitle() {
            return title;
        }

        public String getOpenWith() {
            return openWith;
        }

        public String getLinkedEntity() {
            return linkedEntity;
        }

        // Items map the page's values onto the form that the record is added with.
        public boolean isMapped() {
            return !items.isEmpty();
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getType() {
            return type;
        }

        /**
         * Each item names a source widget k, a target key v and a type code t. The widget's value
         * is converted by t and stored under v, so several widgets can feed one output object.
         */
        public JSONObject buildItems(RBPageValue value) throws JSONException {
            HashMap<String, RBWidgetRuntimeMeta> widgets = value.getWidgets();
            HashMap<String, Object> extraValues = value.getExtraValues();
            JSONObject vals = new JSONObject();
            for (JSONObject item : items) {

                String k = item.optString(StringDecoder.decode(new byte[]{}));
                String v = item.optString(StringDecoder.decode(new byte[]{}));
                String t = item.optString(StringDecoder.decode(new byte[]{}));
                Object o = null;

                // Once an item has filled v, later items with the same target are skipped. An item
                // that produced nothing leaves v open for a later one.
                if (vals.has(v)) {
                    continue;
                }

                if (widgets.containsKey(k)) {
                    Object ojs = widgets.get(k).toJsonOrNull().opt(StringDecoder.decode(new byte[]{}));
                    if (ojs instanceof JSONArray) {
                        // For type "12" only the first array element is kept, so ["a","b"] gives
                        // "a"; an empty array gives no value.
                        if (t.equals("12")) {
                            JSONArray oo = (JSONArray) ojs;
                            if (oo.length() > 0) {
                                o = oo.opt(0);
                            }
                        } else {
                            o = ojs;
                        }

                    } else {
                        if (ojs != null) {
                            // For type "4" a single value is wrapped, so "red" becomes ["red"].
                            // Other types pass the value through unchanged.
                            if (t.equals("4")) {
                                o = new JSONArray().put(ojs);
                            } else {
                                o = ojs;
                            }
                        }

                    }

                    // The extra value is looked up with the prefix and the source id k, but stored
                    // with the prefix and the target key v.
                    if (extraValues.containsKey(k + "")) {
                        vals.put(StringDecoder.decode(new byte[]{}) + v, extraValues.get(StringDecoder.decode(new byte[]{}) + k));
                    }
                }

                // Items whose widget is absent or has no value add nothing.
                if (o != null) {
                    vals.put(v, o);
                }
            }
            return vals;
        }

        public boolean isBlankDefault() {
            // The comparison ignores case.
            return defaultValue.equalsIgnoreCase(StringDecoder.decode(new byte[]{}));
        }

    }

    /**
     * This model describes layout of a table
     */
    public static class RBTableLayout extends SequenceMap<RBTableLayout.RBSchema> implements Serializable {
        /**
         * Read as an int from the layout JSON; 0 when absent.
         */
        public int layoutType;
        public String sortKey;
        public JSONArray sortArray;
        public String background;
        public boolean sortDesc;
        public ArrayList<String> columnOrder = new ArrayList<>();

        public RBTableLayout() {

        }

        public String getBackground() {
            return background;
        }

        public int getLayoutType() {
            return layoutType;
        }

        public JSONArray getSortArray() {
            return sortArray;
        }

        public ArrayList<String> getColumnOrder() {
            return columnOrder;
        }

        public String getSortKey() {
            return sortKey;
        }

        /**
         * Depends on background being set, which the JSON constructor always does through its
         * colour fallback.
         */
        public boolean hasBackground() {
            return !this.background.isEmpty();
        }

        /**
         * False both when no sort array was parsed and when the parsed array is empty.
         */
        public boolean hasSortArray() {
            return this.sortArray != null && this.sortArray.length() > 0;
        }

        public boolean isSortDesc() {
            return sortDesc;
        }

        public RBTableLayout(JSONObject js) throws JSONException {
            this();
            this.layoutType = js.optInt(StringDecoder.decode(new byte[]{}));

            // When the key is absent, the grey background colour resource from App is used as the
            // default.
            this.background = js.optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.color.rb_bg_grey));

            if (!js.isNull("col")) {
                String colStr = js.optString("col");
                // A column entry written as the text "[]" is an empty array used in place of an
                // object and is skipped.
                if (!colStr.equals("[]")) {
                    JSONObject col = js.optJSONObject(StringDecoder.decode(new byte[]{}));
                    Iterator<String> keys = col.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each column becomes an RBSchema stored in the map inherited from
                        // SequenceMap.
                        this.map.put(key, new RBSchema(col.optJSONObject(key)));
                    }
                }
            }

            String seqStr = js.optString(StringDecoder.decode(new byte[]{}));
            if (!js.isNull("seq") && !seqStr.equals("[]")) {
                // The sequence is read as text and parsed again as an array; its entries are
                // appended to the inherited seq list in order.
                JSONArray seq = new JSONArray(seqStr);
                for (int i = 0; i < seq.length(); i++) {
                    this.seq.add(seq.optString(i));
                }
            }

            if (!js.isNull("sort")) {
                Object sort = js.opt(StringDecoder.decode(new byte[]{}));
                // A sort object overwrites sortKey and sortDesc for each key, so with several keys
                // the one iterated last wins.
                if (sort instanceof JSONObject) {
                    JSONObject temp = (JSONObject) sort;
                    Iterator<String> i = temp.keys();
                    while (i.hasNext()) {
                        sortKey = i.next();
                        String desc = temp.optString(sortKey);
                        this.sortDesc = desc.equals(StringDecoder.decode(new byte[]{}));
                    }
                } else if (sort instanceof JSONArray) {
                    // A sort array is copied into new objects that keep one field of each entry
                    // and add a descending marker only when "desc" equals "1".
                    JSONArray arr = (JSONArray) sort;
                    this.sortArray = new JSONArray();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        JSONObject newItem = new JSONObject();
                        newItem.put(StringDecoder.decode(new byte[]{}), item.optString(StringDecoder.decode(new byte[]{})));
                        if (item.optString("desc").equals("1")) {
                            newItem.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                        }
                        this.sortArray.put(newItem);
                    }
                }
            }

            if (!js.isNull("")) {
                JSONArray colOrder = js.optJSONArray(StringDecoder.decode(new byte[]{}));
                for (int i = 0; i < colOrder.length(); i++) {
                    // Entries are appended as strings in array order.
                    columnOrder.add(colOrder.optString(i));
                }
            }
        }

        /**
         * An inner, non-static class, so each schema is tied to the layout instance that created
         * it; it keeps one string from the column's object.
         */
        public class RBSchema {
            public String value;

            public RBSchema(JSONObject js) {
                this.value = js.optString(StringDecoder.decode(new byte[]{}));
            }

            public String getValue() {
                return value;
            }
        }
    }

    public static class RBTableLayoutModeFive extends RBTableLayout {
        public boolean flagOne;
        public boolean flagTwo;
        public boolean flagThree;
        public boolean invertFlag;
        public int percent;

        public int sortOrder;
        public String title;
        public String subtitle;
        public ArrayList<TableDetailObject> details;

        /**
         * The parent constructor parses the common layout fields first. Then the 5 marker and the
         * nested object are checked, and an Exception is thrown when either fails; RBTableMeta
         * catches it and falls back to the plain layout.
         */
        public RBTableLayoutModeFive(JSONObject js) throws Exception {
            super(js);
            if (js.optInt("") != 5) {
                throw new Exception(StringDecoder.decode(new byte[]{}));
            }

            JSONObject obj = js.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (obj == null) {
                throw new Exception(StringDecoder.decode(new byte[]{}));
            }
            // Each flag is true only for the value 1; a missing key reads as 0 and gives false.
            this.flagOne = obj.optInt(StringDecoder.decode(new byte[]{})) == 1;
            this.flagTwo = obj.optInt(StringDecoder.decode(new byte[]{})) == 1;
            // clamp the percentage to 10..80
            this.percent = obj.optInt(StringDecoder.decode(new byte[]{}), 30);
            // A missing value gives 30. For example, 5 becomes 10 and 95 becomes 80, which keeps
            // getRemaining between 20 and 90.
            if (this.percent < 10) {
                this.percent = 10;
            }
            if (this.percent > 80) {
                this.percent = 80;
            }
            this.flagThree = obj.optInt(StringDecoder.decode(new byte[]{})) == 1;

            JSONObject sort = obj.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (sort != null) {
                // Inside a sort object a missing key reads as 0 and gives true; only when the
                // whole sort object is absent is it false.
                this.invertFlag = sort.optInt(StringDecoder.decode(new byte[]{})) != 1;
                this.title = sort.optString(StringDecoder.decode(new byte[]{}));
                this.subtitle = sort.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                // Defaults to 1 when the sort object exists without this key, and is 0 when the
                // sort object is absent.
                this.sortOrder = sort.optInt(StringDecoder.decode(new byte[]{}), 1);
            } else {
                // Subtitle is not assigned in this branch and stays null.
                this.invertFlag = false;
                this.title = StringDecoder.decode(new byte[]{});
                this.sortOrder = 0;
            }

            // Always created, so details is empty rather than null when the array is missing.
            this.details = new ArrayList<>();
            JSONArray details = obj.optJSONArray(StringDecoder.decode(new byte[]{}));
            if (details != null) {
                for (int i = 0; i < details.length(); i++) {
                    this.details.add(new TableDetailObject(details.optJSONObject(i)));
                }
            }

        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getPercent() {
            return percent;
        }

        /**
         * With the default percent of 30 this returns 70.
         */
        public int getRemaining() {
            return 100 - percent;
        }


        public boolean isFlagThree() {
            return flagThree;
        }

        public boolean isFlagTwo() {
            return flagTwo;
        }

        public boolean isInvertFlag() {
            return invertFlag;
        }

        public boolean isFlagOne() {
            return flagOne;
        }

        public ArrayList<TableDetailObject> getDetails() {
            return details;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getTitle() {
            return title;
        }

        /**
         * One detail field: a key, a label with a fallback, and a weight that defaults to 1.
         */
        public static class TableDetailObject {
            public String key, label;
            public int weight;

            public TableDetailObject(JSONObject js) {
                this.key = js.optString(StringDecoder.decode(new byte[]{}));
                this.label = js.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.weight = js.optInt(StringDecoder.decode(new byte[]{}), 1);
            }


            public int getWeight() {
                return weight;
            }

            public String getKey() {
                return key;
            }

            public String getLabel() {
                return label;
            }
        }
    }
}
