package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseRequest;
import unnamed.CachedRequest;
import unnamed.StringDecoder;

/**
 * Fields marked with DatabaseField are stored as columns, and the unmarked ones live only in
 * memory, so they reset when a row is loaded back from the database.
 */
@DatabaseTable
public class CRMessage implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    public int id;
    /**
     * sub, cid and mid make up one unique combination, so a table holds at most one row per
     * message id within a given sub and cid.
     */
    @DatabaseField(uniqueCombo = true)
    public String sub;
    @DatabaseField(uniqueCombo = true)
    public String cid;
    @DatabaseField
    public String uuid;
    @DatabaseField(uniqueCombo = true)
    public String mid;
    @DatabaseField
    public String senderUid;
    @DatabaseField
    public String uname;
    @DatabaseField
    public String type;

    /**
     * The send time is split into whole seconds and a microsecond part, both taken from one nested
     * JSON object in the parser.
     */
    @DatabaseField
    public int sendTimeSec;

    @DatabaseField
    public int sendTimeUsec;

    @DatabaseField
    public int tmpTimeSec;

    @DatabaseField
    public int tmpTimeUsec;
    /**
     * isSendPending reads this flag, and a message whose flag is false is never reported as
     * pending.
     */
    @DatabaseField
    public boolean justSend = false;
    /**
     * This field is not persisted and is not carried over by copy().
     */
    public int sendFlag;
    public boolean pinned = false;
    @DatabaseField
    public boolean hasBookmark = false;
    @DatabaseField
    public boolean hasTodo = false;
    @DatabaseField
    public int firstPartState;
    @DatabaseField
    public int uploadStep;

    /**
     * -1 is the start value, which the constructors set again. getDisplayState returns stepState
     * unchanged for messages without a type, so -1 can reach callers.
     */
    @DatabaseField
    public int stepState = -1;

    @DatabaseField
    public String text;
    @DatabaseField
    public String imageUri;
    @DatabaseField
    public String imageName;
    @DatabaseField
    public long imageSize;

    /**
     * Stored as a serialized blob, so APIPics must stay Serializable for rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public APIPics pics;

    @DatabaseField
    public String imageTempThumbKey;
    @DatabaseField
    public String imageTempFullSizeKey;

    @DatabaseField
    public int voiceLength;
    public boolean voicePlayed;

    /**
     * Insertion order is kept and duplicate uids are dropped.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public LinkedHashSet<String> tagUids;

    /**
     * Not persisted. It is only meaningful after updateAllSeen has run on this instance.
     */
    public boolean allSeen;

    @DatabaseField
    public String attachmentOriUri;
    @DatabaseField
    public String attachmentFid;
    @DatabaseField
    public String attachmentName;
    @DatabaseField
    public String attachmentMime;
    @DatabaseField
    public long attachmentSize;
    @DatabaseField
    public String attachmentTmpUri;
    @DatabaseField
    public String attachmentStoreName;

    @DatabaseField
    public String videoPreviewFid;
    @DatabaseField
    public String videoPreviewName;

    @DatabaseField
    public String quoteMid;
    /**
     * The quoted message is serialized inside this row as a whole nested object, not as a
     * reference to another row.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public CRMessage quoteMsg;

    @DatabaseField
    public int uploadState;

    @DatabaseField
    public String sysMsgType;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> lastSeenUids;
    @DatabaseField
    public String sysOldChatroomName;
    @DatabaseField
    public String sysNewChatroomName;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public LinkedHashSet<String> sysPeople;

    /**
     * These three are filled only by the JSON constructor and copy(), and they are not stored.
     */
    public String extraA;
    public String extraB;
    public String extraC;

    /**
     * Maps each key of the read object to its parsed time. The JSON constructor always sets it to
     * a non-null map, even when the data has no read object.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, APITime> fread;

    @DatabaseField
    public boolean hidden;
    @DatabaseField
    public String hideBy;
    @DatabaseField
    public String hideName;

    @DatabaseField
    public int hideTimeSec;

    @DatabaseField
    public int hideTimeUsec;


    // for poll
    @DatabaseField
    public String pollName;
    @DatabaseField
    public String pollId;

    // for dt
    @DatabaseField
    public String dtTargetCName;
    @DatabaseField
    public String dtId;
    @DatabaseField
    public String dtText;

    /**
     * In-memory only. It is set through setFlagged and is carried over by copy().
     */
    public boolean flagged;

    /**
     * No-argument constructor, which ORMLite needs to create instances when it loads rows.
     */
    public CRMessage() {

        this.stepState = -1;
        this.allSeen = false;
        this.flagged = false;
        this.voicePlayed = false;
    }

    public boolean isAllSeen(){
        return allSeen;
    }

    public boolean isTypeFour() {
        return this.type.equals("4");
    }

    /**
     * Types 14 to 18 are the codes that the JSON constructor's switch sends to the dt fields. Like
     * the other type checks, this throws if type is null.
     */
    public boolean isDtMessage() {
        return this.type.equals("14")
                || this.type.equals("15")
                || this.type.equals("16")
                || this.type.equals("17")
                || this.type.equals("18");
    }

    public boolean isTypeThree() {
        return this.type.equals("3");
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isTypeTwo() {
        return this.type.equals("2");
    }

    public boolean isJustSent() {
        return this.justSend;
    }

    /**
     * The only type check that accepts a null type: both null and "0" count as having no type.
     */
    public boolean hasType() {
        if (this.type != null) return !this.type.equals("0");
        return false;
    }

    /**
     * Types 10 to 13 match the switch cases that fill pollName and pollId.
     */
    public boolean isPollMessage() {
        return this.type.equals("12")
                || this.type.equals("10")
                || this.type.equals("13")
                || this.type.equals("11");
    }

    /**
     * A null uid gives false without reading senderUid. A non-null uid needs senderUid to be set.
     */
    public boolean isSentBy(String uid) {
        if (uid != null) {
            return this.senderUid.equals(uid);
        } else {
            return false;
        }
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isTypeZero() {
        return this.type.equals("0");
    }

    /**
     * A message is pending only when it was just sent and has not reached stepState 3 (typed
     * messages also need uploadStep 2). For example, justSend=true, type "2", uploadStep=1,
     * stepState=3 is still pending, while uploadStep=2 with stepState=3 is not.
     */
    public boolean isSendPending() {

        if (!this.justSend)
            return false;

        if (this.hasType()) {
            if (this.uploadStep == 2 && this.stepState == 3) return false;
        } else {
            if (this.stepState == 3) return false;
        }

        return true;
    }

    public boolean isTypeEight() {
        return this.type.equals("8");
    }

    public boolean isVoiceType() {
        return this.type.equals("1");
    }


    /**
     * Loads the credential again from the App singleton on every call and compares its uid to the
     * sender.
     */
    public boolean isSentByMe() {
        return App.getInstance().loadCredential().uid.equals(this.senderUid);
    }


    /**
     * Parses one server message for the given credential and org. org_id becomes cid, which scopes
     * the unique key and the image requests.
     */
    public CRMessage(JSONObject jObj, Credential credential, String org_id) {

        this.stepState = -1;
        this.allSeen = false;
        this.flagged = false;
        this.voicePlayed = false;

        // sub and cid come from the arguments, not from the JSON, so the same payload parsed under
        // two orgs gives two separate rows.
        this.sub = credential.sub;
        this.cid = org_id;

        this.mid = jObj.optString(StringDecoder.decode(new byte[]{}));
        this.senderUid = jObj.optString(StringDecoder.decode(new byte[]{}));
        this.uname = jObj.optString(StringDecoder.decode(new byte[]{}));
        this.type = jObj.optString(StringDecoder.decode(new byte[]{}));
        // Each half is read from the same nested object, and optJSONObject returns null when that
        // object is missing, so both lines need it to be present.
        this.sendTimeSec = jObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
        this.sendTimeUsec = jObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
        this.lastSeenUids = new ArrayList<>();

        this.text = jObj.optString(StringDecoder.decode(new byte[]{}));

        // A server error key of content_hidden replaces the parsed text with the localized
        // placeholder string.
        if (jObj.optString("error_key").equalsIgnoreCase("content_hidden"))
            this.text = App.getInstance().getString(R.string.last_message_hidden_content);

        if (jObj.optJSONObject(StringDecoder.decode(new byte[]{}))!=null)
            this.pics = new APIPics(jObj.optJSONObject(StringDecoder.decode(new byte[]{})));

        // For type "1" the store name is set to the bare file id. The file block below can then
        // overwrite both fields if a file object is also present.
        if (this.type.equals("1")) {

            this.voicePlayed = false;
            if (!jObj.isNull(StringDecoder.decode(new byte[]{}))) {
                // Integer.parseInt throws NumberFormatException if the length field is present but
                // not numeric.
                this.voiceLength = Integer.parseInt(jObj.optString(StringDecoder.decode(new byte[]{})));
            }
            this.attachmentFid = jObj.optString(StringDecoder.decode(new byte[]{}));
            this.attachmentStoreName = this.attachmentFid;
        }

        // Each key of the file object is a file id. The loop overwrites the attachment fields on
        // every pass, so when there are several entries the last key iterated wins.
        if (!jObj.isNull("file")) {
            JSONObject obj1 = jObj.optJSONObject(StringDecoder.decode(new byte[]{}));
            Iterator<String> iter1 = obj1.keys();
            while (iter1.hasNext()) {

                String key1 = iter1.next();
                JSONObject obj2 = obj1.optJSONObject(key1);
                this.attachmentFid = key1;
                this.attachmentName = obj2.optString(StringDecoder.decode(new byte[]{}));
                this.attachmentMime = obj2.optString(StringDecoder.decode(new byte[]{}));
                this.attachmentSize = obj2.optInt(StringDecoder.decode(new byte[]{}));
                this.videoPreviewFid = obj2.optString(StringDecoder.decode(new byte[]{}));

                // The store name is the file id, followed by the tail of the attachment name from
                // its last delimiter match, or a fixed fallback when the name has no delimiter.
                this.attachmentStoreName = this.attachmentFid + (this.attachmentName.contains(StringDecoder.decode(new byte[]{})) ? this.attachmentName.substring(this.attachmentName.lastIndexOf(StringDecoder.decode(new byte[]{}))) : StringDecoder.decode(new byte[]{}));

            }
        }

        this.uploadState = 0;

        // Each array entry is read with optString, so entries that are not strings become their
        // string form.
        if (!jObj.isNull("tag")) {
            this.tagUids = new LinkedHashSet<>();
            JSONArray tagArr = jObj.optJSONArray(StringDecoder.decode(new byte[]{}));
            for (int i = 0; i < tagArr.length(); i++) {
                this.tagUids.add(tagArr.optString(i));
            }
        }

        if (!jObj.isNull(StringDecoder.decode(new byte[]{}))) {
            this.quoteMid = jObj.optString(StringDecoder.decode(new byte[]{}));
        }
        if (!jObj.isNull(StringDecoder.decode(new byte[]{}))) {
            // The quote is parsed by calling this same constructor on the nested object with the
            // same credential and org, so quotes nest to whatever depth the JSON has.
            this.quoteMsg = new CRMessage(jObj.optJSONObject(StringDecoder.decode(new byte[]{})), credential, org_id);
        }

        // This overrides the 0 set above, so every message built from JSON ends with uploadState
        // 3.
        this.uploadState = 3;

        // type must be non-null here, since a switch on a null string throws.
        switch (type) {

            // system message
            case "-1":
                this.sysMsgType = jObj.optString(StringDecoder.decode(new byte[]{}));
                this.sysOldChatroomName = jObj.optString(StringDecoder.decode(new byte[]{}));
                this.sysNewChatroomName = jObj.optString(StringDecoder.decode(new byte[]{}));

                if (!jObj.isNull("")) {

                    this.sysPeople = new LinkedHashSet<>();
                    JSONArray obj1 = jObj.optJSONArray(StringDecoder.decode(new byte[]{}));
                    for (int i = 0; i < obj1.length(); i++) {
                        this.sysPeople.add(obj1.optString(i));
                    }
                }

                break;

            case "10":
            case "11":
            case "12":
            case "13":
                this.pollName = jObj.optString(StringDecoder.decode(new byte[]{}));
                this.pollId = jObj.optString(StringDecoder.decode(new byte[]{}));
                break;

            // There is no break here, so type 17 also falls through to the shared dt id and text
            // reads below.
            case "17":
                this.dtTargetCName = jObj.optString(StringDecoder.decode(new byte[]{}));

            case "14":
            case "15":
            case "16":
            case "18":

                this.dtId = jObj.optString(StringDecoder.decode(new byte[]{}));
                this.dtText = jObj.optString(StringDecoder.decode(new byte[]{}));
                break;
        }


        if (!jObj.isNull("")) {
            this.extraA = jObj.optString(StringDecoder.decode(new byte[]{}));
            this.extraB = jObj.optString(StringDecoder.decode(new byte[]{}));
            this.extraC = jObj.optString(StringDecoder.decode(new byte[]{}));
        }


        if (!jObj.isNull("")) {
            this.hasBookmark = jObj.optBoolean(StringDecoder.decode(new byte[]{}));
        }

        if (!jObj.isNull("todo")) {
            this.hasTodo = jObj.optBoolean(StringDecoder.decode(new byte[]{}));
        }

        // Created before the presence check, so readers can use fread without a null test.
        this.fread = new HashMap<>();
        if (!jObj.isNull("fread")) {

            JSONObject obj3 = jObj.optJSONObject(StringDecoder.decode(new byte[]{}));
            Iterator<String> iter2 = obj3.keys();

            while (iter2.hasNext()) {
                String key1 = iter2.next();
                JSONObject obj4 = obj3.optJSONObject(key1);
                APITime apiTime = new APITime(obj4);
                this.fread.put(key1, apiTime);
            }
        }

        // When the hide time is present, a missing sec or usec defaults to 0.
        if (!jObj.isNull("hideTime")) {
            this.hideTimeSec = jObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}), 0);
            this.hideTimeUsec = jObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}), 0);
        }

        // hideBy and hideName use the two-argument optString, so an absent key gives the decoded
        // default and never null.
        this.hideBy = jObj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.hideName = jObj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // hidden is true only when the decoded field equals the decoded marker value. Any other
        // value, or a missing field, gives false.
        this.hidden = jObj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    }

    /**
     * Copies the fields one by one into a new instance. The collections, pics and fread are shared
     * by reference, so changing them through either object changes both. Only quoteMsg is copied
     * deeply, and id is left unset.
     */
    public CRMessage copy() {

        CRMessage m = new CRMessage();
        m.sub = this.sub;
        m.cid = this.cid;
        m.uuid = this.uuid;
        m.mid = this.mid;
        m.senderUid = this.senderUid;
        m.uname = this.uname;
        m.type = this.type;

        m.text = this.text;
        m.sendTimeSec = this.sendTimeSec;
        m.sendTimeUsec = this.sendTimeUsec;
        m.tmpTimeSec = this.tmpTimeSec;
        m.tmpTimeUsec = this.tmpTimeUsec;
        m.justSend = this.justSend;
        m.tagUids = this.tagUids;

        m.imageUri = this.imageUri;
        m.pics = this.pics;
        m.imageName = this.imageName;
        m.imageSize = this.imageSize;
        m.imageTempThumbKey = this.imageTempThumbKey;
        m.imageTempFullSizeKey = this.imageTempFullSizeKey;

        m.voiceLength = this.voiceLength;
        m.voicePlayed = this.voicePlayed;
        m.attachmentOriUri = this.attachmentOriUri;

        m.attachmentFid = this.attachmentFid;
        m.attachmentName = this.attachmentName;
        m.attachmentMime = this.attachmentMime;
        m.attachmentSize = this.attachmentSize;
        m.attachmentTmpUri = this.attachmentTmpUri;
        m.attachmentStoreName = this.attachmentStoreName;

        m.videoPreviewFid = this.videoPreviewFid;
        m.videoPreviewName = this.videoPreviewName;

        m.quoteMid = this.quoteMid;
        m.quoteMsg = this.quoteMsg;

        m.uploadState = this.uploadState;

        m.sysMsgType = this.sysMsgType;
        m.lastSeenUids = this.lastSeenUids;
        m.sysOldChatroomName = this.sysOldChatroomName;
        m.sysNewChatroomName = this.sysNewChatroomName;
        m.sysPeople = this.sysPeople;

        m.extraA = this.extraA;
        m.extraB = this.extraB;
        m.extraC = this.extraC;

        m.pinned = this.pinned;
        m.hasBookmark = this.hasBookmark;
        m.hasTodo = this.hasTodo;

        m.firstPartState = this.firstPartState;

        m.uploadStep = this.uploadStep;
        m.stepState = this.stepState;

        m.fread = this.fread;

        // Replaces the shared quote reference assigned above with a recursive copy.
        if (quoteMsg != null) m.quoteMsg = this.quoteMsg.copy();

        m.allSeen = this.allSeen;
        m.pollName = this.pollName;
        m.pollId = this.pollId;

        m.dtId = this.dtId;
        m.dtText = this.dtText;
        m.dtTargetCName = this.dtTargetCName;

        m.hidden = this.hidden;
        m.hideName = this.hideName;
        m.hideBy = this.hideBy;
        m.hideTimeSec = this.hideTimeSec;
        m.hideTimeUsec = this.hideTimeUsec;

        m.flagged = this.flagged;

        return m;
    }


    /**
     * allSeen is set to true only when the number of staff whose canEdit() is true equals the
     * number of last-seen uids. For example, 3 editors and 3 uids gives true, and 3 editors and 2
     * uids gives false. A null or empty list always leaves it false and skips staffMap.
     */
    public void updateAllSeen(HashMap<String, ChatroomStaff> staffMap) {
        this.allSeen = false;

        HashSet<String> seenStaffs = new HashSet<>();

        if (this.lastSeenUids != null && this.lastSeenUids.size() > 0) {

            int staffCcount = 0;
            // staffMap is read only when lastSeenUids is non-empty, and in that case it must not
            // be null.
            for(ChatroomStaff staff : staffMap.values()){
                if(staff.canEdit())
                    staffCcount++;
            }

            // Only the counts are compared. Which uids are in the list is never checked against
            // the staff keys.
            this.allSeen = (staffCcount == this.lastSeenUids.size());
        }
    }


    public String getAttachmentFid(){
        return this.attachmentFid;
    }




    public String getAttachmentMime(){
        return this.attachmentMime;
    }
    public String getAttachmentName(){
        return this.attachmentName;
    }

    public long getAttachmentSize(){
        return this.attachmentSize;
    }
    public String getAttachmentStoreName(){
        return this.attachmentStoreName;
    }
    /**
     * Returns null when pics is unset. Otherwise it returns the qualityKeyA entry at index 0.
     */
    public String getFullSizePicKey() {

        if(pics==null) return null;

        return pics.getQuality(0, APIPics.qualityKeyA);
    }

    /**
     * Builds a cached request scoped by this message's cid. The key passed on is null when pics is
     * unset.
     */
    public BaseRequest createFullSizeRequest(Credential credential) {
        return new CachedRequest(credential, cid, getFullSizePicKey());
    }

    public String getImageTempFullSizeKey(){
        return imageTempFullSizeKey;
    }


    public String getHideName(){
        return hideName;
    }

    public int getHideTimeSec(){
        return hideTimeSec;
    }



    public String getImageUri(){
        return imageUri;
    }

    /**
     * Maps the types 1, 2, 3, 4 and 8 to the codes 1, 0, 5, 2 and 3, and returns null for any
     * other type.
     */
    public String getTypeCode() {

        if (type.equals("1"))
            return "1"; // voice

        else if (type.equals("2"))
            return "0";

        else if (type.equals("3"))
            return "5";

        else if (type.equals("4"))
            return "2";

        else if (type.equals("8"))
            return "3";

        return null;
    }

    /**
     * Has no null check, unlike the preview and full-size getters, so pics must be set before this
     * is called.
     */
    public String getThumbPicKey() {
        return pics.getQuality(0, APIPics.qualityKeyC);
    }

    public BaseRequest createThumbRequest(Credential credential) {
        return new CachedRequest(credential, cid, getThumbPicKey());
    }

    public String getText(){
        return text;
    }

    /**
     * Same as the full-size lookup, but it reads the qualityKeyB entry.
     */
    public String getPreviewPicKey() {

        if(pics==null) return null;

        return pics.getQuality(0, APIPics.qualityKeyB);
    }

    public BaseRequest createPreviewRequest(Credential credential) {
        return new CachedRequest(credential, cid, getPreviewPicKey());
    }

    public String getImageTempThumbKey(){
        return imageTempThumbKey;
    }

    public String getType(){
        return this.type;
    }

    /**
     * Returns the raw stepState for untyped messages in progress and 4 for typed messages whose
     * step is done. Otherwise it returns 3 or 2: uploadStep 0 gives 3, uploadStep 2 with stepState
     * 3 gives 3, and uploadStep 1 with stepState 3 on a typed message gives 2.
     */
    public int getDisplayState(){

        int state = 2;

        if (this.uploadStep != 0) {
            // An untyped message with uploadStep 1 and stepState -1 returns -1 here.
            if (!this.hasType()) {
                return this.stepState;
            }

            if (this.stepState == 4)
                return 4;

            if (this.uploadStep == 2 && this.stepState == 3)
                state = 3;
        } else {
            state = 3;
        }

        return state;
    }

    public String getVideoPreviewFid(){
        return videoPreviewFid;
    }

    public String getVideoPreviewName(){
        return videoPreviewName;
    }

    /**
     * Both temporary keys must be non-null and non-empty for this to be true.
     */
    public boolean hasImageTempKeys(){
       return(imageTempThumbKey!=null && !imageTempThumbKey.isEmpty()
               && imageTempFullSizeKey!=null && !imageTempFullSizeKey.isEmpty());
    }


    public boolean isStepDone(){
        return this.stepState == 4;
    }

    public void markHidden() {
        this.hidden = true;
    }

    /**
     * Sets the hidden state with a whole-second time and resets the microsecond part to 0.
     */
    public void hideMessage(String hideBy, String hideName, int hideTime) {

        this.hidden = true;
        this.hideBy = hideBy;
        this.hideName = hideName;
        this.hideTimeSec = hideTime;
        this.hideTimeUsec = 0;
    }

    public void setHideBy(String hideBy){
        this.hideBy = hideBy;
    }

    public void setHideName(String hideName){
        this.hideName = hideName;
    }

    public void setHideTimeSec(int hideTimeSec){
        this.hideTimeSec = hideTimeSec;
        this.hideTimeUsec = this.hideTimeUsec;
    }
    public void setPics(APIPics pics){
        this.pics = pics;
    }

    /**
     * super.clone() copies every field shallowly, including the unpersisted ones and id, so the
     * clone shares the quote and the collections, whereas copy() deep-copies the quote.
     */
    @Override
    public CRMessage clone() {
        try {
            CRMessage cloned = (CRMessage) super.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Changes only the in-memory flag, which is not persisted with the row.
     */
    public void setFlagged(boolean flagged){
        this.flagged = flagged;
    }
}
