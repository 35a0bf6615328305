/*
 * Pairs a tag's MAC identifier with its RSSI string and carries the pair between Android
 * components as a Parcelable, writing and reading macID before rssi.
 */
package com.cyvitix.gateway_library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartTagData implements Parcelable,Comparable {

    private String macID;
    private String rssi;

    /**
     * Stores both values as given, nulls included.
     */
    public SmartTagData(String macID, String rssi) {
        this.macID = macID;
        this.rssi=rssi;
    }

    public SmartTagData() {
    }


    /**
     * Must read in the same order writeToParcel writes, macID then rssi. Because it is protected,
     * outside code builds instances from a Parcel through CREATOR.
     */
    protected SmartTagData(Parcel in) {
        this.macID = in.readString();
        this.rssi=in.readString();
    }

    public static final Creator<SmartTagData> CREATOR = new Creator<SmartTagData>() {
        @Override
        public SmartTagData createFromParcel(Parcel in) {
            return new SmartTagData(in);
        }

        @Override
        public SmartTagData[] newArray(int size) {
            return new SmartTagData[size];
        }
    };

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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macID);
        dest.writeString(rssi);
    }

    /**
     * Returns 0 for every argument, so all instances compare equal.
     */
    @Override
    public int compareTo(Object obj) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
