/*
 * Holds one circular as an ORMLite row, a Parcelable and a JSON-built object, with sub and cirId
 * as its unique pair. The JSON constructor fills every field and always creates the four string
 * lists. copyFields merges chosen groups of fields from another instance. writeToParcel and the
 * Parcel constructor move a subset of fields in the same order. Only @DatabaseField fields are
 * stored, so the boolean flags, content and lists live only in memory. The lists, the overdue and
 * expiry times and needReply never cross a parcel.
 */
package com.rentavel.dragonce.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable
public class Circular
        implements Parcelable
{
    public Circular() {

    }


    /**
     * Zeroes both halves of the version time; copyFields type 0 is the only other place that sets
     * them.
     */
    public void resetVersionTime() {

        cVerTimeS = 0;
        cVerTimeUS = 0;
    }

    /**
     * Returns null on an instance built by the no-arg or Parcel constructor, since only the JSON
     * constructor creates the lists. The count methods turn that null into 0.
     */
    public ArrayList<String> getReaders() {

        return readers;
    }

    public int getReaderCount() {

        return readers != null ? readers.size() : 0;
    }

    public ArrayList<String> getRecipients() {

        return recipients;
    }

    public int getRecipientCount() {

        return recipients != null ? recipients.size() : 0;
    }

    public ArrayList<String> getReplies() {

        return replies;
    }

    public int getReplyCount() {


        return replies != null ? replies.size() : 0;
    }

    public String getStatus() {

        return status;
    }

    public ArrayList<String> getNoReplies() {

        return noReplies;
    }

    public int getNoReplyCount() {

        return noReplies != null ? noReplies.size() : 0;
    }

    public boolean isRead() {

        return isRead;
    }

    public boolean isStarred() {

        return isStarred;
    }



    /**
     * Compares the status text to "4", so status must already be set; the JSON constructor always
     * sets it. A status of "04" would not count as closed.
     */
    public boolean isClosed() {

        return status.equals("4");
    }

    public boolean getNeedReply() {

        return needReply;
    }

    public boolean isAnonymous() {

        return isAnonymous;
    }

    public boolean isArchived() {

        return isArchived;
    }

    /**
     * Type 0 copies only the version time. Type 1 copies the text, number, time stamps and flags.
     * Type 2 copies the four lists and needReply, which type 1 also copies. Any other type copies
     * nothing. Lists are assigned by reference, so after type 2 both instances share the same
     * ArrayList objects.
     */
    public void copyFields(int type, Circular that) {

        switch (type) {
            case 0:
                this.cVerTimeS = that.cVerTimeS;
                this.cVerTimeUS = that.cVerTimeUS;
                break;
            case 1:

                this.content = that.content;
                this.name = that.name;
                this.status = that.status;
                this.cirNo = that.cirNo;

                this.lastEditTimeS = that.lastEditTimeS;
                this.lastEditTimeUS = that.lastEditTimeUS;
                this.publishTimeS = that.publishTimeS;
                this.publishTimeUS = that.publishTimeUS;
                this.isAnonymous = that.isAnonymous;
                this.overdueTimeS = that.overdueTimeS;
                this.overdueTimeUS = that.overdueTimeUS;
                this.isUrgent = that.isUrgent;
                this.expiryTimeS = that.expiryTimeS;
                this.expiryTimeUS = that.expiryTimeUS;

                this.isStarred = that.isStarred;
                this.isRead = that.isRead;
                this.isArchived = that.isArchived;
                this.needReply = that.needReply;
                this.isPinned = that.isPinned;
                break;

            case 2:
                this.recipients = that.recipients;
                this.readers = that.readers;
                this.replies = that.replies;
                this.noReplies = that.noReplies;
                this.needReply = that.needReply;
                break;
        }
    }

    @Override
    public String toString() {
        // Uses name when set, otherwise the string from StringDecoder.decode.
        return this.name != null ? this.name : StringDecoder.decode(new byte[]{});

    }

    /**
     * The write order must match the read order in Circular(Parcel) exactly: ints for id and
     * times, strings for text, and one byte per flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.id);
        dest.writeString(this.sub);

        dest.writeString(this.cirId);
        dest.writeString(this.name);
        dest.writeString(this.status);
        dest.writeString(this.cirNo);
        dest.writeInt(this.publishTimeS);
        dest.writeInt(this.publishTimeUS);
        dest.writeInt(this.lastEditTimeS);
        dest.writeInt(this.lastEditTimeUS);
        dest.writeInt(this.cVerTimeS);
        dest.writeInt(this.cVerTimeUS);

        // Each boolean is written as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (isAnonymous ? 1 : 0));

        dest.writeByte((byte) (isUrgent ? 1 : 0));
        dest.writeByte((byte) (isArchived ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isStarred ? 1 : 0));

        dest.writeByte((byte) (isPinned ? 1 : 0));

        dest.writeString(this.content);

    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The lists, overdue and expiry times and
     * needReply are not in the parcel, so they keep their defaults: the lists are null, the ints 0
     * and needReply false.
     */
    public Circular(Parcel in) {

        this.id = in.readInt();
        this.sub = in.readString();

        this.cirId = in.readString();
        this.name = in.readString();
        this.status = in.readString();
        this.cirNo = in.readString();
        this.publishTimeS = in.readInt();
        this.publishTimeUS = in.readInt();

        this.lastEditTimeS = in.readInt();
        this.lastEditTimeUS = in.readInt();
        this.cVerTimeS = in.readInt();
        this.cVerTimeUS = in.readInt();

        this.isAnonymous = in.readByte() != 0;

        this.isUrgent = in.readByte() != 0;
        this.isArchived = in.readByte() != 0;
        this.isRead = in.readByte() != 0;
        this.isStarred = in.readByte() != 0;
        this.isPinned = in.readByte() != 0;


        this.content = in.readString();

    }

    /**
     * Parcelable requires this. createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an array of the given size.
     */
    public static final Creator<Circular> CREATOR = new Creator<Circular>() {

        @Override
        public Circular createFromParcel(Parcel source) {

            return new Circular(source);
        }

        @Override
        public Circular[] newArray(int size) {

            return new Circular[size];
        }
    };

    /**
     * ORMLite assigns this on insert, not from JSON. It is parceled, so an unparcelled copy keeps
     * the row id.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Together with cirId forms the unique combination, so the same cirId may appear once for each
     * sub value.
     */
    @DatabaseField(uniqueCombo = true)
    public String sub;

    @DatabaseField(uniqueCombo = true)
    public String cirId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String status;

    @DatabaseField
    public String cirNo;

    @DatabaseField
    public int publishTimeS;
    @DatabaseField
    public int publishTimeUS;

    @DatabaseField
    public int lastEditTimeS;
    @DatabaseField
    public int lastEditTimeUS;

    @DatabaseField
    public int cVerTimeS;
    @DatabaseField
    public int cVerTimeUS;



    public boolean isAnonymous;

    public boolean isUrgent;
    public boolean isArchived;
    public boolean isRead;
    public boolean isStarred;
    public boolean isPinned;

    public String content;

    @DatabaseField
    public int overdueTimeS;
    @DatabaseField
    public int overdueTimeUS;

    @DatabaseField
    public int expiryTimeS;
    @DatabaseField
    public int expiryTimeUS;


    /**
     * Filled only by the JSON constructor, or shared through copyFields type 2; neither stored nor
     * parceled.
     */
    public ArrayList<String> recipients;
    public ArrayList<String> readers;
    public ArrayList<String> noReplies;
    public ArrayList<String> replies;

    @DatabaseField
    public boolean needReply;

    /**
     * sub and cirId come from the caller, not the JSON. Name, number and content are set only when
     * their keys are present and non-null. Status uses optString, which returns an empty string
     * for a missing key, so status is never null here.
     */
    public Circular(String sub, String cirId,JSONObject json) {

        this.sub = sub;
        this.cirId = cirId;

        if (!json.isNull(StringDecoder.decode(new byte[]{}))) {
            this.name = json.optString(StringDecoder.decode(new byte[]{}));
        }

        if (!json.isNull(StringDecoder.decode(new byte[]{}))) {
            this.cirNo = json.optString(StringDecoder.decode(new byte[]{}));
        }

        this.status = json.optString(StringDecoder.decode(new byte[]{})); // using string

        if (!json.isNull("pubt")) {
            JSONObject pubt = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            // Each time object is split into its S and US ints by optInt, which gives 0 for a
            // missing member.
            this.publishTimeS = pubt.optInt(StringDecoder.decode(new byte[]{}));
            this.publishTimeUS = pubt.optInt(StringDecoder.decode(new byte[]{}));
        }
        if (!json.isNull("let")) {
            JSONObject let = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            this.lastEditTimeS = let.optInt(StringDecoder.decode(new byte[]{}));
            this.lastEditTimeUS = let.optInt(StringDecoder.decode(new byte[]{}));
        }
        if (!json.isNull("")) {
            JSONObject overdueTime = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            this.overdueTimeS = overdueTime.optInt(StringDecoder.decode(new byte[]{}));
            this.overdueTimeUS = overdueTime.optInt(StringDecoder.decode(new byte[]{}));
        }
        if (!json.isNull("")) {
            JSONObject expiryTime = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            this.expiryTimeS = expiryTime.optInt(StringDecoder.decode(new byte[]{}));
            this.expiryTimeUS = expiryTime.optInt(StringDecoder.decode(new byte[]{}));
        }



        // Created before parsing so the lists are non-null even when the JSON carries none of
        // them.
        this.recipients = new ArrayList<>();
        this.readers = new ArrayList<String>();
        this.noReplies = new ArrayList<>();
        this.replies = new ArrayList<>();

        if (!json.isNull(StringDecoder.decode(new byte[]{}))) {
            this.content = json.optString(StringDecoder.decode(new byte[]{}));
        }

        // Each flag reads a string with a decoded fallback and is true only when it equals the
        // decoded marker exactly.
        this.isAnonymous = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        this.isUrgent = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        this.isArchived = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        this.isRead = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        this.isStarred = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));

        this.isPinned = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        // Skipped when the key is null or its text is exactly [], an empty array. Otherwise each
        // element is added as a string.
        if (!(json.isNull("recipients") || json.optString("recipients").equals("[]"))) {
            JSONArray recipientsJSON = json.optJSONArray(StringDecoder.decode(new byte[]{}));
            for (int i = 0; i < recipientsJSON.length(); i++) {
                this.recipients.add(recipientsJSON.optString(i));
            }
        }
        // The read value is an object, and only its keys are collected as reader ids. The values
        // are ignored, and key order follows the object's iterator.
        if(!(json.isNull("read") || json.optString("read").equals("[]"))){
            JSONObject readJSON = json.optJSONObject(StringDecoder.decode(new byte[]{}));

            for (Iterator<?> iter = readJSON.keys(); iter.hasNext(); ) {
                String key = (String)iter.next();
                this.readers.add(key);

            }

        }


        // Unlike recipients and read, replies and noReplies have no [] check; an empty array
        // simply adds nothing.
        if (!json.isNull("replies")) {
            JSONArray repliesJSON = json.optJSONArray(StringDecoder.decode(new byte[]{}));
            for (int i = 0; i < repliesJSON.length(); i++) {
                this.replies.add(repliesJSON.optString(i));
            }
        }

        if (!json.isNull("noReplies")) {
            JSONArray noRepliesJSON = json.optJSONArray(StringDecoder.decode(new byte[]{}));
            for (int i = 0; i < noRepliesJSON.length(); i++) {
                this.noReplies.add(noRepliesJSON.optString(i));
            }
        }

        // Same marker test as the flags above, giving false when the key is absent.
        this.needReply = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));

    }
}
