/*
 * Stores one notification message as an ORMLite table row, filled from a server JSON object. The
 * caller passes in msgId, sub, envId and uid rather than reading them from JSON. The type string
 * decides which JSON keys are read: app, form, page and record references for types 0 and 2, and a
 * cir id, type and name for type 1. The four uniqueCombo columns together keep the same message
 * from being stored twice.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable(tableName = "RBSystemMessage")
public class RBSystemMessage {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String senderId;
    @DatabaseField
    public String senderName;
    @DatabaseField
    public String message;
    @DatabaseField
    public String readTime;
    @DatabaseField
    public boolean read;
    @DatabaseField
    public String appId;
    @DatabaseField
    public String appName;
    @DatabaseField
    public String formId;
    @DatabaseField
    public String formName;
    @DatabaseField
    public String pageId;
    @DatabaseField
    public String pageName;
    @DatabaseField
    public String mpId;
    @DatabaseField
    public String recordId;
    @DatabaseField
    public long timeSec;
    @DatabaseField
    public long timeUs;
    /**
     * uid, msgId, sub and envId form one composite unique constraint, so two rows may share any
     * three of them but not all four.
     */
    @DatabaseField(uniqueCombo = true)
    public String uid;
    @DatabaseField(uniqueCombo = true)
    public String msgId;
    @DatabaseField(uniqueCombo = true)
    public String sub;
    @DatabaseField(uniqueCombo = true)
    public String envId;
    @DatabaseField
    public String type;
    @DatabaseField
    public String commentId;
    @DatabaseField
    public String comments;
    @DatabaseField
    public String cirName;
    @DatabaseField
    public String cirType;
    @DatabaseField
    public String cirId;

    /**
     * ORMLite needs this to build instances when it reads rows back and then sets the fields from
     * the columns.
     */
    public RBSystemMessage() {
        //no-arg constructors
    }

    /**
     * 填充必要的相关规范化字段.
     * 能唯一标识自己的字段组合为 [msgId, sub, envId, uid].
     */
    public RBSystemMessage(JSONObject jo, String msgId, String sub, String envId, String uid) {
        this.msgId = msgId;
        this.sub = sub;
        this.envId = envId;
        this.uid = uid;
        this.senderId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.senderName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // A field read with a two-argument optString gets the decoded second argument when its key
        // is absent, so it is not null afterwards.
        this.readTime = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // read is derived once from the readTime text and is not recomputed if readTime changes
        // later.
        this.read = readTime.equals(StringDecoder.decode(new byte[]{}));
        // Both time parts default to 0 when the key is missing or the value is not numeric.
        this.timeSec = jo.optLong(StringDecoder.decode(new byte[]{}), 0);
        this.timeUs = jo.optLong(StringDecoder.decode(new byte[]{}), 0);
        // 消息类型
        this.type = jo.optString(StringDecoder.decode(new byte[]{}), "0");
        switch (type) {
            case "0":
                this.appId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.appName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.formId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.formName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.pageId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.pageName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.mpId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.recordId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.message = jo.optString(StringDecoder.decode(new byte[]{}));
                break;
            // Type 1 leaves the app, form, page and message fields null; any type other than 0, 1
            // or 2 leaves them all null and keeps only sender, time, read state and comments.
            case "1":
                this.cirId = jo.optString(StringDecoder.decode(new byte[]{}));
                this.cirType = jo.optString(StringDecoder.decode(new byte[]{}));
                this.cirName = jo.optString(StringDecoder.decode(new byte[]{}));
                break;
            case "2":
                this.appId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.appName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.formId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.formName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.pageId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.pageName = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.mpId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.recordId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                this.message = jo.optString(StringDecoder.decode(new byte[]{}));
                // Type 2 reads the same keys as type 0, plus a comment id.
                this.commentId = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                break;
        }
        // This runs after the switch, so comments is filled for every type.
        this.comments = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }
}
