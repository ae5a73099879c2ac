/*
 * Describes one mobile page as an ORMLite row, unique on the combination of subId, envId, appId
 * and mpId, with its metadata kept as JSON strings. parseMeta turns those strings into the
 * widgets, validationMeta, subforms and refTables members. It runs at the end of both the JSON and
 * the Parcel constructors. A page built through the no-arg constructor, as ORMLite does when
 * loading rows, holds only the strings until parseMeta is called. writeToParcel and the Parcel
 * constructor must keep the same field order, and getWidgetText relies on both validationMeta and
 * widgets being parsed.
 */
package com.rentavel.dragonce.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable(tableName = "RBMobilePage")
public class RBMobilePage implements Parcelable {

    @DatabaseField(generatedId = true)
    public int id;
    /**
     * subId, envId, appId and mpId together form one unique combination, so the table keeps at
     * most one row per page in a given sub, env and app.
     */
    @DatabaseField(uniqueCombo = true)
    public String subId;
    @DatabaseField(uniqueCombo = true)
    public String envId;
    @DatabaseField(uniqueCombo = true)
    public String appId;
    @DatabaseField(uniqueCombo = true)
    public String mpId;
    @DatabaseField
    public String pId;
    @DatabaseField
    public String type;
    @DatabaseField
    public String wId;
    /**
     * dataJson and extJson have no DatabaseField annotation, so they are not stored in the table;
     * they are only carried through JSON and Parcel.
     */
    public String dataJson;
    public String extJson;
    @DatabaseField
    public String alias;
    // json strings stored in db, parsed by parseMeta() into the following vars
    @DatabaseField
    public String validationJson;
    /**
     * Stays null until parseMeta finds a usable validationJson.
     */
    public RBFormValidationMeta validationMeta;
    @DatabaseField
    public String widgetListJson;
    /**
     * Filled by parseMeta, keyed by the JSON key of each widget entry.
     */
    public HashMap<String, RBWidgetMeta> widgets = new HashMap<>();
    @DatabaseField
    public String subformJson;
    public HashMap<String, RBSubform> subforms = new HashMap<>();
    @DatabaseField
    public String refTableJson;
    public HashMap<String, RBRefTableMeta> refTables = new HashMap<>();;
    /**
     * filterExpr and extraJson are not persisted. hasFilter, derived from filterExpr, is.
     */
    public String filterExpr;
    @DatabaseField
    public String metaJson;
    @DatabaseField
    public boolean hasFilter;
    public String extraJson;
    /**
     * remarkJson is set only by the JSON constructor; it is neither stored nor written to the
     * Parcel.
     */
    public String remarkJson;
    @DatabaseField
    public int versionTime;

    public RBMobilePage() {

    }

    public int getId() {
        return id;
    }

    public String getMetaJson() {
        return metaJson;
    }
    public RBFormValidationMeta getValidationMeta() {
        return validationMeta;
    }
    public HashMap<String, RBWidgetMeta> getWidgets(){
        return widgets;
    }
    /**
     * Looks up the group rule for id in validationMeta and appends the value of each listed
     * widget, adding a joining string once the text is non-empty. A non-empty result is wrapped
     * between two more strings. An id with no rule returns the starting string unchanged.
     * validationMeta must be non-null, and each listed widget id must be present in widgets.
     */
    public String getWidgetText(String id){
        String groupText = StringDecoder.decode(new byte[]{});
        if (validationMeta.getGroupRules().get(id) != null){
            // The cast goes through the raw HashSet type so the rule value can be read as a set of
            // widget ids. HashSet order is unspecified, so the order of values in the text is not
            // fixed.
            HashSet<String> widgetIds = (HashSet<String>) (HashSet) validationMeta.getGroupRules().get(id);
            for (String value:widgetIds){
                if (!groupText.isEmpty()){
                    groupText += StringDecoder.decode(new byte[]{});
                }
                groupText += widgets.get(value).getValue();
            }
        }
        return groupText.isEmpty() ? groupText : StringDecoder.decode(new byte[]{}) + groupText + StringDecoder.decode(new byte[]{});
    }

    public boolean isFilter() {
        return this.hasFilter;
    }

    public void parseMeta() throws JSONException {
        // Each of the four sections is parsed only when its string is non-null and not "null",
        // empty or "[]"; a blank column leaves the matching member untouched. Sections run in
        // order: widgets, validation, subforms, ref tables. Malformed JSON throws JSONException
        // from the JSONObject constructor and skips the later sections. The maps are not cleared
        // first, so a second call overwrites entries with the same key and keeps the others.
        if (widgetListJson != null && !widgetListJson.equals("null") && !widgetListJson.isEmpty() && !widgetListJson.equals("[]")) {
            JSONObject wListJson = new JSONObject(widgetListJson);
            Iterator<String> it = wListJson.keys();
            String key;
            while(it.hasNext()) {
                key = it.next();
                this.widgets.put(key, new RBWidgetMeta(key, wListJson.optJSONObject(key)));
            }
        }

        // parse validation json
        if (validationJson != null && !validationJson.equals("null") && !validationJson.isEmpty() && !validationJson.equals("[]")) {

            this.validationMeta = new RBFormValidationMeta(new JSONObject(validationJson));
        }

        if (subformJson != null && !subformJson.equals("null") && !subformJson.equals("")
                && !subformJson.equals("[]")) {
            JSONObject subformJsonObject = new JSONObject(subformJson);
            Iterator<String> subformIterator = subformJsonObject.keys();
            while(subformIterator.hasNext()) {
                String key = subformIterator.next();
                RBSubform sub = new RBSubform(key, subformJsonObject.optJSONObject(key));
                // Subforms and ref tables are keyed by their own getKey rather than by the JSON
                // key.
                subforms.put(sub.getKey(), sub);
            }
        }

        if (refTableJson != null && !refTableJson.equals("null") && !refTableJson.equals("") && !refTableJson.equals("[]")) {
            JSONObject refTableJsonObject = new JSONObject(refTableJson);
            Iterator<String> refTableIterator = refTableJsonObject.keys();
            while(refTableIterator.hasNext()) {
                String key = refTableIterator.next();
                RBRefTableMeta refTable = new RBRefTableMeta(key, refTableJsonObject.optJSONObject(key));
                refTables.put(refTable.getKey(), refTable);
            }
        }
    }

