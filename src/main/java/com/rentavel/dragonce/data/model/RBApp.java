/*
 * Holds one app's metadata both as an ORMLite row and as an Android Parcelable, and inherits an
 * ordered page-key sequence (seq) and a key-to-page map (map) from SequenceMap. Instances are
 * built from server JSON in one of two shapes. Parser type 0 fills name, icon, status and latest
 * version time. Type 1 also fills the page sequence, the page-display map, the all-pages list and
 * the language. copyFrom folds a fresh parse into an existing row by the same type and leaves id,
 * envId, sub and appId untouched. The updating flag, queuing time and progress track a pending
 * update, and isNewerThanCache compares the latest version time with the cached one.
 */
package com.rentavel.dragonce.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Defaults;
import unnamed.StringDecoder;

@DatabaseTable(tableName = "RBApp")
public class RBApp extends SequenceMap<RBMobilePageDisplay> implements Parcelable {
    // String constants decoded at class load; the results are not kept.
    static {
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    @DatabaseField(generatedId = true)
    public int id;
    /**
     * envId, sub and appId together form a unique combination, so the table holds at most one row
     * per app per sub per environment.
     */
    @DatabaseField(uniqueCombo = true)
    public String envId;
    @DatabaseField(uniqueCombo = true)
    public String sub;
    @DatabaseField(uniqueCombo = true)
    public String appId;
    @DatabaseField
    public String name;
    @DatabaseField
    public int icon;
    @DatabaseField
    public String status;
    @DatabaseField
    public String rawStatus;
    /**
     * The cVer pair starts at 0 and is set back to 0 by resetVersionTimes. isNewerThanCache
     * compares only the seconds part, so the microsecond fields don't affect it.
     */
    @DatabaseField
    public int cVerTimeS;
    @DatabaseField
    public int cVerTimeUs;
    @DatabaseField
    public int lVerTimeS;
    @DatabaseField
    public int lVerTimeUs;
    /**
     * SERIALIZABLE stores the whole list in a single column as serialized bytes.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> allMp;
    @DatabaseField
    public boolean updating;
    @DatabaseField
    public Date updateQueuingTime;
    @DatabaseField
    public String language;
    @DatabaseField
    public int updateProgress;
    /**
     * Kept as raw JSON text so that parseMpInfo can rebuild the page map from it later.
     */
    @DatabaseField
    public String mpInfoJson;

    /**
     * Has no DatabaseField annotation, so it is not persisted. It is filled by filterVisible and
     * carried through parcels.
     */
    public ArrayList<String> visiblePages;

    /**
     * ORMLite needs a no-arg constructor to build rows. It also gives both lists non-null starting
     * values and zeroes the cached version time.
     */
    public RBApp() {
        allMp = new ArrayList<>();
        visiblePages = new ArrayList<>();
        updateProgress = 0;
        cVerTimeS = 0;
        cVerTimeUs = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other makes every later field read the wrong bytes.
     */
    public RBApp(Parcel in) {
        id = in.readInt();
        sub = in.readString();
        appId = in.readString();
        name = in.readString();
        icon = in.readInt();
        status = in.readString();
        rawStatus = in.readString();
        cVerTimeS = in.readInt();
        cVerTimeUs = in.readInt();
        lVerTimeS = in.readInt();
        lVerTimeUs = in.readInt();

        allMp = new ArrayList<>();
        in.readStringList(allMp);
        updating = (in.readInt() == 1 ? true : false);
        long updateQueuingTimeTs = in.readLong();
        // A stored 0 means null, matching writeToParcel, so a Date at epoch 0 also comes back as
        // null.
        updateQueuingTime = (updateQueuingTimeTs == 0 ? null : new Date(updateQueuingTimeTs));
        // This constructor does not call this(), so seq, allMp and visiblePages each get a new
        // list here before readStringList fills it.
        seq = new ArrayList<>();
        in.readStringList(seq);
        visiblePages = new ArrayList<>();
        in.readStringList(visiblePages);
        // The page class's loader is passed so the map values can be rebuilt as
        // RBMobilePageDisplay objects.
        map = in.readHashMap(RBMobilePageDisplay.class.getClassLoader());
        language = in.readString();
        envId = in.readString();
    }

    /**
     * Identity fields are set before parsing because both parsers compare appId for the icon. A
     * parserType other than 0 or 1 leaves only the defaults from this().
     */
    public RBApp(int parserType, JSONObject json, String appId, String sub, String envId) throws JSONException {
        this();
        this.sub = sub;
        this.envId = envId;
        this.appId = appId;

        // 0: list entry with status, 1: full entry with pages
        switch (parserType) {
            case 0:
                initFromJson(json);
                break;
            case 1:
                initFromFullJson(json);
                break;
        }
    }

    /**
     * Type 0 copies list-level fields. Type 1 copies the page data, refilling seq, map and allMp
     * in place with clear-then-add, so this object keeps its own collection instances.
     */
    public void copyFrom(int parserType, RBApp rbApp) {
        switch (parserType) {
            case 0:
                this.name = rbApp.name;
                this.icon = rbApp.icon;
                this.lVerTimeS = rbApp.lVerTimeS;
                this.lVerTimeUs = rbApp.lVerTimeUs;
                this.rawStatus = rbApp.rawStatus;
                this.status = rbApp.status;
                this.updateProgress = rbApp.updateProgress;
                // The cached version time is copied only for the default environment
                // (case-insensitive match). In other environments this row keeps its own cached
                // time.
                if (this.envId.equalsIgnoreCase(Defaults.ENV_ID)) {
                    this.cVerTimeS = rbApp.cVerTimeS;
                    this.cVerTimeUs = rbApp.cVerTimeUs;
                }
                break;
            case 1:
                this.name = rbApp.name;
                this.icon = rbApp.icon;
                this.lVerTimeS = rbApp.lVerTimeS;
                this.lVerTimeUs = rbApp.lVerTimeUs;
                this.seq.clear();
                this.seq.addAll(rbApp.seq);
                this.map.clear();
                this.map.putAll(rbApp.map);
                this.mpInfoJson = rbApp.mpInfoJson;
                this.allMp.clear();
                this.allMp.addAll(rbApp.allMp);
                this.language = rbApp.language;
                break;
        }
    }

    public final void initFromJson(JSONObject json) {
        this.name = json.optString(StringDecoder.decode(new byte[]{}));
        // One specific appId always gets the fixed icon 26. Every other app reads its icon from
        // the JSON.
        if (this.appId.equals(StringDecoder.decode(new byte[]{}))) {
            this.icon = 26;
        } else {
            this.icon = json.optInt(StringDecoder.decode(new byte[]{}));
        }
        this.rawStatus = json.optString(StringDecoder.decode(new byte[]{}));
        this.status = json.optString(StringDecoder.decode(new byte[]{}));
        JSONObject jsonAppLatestVersion = json.optJSONObject(StringDecoder.decode(new byte[]{}));
        this.lVerTimeS = jsonAppLatestVersion.optInt(StringDecoder.decode(new byte[]{}));
        this.lVerTimeUs = jsonAppLatestVersion.optInt(StringDecoder.decode(new byte[]{}));
        // List entries always get the app's default language resource here. initFromFullJson reads
        // the language from the JSON instead.
        this.language = App.getInstance().getResourceString(R.string.form_integration_default_language);
    }

    public final void initFromFullJson(JSONObject json) throws JSONException {
        this.name = json.optString(StringDecoder.decode(new byte[]{}));
        if (this.appId.equals(StringDecoder.decode(new byte[]{}))) {
            this.icon = 26;
        } else {
            this.icon = json.optInt(StringDecoder.decode(new byte[]{}));
        }
        JSONObject jsonAppLatestVersion = json.optJSONObject(StringDecoder.decode(new byte[]{}));
        this.lVerTimeS = jsonAppLatestVersion.optInt(StringDecoder.decode(new byte[]{}));
        this.lVerTimeUs = jsonAppLatestVersion.optInt(StringDecoder.decode(new byte[]{}));
        String jsonStrSeq = json.optString(StringDecoder.decode(new byte[]{}));
        // The literal text "[]" is skipped without building a JSONArray. Malformed sequence text
        // throws JSONException to the caller.
        if (jsonStrSeq != null && !jsonStrSeq.equals("[]")) {
            JSONArray jsonSeq = new JSONArray(jsonStrSeq);
            for (int i = 0; i < jsonSeq.length(); i++)
                this.seq.add(jsonSeq.optString(i));
        }
        this.mpInfoJson = json.optString(StringDecoder.decode(new byte[]{}));
        if (this.mpInfoJson != null && !this.mpInfoJson.equals("[]")) {
            // Each key of the page-info object becomes one RBMobilePageDisplay stored under that
            // same key. parseMpInfo repeats this logic.
            JSONObject jsonPageInfo = new JSONObject(this.mpInfoJson);
            Iterator<String> it = jsonPageInfo.keys();
            while (it.hasNext()) {
                String pageKey = it.next();
                RBMobilePageDisplay mpi = new RBMobilePageDisplay(jsonPageInfo.optJSONObject(pageKey), pageKey);
                this.map.put(pageKey, mpi);
            }
        }
        String allMp = json.optString(StringDecoder.decode(new byte[]{}));
        // The null check uses the literal key "allMp" on the JSON before its text is parsed as an
        // array.
        if (!json.isNull("allMp") && !allMp.equals("[]")) {
            JSONArray array = new JSONArray(allMp);
            for (int i = 0; i < array.length(); i++)
                this.allMp.add(array.optString(i));
        }
        // The default language resource is used only when the JSON has no value for the key.
        this.language = json.optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.form_integration_default_language));
    }

