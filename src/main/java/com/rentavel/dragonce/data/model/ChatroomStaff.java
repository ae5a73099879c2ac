/*
 * Models a chat-room member on top of Staff, adding mute, flag, enabled and time fields. The JSON
 * constructor lets Staff parse first, then overwrites uid and name and fills the optional fields.
 * checkPermission, canEdit and isSilenced derive their answers from those fields, and copy or
 * clone produce a second instance.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 会话用户
 */
public class ChatroomStaff extends Staff
        implements Serializable
{
    public ChatroomStaff() {

    }

    /**
     * Any CloneNotSupportedException thrown by Staff's clone reaches the caller unchanged.
     */
    @Override
    public ChatroomStaff clone() throws CloneNotSupportedException {
        return (ChatroomStaff) super.clone();
    }

    // any type other than 1, 2 and 3 is always allowed
    public boolean checkPermission(int type) {
        // Type 1 passes only for non-guests. Type 2 mirrors the flagged field through isSilenced,
        // so checkPermission(2) on a flagged member returns true. Type 3 never passes.
        switch (type) {
            case 1:
                return !this.isGuest();
            case 2:
                return isSilenced();
            case 3:
                return false;
        }
        return true;
    }

    /**
     * True only when the member is neither muted nor active; either flag blocks editing.
     */
    public boolean canEdit() {
        return !this.muted && !this.active;
    }

    public boolean isSilenced() {
        return this.flagged;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Assigns each field directly, so object fields such as time are shared with the source, not
     * duplicated. A field added to this class or Staff must be listed here too, or the copy keeps
     * its default.
     */
    public ChatroomStaff copy() {
        ChatroomStaff that = new ChatroomStaff();

        // copy the fields of ChatroomStaff s
        that.uid = this.uid;
        that.name = this.name;
        that.firstName = this.firstName;
        that.email = this.email;
        that.avatarUrl = this.avatarUrl;
        that.phone = this.phone;
        that.extra = this.extra;
        that.department = this.department;
        that.title = this.title;
        that.nickname = this.nickname;
        that.verified = this.verified;
        that.active = this.active;
        that.deleted = this.deleted;
        that.hidden = this.hidden;
        that.locale = this.locale;
        that.createdAt = this.createdAt;
        that.location = this.location;
        that.photo = this.photo;
        that.guest = this.guest;
        that.staffId = this.staffId;
        that.muted = this.muted;
        that.flagged = this.flagged;
        that.enabled = this.enabled;
        that.time = this.time;

        return that;
    }

    public boolean muted = false;

    public APITime time;

    public boolean enabled;

    /**
     * Backs isSilenced and so permission type 2.
     */
    public boolean flagged;

    /**
     * Each optional field is assigned only when its key is present and non-null; otherwise time
     * stays null and muted, enabled and flagged stay false.
     */
    public ChatroomStaff(JSONObject object) {
        super(object);
        this.uid = object.optString(StringDecoder.decode(new byte[]{}));
        this.name = object.optString(StringDecoder.decode(new byte[]{}));
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.photo = object.optString(StringDecoder.decode(new byte[]{}));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.time = new APITime(object.optJSONObject(StringDecoder.decode(new byte[]{})));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            // Like active and guest below, this becomes true only when the string equals the
            // decoded marker exactly.
            this.muted = object.optString(StringDecoder.decode(new byte[]{}))
                    .equals(StringDecoder.decode(new byte[]{}));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.enabled = object.optBoolean(StringDecoder.decode(new byte[]{}));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.flagged = object.optBoolean(StringDecoder.decode(new byte[]{}));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.active = object.optString(StringDecoder.decode(new byte[]{}))
                    .equals(StringDecoder.decode(new byte[]{}));
        }
        if (!object.isNull(StringDecoder.decode(new byte[]{}))) {
            this.guest = object.optString(StringDecoder.decode(new byte[]{}))
                    .equals(StringDecoder.decode(new byte[]{}));
        }
    }
}
