/*
 * Holds a page's display settings: label, icon URL, sort order, display name and a map of boolean
 * flags, built from JSON or restored from a Parcel. The JSON constructor stores envId as pageId
 * and turns each flag into true only when its integer value is 1. writeToParcel and the Parcel
 * constructor share one field order, with flags written and read as a map.
 */
package com.rentavel.dragonce.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBMobilePageDisplay implements Parcelable {

    public String pageId;
    public String label;
    public String iconUrl;
    public int sortOrder;
    public String displayName;
    /**
     * Created in the no-arg constructor, which both other constructors call first, so it is never
     * null after construction.
     */
    public HashMap<String, Boolean> flags;

    public RBMobilePageDisplay() {
        flags = new HashMap<>();
    }

    @Override
    public String toString() {
        return displayName == null ? StringDecoder.decode(new byte[]{}) : displayName;
    }

    public static final Creator<RBMobilePageDisplay> CREATOR = new Creator<RBMobilePageDisplay>() {
        @Override
        public RBMobilePageDisplay createFromParcel(Parcel in) {
            return new RBMobilePageDisplay(in);
        }

        @Override
        public RBMobilePageDisplay[] newArray(int size) {
            return new RBMobilePageDisplay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.pageId);
        parcel.writeString(this.label);
        parcel.writeString(this.iconUrl);
        parcel.writeInt(this.sortOrder);
        parcel.writeString(this.displayName);
        parcel.writeMap(this.flags);
    }

    public RBMobilePageDisplay(JSONObject jsonObject, String envId) {
        this();
        pageId = envId;
        label = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        iconUrl = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        sortOrder = jsonObject.optInt(StringDecoder.decode(new byte[]{}));
        displayName = jsonObject.optString(StringDecoder.decode(new byte[]{}));
        if (!jsonObject.isNull("")){
            JSONObject flagObj = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}));
            Iterator<String> it = flagObj.keys();
            while(it.hasNext()) {
                String key = it.next();
                // optInt defaults to 0, so a missing or non-numeric value becomes false. For
                // example, 1 gives true and 2 gives false.
                flags.put(key, flagObj.optInt(key, 0) == 1);
            }
        }
    }

    public RBMobilePageDisplay(Parcel parcel) {
        this();
        this.pageId = parcel.readString();
        this.label = parcel.readString();
        this.iconUrl = parcel.readString();
        this.sortOrder = parcel.readInt();
        this.displayName = parcel.readString();
        // Fills the HashMap that this() created, using Boolean's class loader for the values.
        parcel.readMap(this.flags, Boolean.class.getClassLoader());
    }
}
