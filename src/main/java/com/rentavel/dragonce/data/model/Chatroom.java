/*
 * Holds one chat room as a Serializable row stored through ORMLite: its members, title, speak
 * rules and a summary of its last message. A room is built from a server JSON object by the JSON
 * constructor, or refreshed in place by updateFromJson, which rebuilds the staffs map and derives
 * the title and one-to-one flags from it. updateLastMessage folds a CRMessage into the summary
 * fields and clears the unread count. updateFrom copies the database id, staffs, create time and
 * notification setting from another instance. The getters and canSpeak read the flags these
 * methods set.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable
public class Chatroom implements Serializable {
    /**
     * uid and cid form a unique combination, so the table holds at most one row for each pair.
     */
    @DatabaseField(uniqueCombo = true)
    public String uid;
    @DatabaseField(uniqueCombo = true)
    public String cid;
    @DatabaseField
    public String sub;
    /**
     * ORMLite assigns this on insert; updateFrom copies it so an instance can take over an
     * existing row's id.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String status;
    @DatabaseField
    public boolean deleted=false;
    @DatabaseField
    public boolean isMuted;
    @DatabaseField
    public int totalStaff;
    @DatabaseField
    public boolean quited=false;
    /**
     * flagged and notificationsEnabled have no DatabaseField, so they are not stored;
     * notificationsEnabled starts as true on every new instance.
     */
    public boolean flagged=false;
    public boolean notificationsEnabled=true;
    @DatabaseField
    public int uploadState;

    @DatabaseField(canBeNull = true)
    public String gpUri;

    @DatabaseField(canBeNull = true)
    public String gpFID;
    /**
     * Only the JSON constructor fills this, where it builds the title; it has no DatabaseField, so
     * it is not stored.
     */
    @Deprecated
    public ArrayList<String> staffNames;
    /**
     * Stored as a serialized value; the JSON constructor maps staff uids to thumbnail strings by
     * index.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, String> staffProfileThumbnails;

    @DatabaseField
    public int unreadNum;
    @DatabaseField
    public String lastMsgText;
    @DatabaseField //sender Uid
    public String lastMsgUid;
    @DatabaseField
    public String lastMsgStaffName;
    @DatabaseField
    public String lastMsgId;
    @DatabaseField
    public String lastMsgFileName;
    @DatabaseField
    public String lastMsgDTTargetCName;
    @DatabaseField
    public int lastMsgVoiceLength;
    @DatabaseField
    public String lastMsgType;
    @DatabaseField
    public boolean is1to1;
    @DatabaseField
    public boolean isRecordBased;
    @DatabaseField
    public int lastUpdateTime;
    @DatabaseField
    public int createTime;
    @DatabaseField
    public String title;
    @DatabaseField
    public boolean hasQuote;
    @DatabaseField
    public boolean hasTag;
    @DatabaseField
    public boolean ann;

    @DatabaseField
    public boolean currentUserAdmin;
    @DatabaseField
    public boolean hidden;
    @DatabaseField
    public boolean one2oneSuspended;
    @DatabaseField
    public boolean is1to1Deleted;

    /**
     * getSpeakLevelName maps 0 to 3 to a name, and canSpeak checks levels 1, 2 and 3.
     */
    @DatabaseField
    public int speakLevel=0;

    /**
     * Keyed by staff uid and stored serialized; both constructors start it as an empty map.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, ChatroomStaff> staffs;

    @DatabaseField(canBeNull = true)
    public String gpJson;

    /**
     * ORMLite builds rows through a no-argument constructor; this one only makes sure staffs is
     * not null.
     */
    public Chatroom(){
        staffs= new HashMap<String, ChatroomStaff>();
    }

    public int getSpeakLevel() {
        return speakLevel;
    }

    /**
     * Returns a string resource id. A value outside 0 to 3 falls back to the same name as 0, so
     * speakLevel 7 gives speak_level_all.
     */
    public int getSpeakLevelName(){
        switch (speakLevel){
            case 0: return R.string.speak_level_all;
            case 1: return R.string.speak_level_staff_only;
            case 2: return R.string.speak_level_admin_only;
            case 3: return R.string.speak_level_none;
        }

        return R.string.speak_level_all;
    }

    public boolean isOneToOne() {
        return is1to1;
    }

    public boolean isOneToOneHiddenAsDeleted(){
        return is1to1Deleted;
    }

    public boolean isAnnouncement() {
        return ann;
    }

    public boolean isCurrentUserAdmin() {
        return currentUserAdmin;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isOneToOneSuspended() {
        return one2oneSuspended;
    }

    /**
     * A room counts as closed when either flag is set.
     */
    public boolean isClosed() {
        return quited || deleted;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }


    // true when the speak level or a suspended one-to-one blocks sending
    public boolean canSpeak(boolean isCurrentUserGuest){
        // A suspended one-to-one returns true before speakLevel is checked. Otherwise level 3
        // always returns true, level 1 only for a guest, level 2 only for a non-admin, and level 0
        // returns false.
        if(one2oneSuspended){
            return true;
        }

        return speakLevel==3 || (speakLevel==1 && isCurrentUserGuest) || (speakLevel==2 && !isCurrentUserAdmin());
    }


    public boolean isLastMsgFrom(String uid){
        // A null uid gives false; a non-null uid needs lastMsgUid to be set, since equals is
        // called on it.
        if(uid==null) return  false;
        return lastMsgUid.equals(uid);
    }

    public void updateLastMessage(CRMessage message){
        this.lastMsgId=message.mid;
        this.lastMsgType=message.type;
        // The file name is kept only for type three or four messages, the text only for type zero,
        // and the voice length only for voice messages; other cases fall back to null, a constant
        // or 0.
        this.lastMsgFileName=message.isTypeThree()||message.isTypeFour()?message.attachmentName:null;
        this.lastMsgStaffName=message.uname;
        this.lastMsgText=message.isTypeZero()?message.text:StringDecoder.decode(new byte[]{});
        this.lastMsgUid=message.senderUid;
        this.lastMsgVoiceLength=message.isVoiceType()?message.voiceLength:0;
        // A message without a mid keeps the previous update time instead of its send time.
        this.lastUpdateTime=(message.mid!=null)?message.sendTimeSec:this.lastUpdateTime;
        this.lastMsgDTTargetCName=message.dtTargetCName;
        this.unreadNum=0;
    }

    public void setNotificationsEnabled(boolean enabled){
        notificationsEnabled=enabled;
    }

    public void setSpeakLevel(int speakLevel) {
        this.speakLevel = speakLevel;
    }

    public void updateFrom(Chatroom another){
        this.id=another.id;
        // The map reference is assigned, so both instances share one staffs map afterwards.
        this.staffs=another.staffs;
        this.createTime=another.createTime;
        this.notificationsEnabled=another.notificationsEnabled;
    }

    public void updateFromJson(JSONObject object,String uid,String defaultTitle){
        JSONArray staffUids= null;

        // gpFID changes only when the key is present and not null; otherwise the earlier value
        // stays.
        if(!object.isNull(StringDecoder.decode(new byte[]{}))){
            gpFID=object.optString(StringDecoder.decode(new byte[]{}));
        }

        // The staff array is read with no null check, so it must be present. An existing map is
        // cleared rather than replaced, so no entries from an earlier call survive.
        staffUids=object.optJSONArray(StringDecoder.decode(new byte[]{}));
        if(staffs==null){
            staffs=new HashMap<String, ChatroomStaff>();
        }else{
            staffs.clear();
        }

        // A later staff with the same uid replaces an earlier one, so three entries with two
        // shared uids give a map of 2 while totalStaff becomes 3.
        for(int i=0;i<staffUids.length();i++){
            ChatroomStaff staff = new ChatroomStaff(staffUids.optJSONObject(i));
            staffs.put(staff.uid,staff);
        }

        totalStaff=staffUids.length();

        createTime=object.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
        status = object.optString(StringDecoder.decode(new byte[]{}));

        ann =object.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));

        is1to1=object.optBoolean(StringDecoder.decode(new byte[]{}));


        // With no title key, a single-member room uses defaultTitle. Otherwise up to five names of
        // other, unmuted members are joined with a separator, in HashMap iteration order. With six
        // such members, only the first five iterated appear.
        if(object.isNull(StringDecoder.decode(new byte[]{})))
        {
            if(totalStaff==1) {
                this.title = defaultTitle;
            }else {
                this.title = StringDecoder.decode(new byte[]{});
                int displayCount=0;
                for(ChatroomStaff staff:staffs.values()) {
                    if(displayCount==5){
                        break;
                    }

                    if(!staff.uid.equals(uid) && !staff.muted) {
                        if(this.title.length()!=0){
                            this.title += StringDecoder.decode(new byte[]{});
                        }
                        this.title += staff.name;
                        displayCount++;
                    }
                }
            }

        }else{
            this.title = object.optString(StringDecoder.decode(new byte[]{}));
        }

        // speakLevel and hidden change only when their keys are present and not null.
        if(!object.isNull(StringDecoder.decode(new byte[]{}))) {
            speakLevel = object.optInt(StringDecoder.decode(new byte[]{}));
        }

        if(!object.isNull(StringDecoder.decode(new byte[]{}))){
            hidden = object.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        }

        // These flags are only ever set to true here, never cleared. The loop stops at the first
        // other member that is active or deleted. Because active is checked first, a member who is
        // both sets only one2oneSuspended.
        if(isOneToOne()){
            for(ChatroomStaff staff : staffs.values()){
                if(staff.active && !staff.uid.equals(uid)) {
                    one2oneSuspended = true;
                    break;
                }
                if(staff.deleted && !staff.uid.equals(uid)) {
                    is1to1Deleted = true;
                    break;
                }
            }
        }

    }

    @Override
    public String toString() {
        // Appends cid and title in single quotes, then isMuted, is1to1 and isRecordBased, and
        // closes with a brace.
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(cid);
        sb.append("'");
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(title );
        sb.append("'");
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(isMuted );
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(is1to1);
        sb.append(StringDecoder.decode(new byte[]{}));
        sb.append(isRecordBased );
        sb.append('}');
        return sb.toString();
    }

    public Chatroom(JSONObject object,String uid,String defaultTitle){
        // Rooms parsed from JSON start with uploadState 3.
        this.uploadState=3;
        cid=object.optString(StringDecoder.decode(new byte[]{}));
        status=object.optString(StringDecoder.decode(new byte[]{}));

        // isMuted becomes true whenever the key is present and not null, whatever its value.
        if(object.isNull(StringDecoder.decode(new byte[]{}))){
            isMuted=false;
        }else{
            isMuted=true;
        }

        totalStaff=object.optInt(StringDecoder.decode(new byte[]{}));
        if(!object.isNull(StringDecoder.decode(new byte[]{}))){
            gpFID=object.optString(StringDecoder.decode(new byte[]{}));
        }
        JSONObject tempPicsObj=object.optJSONObject(StringDecoder.decode(new byte[]{}));
        if(tempPicsObj!=null){
            new APIPics(object.optJSONObject(StringDecoder.decode(new byte[]{})));
        }

        staffNames=new ArrayList<String>();

        JSONArray staffNamesJsonArray=object.optJSONArray(StringDecoder.decode(new byte[]{}));
        if(staffNamesJsonArray!=null) {
            for (int i = 0; i < staffNamesJsonArray.length(); i++) {
                staffNames.add(staffNamesJsonArray.optString(i));
            }
        }


        staffProfileThumbnails  = new HashMap<String,String>();
        // Both arrays must be present. Uids and thumbnails are paired by index up to the shorter
        // length, so 4 profiles and 3 uids give 3 entries.
        if(object.has(StringDecoder.decode(new byte[]{})) && object.has(StringDecoder.decode(new byte[]{})) && (object.optJSONArray(StringDecoder.decode(new byte[]{})) != null && object.optJSONArray(StringDecoder.decode(new byte[]{})) != null)){
            JSONArray staffProfiles = object.optJSONArray(StringDecoder.decode(new byte[]{}));
            JSONArray staffUids = object.optJSONArray(StringDecoder.decode(new byte[]{}));
            int min=0;
            if(staffProfiles.length()==staffUids.length()){
               min=staffProfiles.length();
            }else if(staffProfiles.length()>staffUids.length()){
                min=staffUids.length();
            }else if(staffUids.length()>staffProfiles.length()){
                min=staffProfiles.length();
            }

            for(int i=0; i<min; i++) {
                staffProfileThumbnails.put(staffUids.optString(i), staffProfiles.optString(i));
            }
        }

        unreadNum = object.optInt(StringDecoder.decode(new byte[]{}));

        if(object.isNull(StringDecoder.decode(new byte[]{}))){
            lastMsgText=StringDecoder.decode(new byte[]{});
        }else{
            lastMsgText = object.optString(StringDecoder.decode(new byte[]{}));
        }

        lastMsgUid = object.optString(StringDecoder.decode(new byte[]{}));

        if(object.isNull(StringDecoder.decode(new byte[]{}))){
            lastMsgStaffName=StringDecoder.decode(new byte[]{});
        }else{
            lastMsgStaffName= object.optString(StringDecoder.decode(new byte[]{}));
        }
        lastMsgStaffName= object.optString(StringDecoder.decode(new byte[]{}));
        if(lastMsgStaffName.equals(StringDecoder.decode(new byte[]{}))){
            lastMsgStaffName=StringDecoder.decode(new byte[]{});
        }
        lastMsgId = object.optString(StringDecoder.decode(new byte[]{}));
        lastMsgFileName=object.optString(StringDecoder.decode(new byte[]{}));
        lastMsgDTTargetCName=object.optString(StringDecoder.decode(new byte[]{}));
        if(!object.isNull(StringDecoder.decode(new byte[]{}))) {
            // The voice length arrives as a string and is parsed with Integer.parseInt, which
            // throws NumberFormatException on non-numeric text.
            lastMsgVoiceLength = Integer.parseInt(object.optString((StringDecoder.decode(new byte[]{}))));
        }
        lastMsgType =object.optString(StringDecoder.decode(new byte[]{}));
        is1to1 =object.optBoolean(StringDecoder.decode(new byte[]{}));

        isRecordBased= object.optBoolean(StringDecoder.decode(new byte[]{}));
        lastUpdateTime=object.optInt(StringDecoder.decode(new byte[]{}));

        // Unlike updateFromJson, this joins every name in staffNames with no limit of five and
        // does not skip the current user.
        if(object.isNull(StringDecoder.decode(new byte[]{}))){
            if(totalStaff==1){
                this.title=defaultTitle;
            }else {
                this.title=StringDecoder.decode(new byte[]{});
                for(String staffName:staffNames){
                    if(this.title.length()!=0){
                        this.title+=StringDecoder.decode(new byte[]{});
                    }
                    this.title+=staffName;
                }
            }

        }else{
            this.title = object.optString(StringDecoder.decode(new byte[]{}));
        }

        hasQuote=object.optBoolean(StringDecoder.decode(new byte[]{}));
        hasTag=object.optBoolean(StringDecoder.decode(new byte[]{}));

        ann =object.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));

        if(!object.isNull(StringDecoder.decode(new byte[]{}))) {
            speakLevel = object.optInt(StringDecoder.decode(new byte[]{}));
        }
        // A missing key leaves the user as a non-admin.
        currentUserAdmin = object.optBoolean(StringDecoder.decode(new byte[]{}),false);

        // Parsing here leaves staffs empty; only updateFromJson fills it from JSON.
        staffs= new HashMap<String,ChatroomStaff>();

        // Each flag is true only when its string equals the constant; a missing key uses the given
        // default string instead.
        hidden = object.optString(StringDecoder.decode(new byte[]{}),StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        one2oneSuspended = object.optString(StringDecoder.decode(new byte[]{}),StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        is1to1Deleted = object.optString(StringDecoder.decode(new byte[]{}),StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    }

}
