/*
 * Pairs a MAC id with an RSSI, both held as strings, and can be passed through a Parcel between
 * Android components.
 */
package com.cyvitix.smartBike;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartTagData implements Parcelable, Comparable {
    private String macID;
    private String rssi;

    public SmartTagData(String macID, String rssi) {
        this.macID = macID;
        this.rssi = rssi;
    }


    public SmartTagData() {
        super();
    }


    public String getMacID() {
        return macID;
    }

    public void setMacID(String macID) {
        this.macID = macID;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes macID, then rssi; the Parcel constructor must read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macID);
        dest.writeString(rssi);
    }

    protected SmartTagData(Parcel in) {
        this.macID = in.readString();
        this.rssi = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<SmartTagData> CREATOR = new Parcelable.Creator<SmartTagData>() {
        @Override
        public SmartTagData createFromParcel(Parcel source) {
            return new SmartTagData(source);
        }

        @Override
        public SmartTagData[] newArray(int size) {
            return new SmartTagData[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
