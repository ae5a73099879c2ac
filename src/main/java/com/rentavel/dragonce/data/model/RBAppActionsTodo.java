/*
 * Stores one pending workflow action on a record for a user in an app as an ORMLite row. envId,
 * appId, sub, uid and recordId together form a unique combination, so the table keeps at most one
 * row per record per user per app, sub and environment. The JSON constructor takes the identity
 * values as arguments and reads every other field with optString and a fallback. A missing key
 * therefore gives the fallback instead of throwing. All values, including the times and time
 * difference, are stored as the strings received, with no parsing.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable(tableName = "RBAppActionsTodo")
public class RBAppActionsTodo {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(uniqueCombo = true)
    public String envId;
    @DatabaseField(uniqueCombo = true)
    public String appId;
    @DatabaseField(uniqueCombo = true)
    public String sub;
    @DatabaseField(uniqueCombo = true)
    public String uid;
    @DatabaseField(uniqueCombo = true)
    public String recordId;
    @DatabaseField
    public String formId;
    @DatabaseField
    public String actionOwnerUid;
    @DatabaseField
    public String pageId;
    @DatabaseField
    public String workflowState;
    @DatabaseField
    public String displayPageName;
    @DatabaseField
    public String mpId;
    @DatabaseField
    public String displayActionOwner;
    @DatabaseField
    public String timeDiff;
    @DatabaseField
    public String createTime;
    @DatabaseField
    public String lastEditTime;

    /**
     * ORMLite needs this no-arg constructor to build rows when it reads them back.
     */
    public RBAppActionsTodo() {}

    public RBAppActionsTodo(String appId, String sub, String envId, String uid, JSONObject app) {
        this.appId = appId;
        this.sub = sub;
        this.envId = envId;
        this.uid = uid;
        // Every optString call here supplies a fallback, so an entry that lacks a key still yields
        // a non-null string field.
        this.recordId = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.formId = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.actionOwnerUid = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.pageId  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.workflowState  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.displayPageName  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.mpId  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.displayActionOwner  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.timeDiff  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.createTime  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.lastEditTime  = app.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }

    public int getId() {
        return id;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getMpId() {
        return mpId;
    }

    public String getSub() {
        return sub;
    }

    public String getEnvId() {
        return envId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayPageName() {
        return displayPageName;
    }

    public String getDisplayActionOwner() {
        return displayActionOwner;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    /**
     * Overwrites the generated id. ORMLite uses the id to find the row when it updates it.
     */
    public void setId(int id) {
        this.id = id;
    }
}