    /**
     * Reparses subformJson, removes one key from every subform object and writes the result back
     * into subformJson. The subforms map is not rebuilt, so parseMeta must run again to reflect
     * the change. Every subform value must be a JSON object, since optJSONObject returns null
     * otherwise.
     */
    public void removeSubformKeys() throws JSONException {
        if (subformJson != null && !subformJson.equals("null") && !subformJson.equals("")
                && !subformJson.equals("[]")) {
            JSONObject subformJsonObject = new JSONObject(subformJson);
            Iterator<String> subformIterator = subformJsonObject.keys();
            String key = null;
            while(subformIterator.hasNext()) {
                key = subformIterator.next();
                JSONObject subformMeta = subformJsonObject.optJSONObject(key);
                subformMeta.remove(StringDecoder.decode(new byte[]{}));
            }
            subformJson = subformJsonObject.toString();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Falls back to a fixed string when alias is null.
        return alias == null ? StringDecoder.decode(new byte[]{}) : alias;
    }

    public static final Creator<RBMobilePage> CREATOR = new Creator<RBMobilePage>() {
        @Override
        public RBMobilePage createFromParcel(Parcel in) {
            return new RBMobilePage(in);
        }

        @Override
        public RBMobilePage[] newArray(int size) {
            return new RBMobilePage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor reads in exactly this order; envId comes near the end, not beside
        // subId. The parsed maps, validationMeta and remarkJson are not written, and the reading
        // side rebuilds them through parseMeta.
        parcel.writeInt(id);
        parcel.writeString(subId);
        parcel.writeString(appId);
        parcel.writeString(mpId);
        parcel.writeString(this.pId);
        parcel.writeString(this.type);
        parcel.writeString(this.wId);
        parcel.writeString(this.dataJson);
        parcel.writeString(this.extJson);
        parcel.writeString(this.alias);
        parcel.writeString(this.validationJson);
        parcel.writeString(this.widgetListJson);
        parcel.writeString(this.subformJson);
        parcel.writeString(this.refTableJson);
        parcel.writeString(this.filterExpr);
        parcel.writeString(this.metaJson);
        // The boolean travels as an int: 1 for true, 0 for false.
        parcel.writeInt(this.hasFilter ? 1 : 0);
        parcel.writeString(this.extraJson);
        parcel.writeString(this.envId);
        parcel.writeInt(this.versionTime);
    }

    public RBMobilePage(JSONObject jsonObject, String envId, String subId, String envIdExtra, String appId) throws JSONException {
        this();

        this.subId = subId;
        // The envId field takes the envIdExtra argument.
        this.envId = envIdExtra;
        this.appId = appId;

        this.mpId = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.type = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.pId = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.wId = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.versionTime = jsonObject.optInt(StringDecoder.decode(new byte[]{}));
        this.dataJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.extJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.alias = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.validationJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.widgetListJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.subformJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.refTableJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.filterExpr = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.extraJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        this.remarkJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        metaJson = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        // hasFilter is true only when filterExpr is non-null, non-empty and does not start with
        // the given prefix string.
        hasFilter = this.filterExpr != null && !this.filterExpr.startsWith(StringDecoder.decode(new byte[]{})) && !this.filterExpr.isEmpty();
        // Runs last, so every JSON string is already set. A JSONException propagates to the caller
        // of this constructor.
        parseMeta();
    }

    public RBMobilePage(Parcel parcel) {
        this();

        this.id = parcel.readInt();
        this.subId = parcel.readString();
        this.appId = parcel.readString();
        this.mpId = parcel.readString();
        this.pId = parcel.readString();
        this.type = parcel.readString();
        this.wId = parcel.readString();
        this.dataJson = parcel.readString();
        this.extJson = parcel.readString();
        this.alias = parcel.readString();
        this.validationJson = parcel.readString();
        this.widgetListJson = parcel.readString();
        this.subformJson = parcel.readString();
        this.refTableJson = parcel.readString();
        this.filterExpr = parcel.readString();
        this.metaJson = parcel.readString();
        this.hasFilter = parcel.readInt() == 1;
        this.extraJson = parcel.readString();
        this.envId = parcel.readString();
        this.versionTime = parcel.readInt();

        // A parse failure here is only printed, so the page is still created with whatever the
        // earlier sections filled.
        try {
            parseMeta();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner non-static class, so each instance holds a reference to its page. value stays null
     * when jsonObject is null.
     */
    public class RBWidgetMeta{
        public String value;

        public RBWidgetMeta(String key, JSONObject jsonObject){
            if (jsonObject != null && !jsonObject.isNull("")) {
                value = jsonObject.optString(StringDecoder.decode(new byte[]{}));
            }
        }

        public String getValue() {
            return value;
        }

    }
}