    /**
     * Rebuilds map from the stored mpInfoJson, for example on a row loaded from the database. put
     * overwrites entries with the same key but does not remove keys that are absent from the JSON.
     */
    public void parseMpInfo() throws JSONException {
        if (this.mpInfoJson != null && !this.mpInfoJson.equals("[]")) {
            JSONObject jsonPageInfo = new JSONObject(this.mpInfoJson);
            Iterator<String> it = jsonPageInfo.keys();
            while (it.hasNext()) {
                String pageKey = it.next();
                RBMobilePageDisplay mpi = new RBMobilePageDisplay(jsonPageInfo.optJSONObject(pageKey), pageKey);
                this.map.put(pageKey, mpi);
            }
        }
    }

    /**
     * Unlike cancelUpdating, this leaves updateQueuingTime as it was.
     */
    public void finishUpdating() {
        this.updating = false;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFlag(boolean isFavorite) {
        return;
    }

    /**
     * Starts from a full copy of seq and removes each page for which no role maps to true in the
     * page's flags. For example, with roles [a, b], flags {a:false, b:true} keep the page, while
     * flags {c:true} drop it. A null or empty role list yields an empty result.
     */
    public void filterVisible(ArrayList<String> roles) {
        visiblePages.clear();
        visiblePages.addAll(this.seq);
        if (roles == null || roles.size() == 0) {
            visiblePages.clear();
            return;
        }
        for (int i = 0; i < this.seq.size(); i++) {
            RBMobilePageDisplay mp = this.map.get(this.seq.get(i));
            boolean visible = false;
            for (String role : roles) {
                // A role missing from the flags counts as not visible. The loop stops at the first
                // role that grants visibility.
                visible = (!mp.flags.containsKey(role) ? false : mp.flags.get(role));
                if (visible)
                    break;
            }
            if (!visible)
                visiblePages.remove(this.seq.get(i));
        }
    }

    /**
     * Stamps the queuing time with the current time when the update is queued.
     */
    public void startUpdating() {
        this.updating = true;
        this.updateQueuingTime = new Date();
    }

    public void cancelUpdating() {
        this.updating = false;
        this.updateQueuingTime = null;
    }

    public void setUpdateProgress(int progress) {
        this.updateProgress = progress;
    }

    public void resetVersionTimes() {
        this.cVerTimeS = 0;
        this.cVerTimeUs = 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Matches on each page's label, not on the map key. It returns the first match in the map's
     * iteration order, or null if nothing matches.
     */
    public RBMobilePageDisplay findPageById(String id) {
        for (Map.Entry<String, RBMobilePageDisplay> p : this.map.entrySet()) {
            if (p.getValue().label.equals(id))
                return p.getValue();
        }
        return null;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public ArrayList<String> getVisiblePages() {
        return visiblePages;
    }

    public String toString() {
        // A null name falls back to a fixed string, so this method does not return null.
        return this.name == null ? StringDecoder.decode(new byte[]{}) : this.name;
    }

    /**
     * Seconds only. For example, after resetVersionTimes sets cVerTimeS to 0, any lVerTimeS above
     * 0 such as 100 reports true.
     */
    public boolean isNewerThanCache() {
        return (this.lVerTimeS > this.cVerTimeS);
    }

    public boolean isStatusEmpty() {
        return (this.status.equals(StringDecoder.decode(new byte[]{})));
    }

    public boolean isUpdating() {
        return this.updating;
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(sub);
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeString(status);
        dest.writeString(rawStatus);
        dest.writeInt(cVerTimeS);
        dest.writeInt(cVerTimeUs);
        dest.writeInt(lVerTimeS);
        dest.writeInt(lVerTimeUs);

        dest.writeStringList(allMp);
        dest.writeInt(updating ? 1 : 0);
        // A null queuing time is written as 0, which the reader turns back into null.
        dest.writeLong((updateQueuingTime == null ? 0 : updateQueuingTime.getTime()));
        dest.writeStringList(seq);
        dest.writeStringList(visiblePages);
        dest.writeMap(map);
        dest.writeString(language);
        dest.writeString(envId);
    }

    /**
     * Android uses this Parcelable creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<RBApp> CREATOR = new Parcelable.Creator<RBApp>() {
        public RBApp createFromParcel(Parcel in) {
            return new RBApp(in);
        }

        public RBApp[] newArray(int size) {
            return new RBApp[size];
        }
    };
}
