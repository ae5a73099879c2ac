/*
 * A pin for one page of one app, holding copies of the page's alias, mpId and type and of the
 * app's id and name. Serializable lets RBMobilePagePinList store pins in a serialized column, and
 * Parcelable carries them between Android components. getKey and combineKey join appId and mpId
 * with the same string, so a key built from a pin matches one built from raw ids.
 */
package com.rentavel.dragonce.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import unnamed.StringDecoder;

public class RBMobilePagePin implements Parcelable, Serializable {
    public String pageAlias;
    public String pageMpId;
    public String pageType;
    public String appId;
    public String appName;

    public RBMobilePagePin() {

    }

    /**
     * Copies field values rather than keeping the page, so later changes to the page do not reach
     * the pin.
     */
    public final void copyFromPage(RBMobilePage page){
        this.pageAlias = page.alias;
        this.pageMpId = page.mpId;
        this.pageType = page.type;
    }
    public final void copyFromApp(RBApp app){
        this.appId = app.appId;
        this.appName = app.name;
    }
    public String getKey(){
        return this.appId + StringDecoder.decode(new byte[]{}) + this.pageMpId;
    }

    public static final Creator<RBMobilePagePin> CREATOR = new Creator<RBMobilePagePin>() {
        @Override
        public RBMobilePagePin createFromParcel(Parcel in) {
            return new RBMobilePagePin(in);
        }

        @Override
        public RBMobilePagePin[] newArray(int size) {
            return new RBMobilePagePin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is alias, mpId, appId, appName and finally type; the Parcel constructor
        // must read the same order.
        parcel.writeString(this.pageAlias);
        parcel.writeString(this.pageMpId);
        parcel.writeString(this.appId);
        parcel.writeString(this.appName);
        parcel.writeString(this.pageType);
    }

    /**
     * Both arguments must be non-null; only their values are kept.
     */
    public RBMobilePagePin(RBApp app, RBMobilePage page) {
        copyFromApp(app);

        copyFromPage(page);
    }
    public RBMobilePagePin(Parcel parcel) {
        this.pageAlias = parcel.readString();
        this.pageMpId = parcel.readString();
        this.appId = parcel.readString();
        this.appName = parcel.readString();
        this.pageType = parcel.readString();
    }

    public static String combineKey(String appId, String pageMpId){
        return appId + StringDecoder.decode(new byte[]{}) + pageMpId;
    }
}
