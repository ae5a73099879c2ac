/*
 * Holds the app list for one user credential in one environment as an ORMLite row. Through
 * SequenceMap<RBApp>, seq holds the ids of shown apps in server order, and map holds an RBApp for
 * each id parsed from the JSON. parseApps builds both, along with a per-app role list and a flag
 * for one specific app's visibility. mergeFrom folds a freshly parsed list into this one. It
 * updates existing RBApp objects in place instead of replacing them, so their ids and
 * non-default-environment version caches survive.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable(tableName = "RBAppList")
public class RBAppList extends SequenceMap<RBApp> {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(uniqueCombo = true)
    public String uid;
    @DatabaseField(uniqueCombo = true)
    public String sub;
    /**
     * uid, sub and envId together form a unique combination, so the table keeps at most one list
     * per user per sub per environment.
     */
    @DatabaseField(uniqueCombo = true)
    public String envId;
    /**
     * Set true at the start of parseApps and cleared only when one specific app is hidden by its
     * canSee value.
     */
    @DatabaseField
    public boolean coreDataVisbileInList;
    /**
     * Maps each parsed app id to its role names and is stored in one column as serialized bytes.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, ArrayList<String>> userRoleMap;

    public RBAppList() {}

    /**
     * uid and sub come from the credential. userRoleMap must exist before parseApps, which writes
     * into it.
     */
    public RBAppList(JSONObject json, Credential fromCredential, String envId) throws JSONException {
        this();
        this.uid = fromCredential.uid;
        this.sub = fromCredential.sub;
        this.envId = envId;
        this.userRoleMap = new HashMap<>();
        parseApps(json);
    }

    public final void parseApps(JSONObject json) throws JSONException {
        JSONArray seq = json.optJSONArray(StringDecoder.decode(new byte[]{}));
        JSONObject map = json.optJSONObject(StringDecoder.decode(new byte[]{}));
        this.coreDataVisbileInList = true;
        // Each id is appended first and removed again if it has no map entry or is hidden.
        // remove(Object) drops the first matching string.
        for (int i = 0; i < seq.length(); i++) {
            String appId = seq.optString(i);
            this.seq.add(appId);
            if (!map.isNull(appId)) {
                JSONObject app = map.optJSONObject(appId);
                RBApp rbApp = new RBApp(0, app, appId, this.sub, this.envId);
                this.map.put(appId, rbApp);
                // A canSee value other than "1" hides the app; an absent canSee keeps it. A hidden
                // app stays in map and userRoleMap but is removed from seq.
                if (!app.isNull("canSee") && !app.optString("canSee", "0").equals("1")) {
                    if (appId.equals(StringDecoder.decode(new byte[]{})))
                        this.coreDataVisbileInList = false;
                    this.seq.remove(appId);
                }

                JSONArray roleList;
                // A missing role list becomes an empty list, so every parsed app gets an entry in
                // userRoleMap.
                if (app.isNull(StringDecoder.decode(new byte[]{}))) {
                    roleList = new JSONArray();
                } else {
                    roleList = app.optJSONArray(StringDecoder.decode(new byte[]{}));
                }
                ArrayList<String> roles = new ArrayList<>();
                for (int j = 0; j < roleList.length(); j++) {
                    roles.add(roleList.optString(j));
                }
                this.userRoleMap.put(appId, roles);
            } else this.seq.remove(appId);
        }
    }

    /**
     * For example, with old keys {A, B} and new keys {B, C}, A is dropped, B is updated in place
     * through copyFrom type 0, and C is added as the new object. The sequence, flag and role map
     * are then replaced with the new list's values.
     */
    public void mergeFrom(RBAppList newApps) {
        ArrayList<String> toBeRemoved = new ArrayList<>();
        for (String key : this.getMap().keySet()) {
            RBApp oldApp = this.getByKey(key);
            RBApp newApp = newApps.getByKey(key);
            if (newApp == null)
                toBeRemoved.add(key);
            else {
                oldApp.copyFrom(0, newApp);
                // Taking B out of newApps's map leaves only brand-new apps for the loop below.
                // This also means newApps is modified by the merge.
                newApps.getMap().remove(key);
            }
        }
        for (String key : toBeRemoved) {
            this.getMap().remove(key);
        }
        for (String key : newApps.getMap().keySet()) {
            RBApp newApp = newApps.getByKey(key);
            this.getMap().put(key, newApp);
        }
        this.getSequence().clear();
        this.getSequence().addAll(newApps.getSequence());
        this.coreDataVisbileInList = newApps.coreDataVisbileInList;
        this.userRoleMap.clear();
        this.userRoleMap.putAll(newApps.userRoleMap);
    }
}
