/*
 * Carries one parsed tag advertisement between components as a Parcelable. Fields are filled one
 * by one through the setters, and writeToParcel and the Parcel constructor move them in a single
 * fixed order. CREATOR is the static entry point Android uses to rebuild an instance from a
 * Parcel. battery and temperature are boxed, so a value that was never set travels as null instead
 * of zero.
 */
package com.cyvitix.smartBike;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One parsed M-tag advertisement, filled by BleUtils and sent in the "MtagAdv" broadcast under
 * "MtagSensorExtra". Battery and temperature stay null unless the advertisement carries them.
 */
public class QTagData implements Parcelable {
    private String deviceAddress;
    private String tagAddress;
    private String friendlyName;
    private String timestamp;
    private long unixTimestamp;
    private int rssi;
    private long ticks;
    private long recordKey;
    private int connFlag;
    /**
     * Boxed, unlike the other numeric fields, so null can mean absent. The setters take primitives
     * and box them.
     */
    private Long battery;
    private Float temperature;

    public QTagData() {
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTicks(long ticks) {
        this.ticks = ticks;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }

    public void setConnFlag(int connFlag) {
        this.connFlag = connFlag;
    }

    public void setBattery(long battery) {
        this.battery = battery;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order must match the read order in QTagData(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeString(tagAddress);
        dest.writeString(friendlyName);
        dest.writeString(timestamp);
        dest.writeLong(unixTimestamp);
        dest.writeInt(rssi);
        dest.writeLong(ticks);
        dest.writeLong(recordKey);
        dest.writeInt(connFlag);
        // writeValue writes a type tag before the value, so a null battery or temperature is
        // written and read back as null.
        dest.writeValue(battery);
        dest.writeValue(temperature);
    }

    protected QTagData(Parcel in) {
        this.deviceAddress = in.readString();
        this.tagAddress = in.readString();
        this.friendlyName = in.readString();
        this.timestamp = in.readString();
        this.unixTimestamp = in.readLong();
        this.rssi = in.readInt();
        this.ticks = in.readLong();
        this.recordKey = in.readLong();
        this.connFlag = in.readInt();
        // readValue returns the Long or Float written above, or null, so the casts match only
        // while this order matches writeToParcel.
        this.battery = (Long) in.readValue(Long.class.getClassLoader());
        this.temperature = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * Android finds this field by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<QTagData> CREATOR = new Parcelable.Creator<QTagData>() {
        @Override
        public QTagData createFromParcel(Parcel source) {
            return new QTagData(source);
        }

        @Override
        public QTagData[] newArray(int size) {
            return new QTagData[size];
        }
    };
}
