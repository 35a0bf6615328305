/*
 * Holds one shock record from a tag as strings: address and name, RSSI, battery, per-axis standard
 * deviations and jerk amplitudes, start and end acceleration, sample count and event flag. It also
 * keeps timing and key values. Several constructors fill different subsets, and the setters supply
 * the rest. writeToParcel and the Parcel constructor move every field except isLisTag in one fixed
 * order, so isLisTag reads back false. compareTo treats any two instances as equal.
 */
package com.cyvitix.gateway_library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShockData implements Parcelable, Comparable{

    /**
     * Parcel order for these strings differs from declaration order. The deviation and jerk values
     * come before rssi and battery, and the start and end accelerations and stdDev come after
     * connFlag.
     */
    private String address, date_time, friendlyName,battery,samples,isEvent, stdDevX,stdDevY, stdDevZ,ampJerkX, ampJerkY,ampJerkZ, rssi, startAccX,startAccY,startAccZ,endAccX,endAccY,endAccZ,stdDev;
    /**
     * recordKey and ticks are filled by the numeric constructors; unixTimestamp is filled only by
     * its setter or a Parcel.
     */
    private long unixTimestamp, ticks, recordKey;
    private int connFlag;
    /**
     * Not parceled, so a copy rebuilt from a Parcel always has false here.
     */
    private boolean isLisTag;

    public boolean isLisTag() {
        return isLisTag;
    }

    public void setLisTag(boolean lisTag) {
        isLisTag = lisTag;
    }

    public String getAmpJerkX() {


        return ampJerkX;
    }

    public String getAmpJerkY() {
        return ampJerkY;
    }

    public String getAmpJerkZ() {
        return ampJerkZ;
    }

    public String getStdDevY() {
        return stdDevY;
    }

    public String getStdDevX() {
        return stdDevX;
    }

    public String getStdDevZ() {
        return stdDevZ;
    }

    public void setStdDevX(String stdDevX) {
        this.stdDevX = stdDevX;
    }

    public void setStdDevY(String stdDevY) {
        this.stdDevY = stdDevY;
    }

    public void setStdDevZ(String stdDevZ) {
        this.stdDevZ = stdDevZ;
    }

    public void setAmpJerkY(String ampJerkY) {
        this.ampJerkY = ampJerkY;
    }

    public void setAmpJerkZ(String ampJerkZ) {
        this.ampJerkZ = ampJerkZ;
    }
    public void setAmpJerkX(String ampJerkX) {
        this.ampJerkX = ampJerkX;
    }

    public String getStartAccX() {
        return startAccX;
    }

    public String getStartAccY() {
        return startAccY;
    }

    public String getStartAccZ() {
        return startAccZ;
    }

    public String getEndAccZ() {
        return endAccZ;
    }

    public void setStartAccX(String startAccX) {
        this.startAccX = startAccX;
    }

    public void setStartAccY(String startAccY) {
        this.startAccY = startAccY;
    }

    public void setStartAccZ(String startAccZ) {
        this.startAccZ = startAccZ;
    }

    public String getEndAccX() {
        return endAccX;
    }

    public String getEndAccY() {
        return endAccY;
    }

    public void setEndAccX(String endAccX) {
        this.endAccX = endAccX;
    }

    public void setEndAccY(String endAccY) {
        this.endAccY = endAccY;
    }

    public void setEndAccZ(String endAccZ) {
        this.endAccZ = endAccZ;
    }





    public String getSamples() {
        return samples;
    }

    public void setStdDev(String stdDev) {
        this.stdDev = stdDev;
    }

    public String getStdDev() {
        return stdDev;
    }


    public String getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(String isEvent) {
        this.isEvent = isEvent;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    /**
     * Returns 0 for any argument, so every pair of instances compares equal and a stable sort
     * leaves their order unchanged.
     */
    @Override
    public int compareTo(Object obj) {
        return 0;
    }

    /**
     * Leaves strings null and numbers 0.
     */
    public ShockData() {

    }
    public void setConnFlag(int connFlag) {
        this.connFlag = connFlag;
    }

    public int getConnFlag() {
        return connFlag;
    }
    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    /**
     * friendlyName and rssi start as empty strings rather than null, so getFriendlyName and
     * getRssi return non-null values on this path until changed.
     */
    public ShockData(String address) {
        this.address = address;
        this.friendlyName = "";
        this.rssi = "";
        this.ticks = 0;
    }

    /**
     * Same as the single-argument form, but keeps the given rssi, which may itself be null.
     */
    public ShockData(String address, String rssi) {
        this.address = address;
        this.friendlyName = "";
        this.rssi = rssi;
        this.ticks = 0;
    }



    /**
     * Stores id in ticks, timeStamp in recordKey rather than unixTimestamp, and battery; every
     * other field keeps its default.
     */
    public ShockData(long id, Float ppm2, Float ppm5, long timeStamp, String battery) {
        this.ticks = id;
        this.recordKey = timeStamp;
        this.battery = battery;

    }
    /**
     * Like the Float form, this fills only ticks, recordKey from timeStamp, and battery.
     */
    public ShockData(long id, String ppm2, String ppm5, String ppm15, long timeStamp, String battery) {
        this.ticks = id;
        this.recordKey = timeStamp;
        this.battery = battery;

    }


    /**
     * Fills the measurement set. timeStamp lands in recordKey, so getRecordKey returns it rather
     * than getUnixTimestamp, and address stays null.
     */
    public ShockData(long ticks, String samples,String isEvent, String stdDevX, String stdDevY,String stdDevZ,String ampJerkX,String ampJerkY, String ampJerkZ, long timeStamp,String battery) {
        this.ticks = ticks;
        this.samples = samples;
        this.isEvent = isEvent;
        this.stdDevX = stdDevX;
        this.stdDevY = stdDevY;
        this.stdDevZ = stdDevZ;
        this.ampJerkX = ampJerkX;
        this.ampJerkY = ampJerkY;
        this.ampJerkZ = ampJerkZ;
        this.recordKey = timeStamp;
        this.battery = battery;

    }
    /**
     * Sets ticks alone; every other field keeps its default.
     */
    public ShockData(long ticks) {
        this.ticks = ticks;
    }
    /**
     * Sets only address, friendlyName and rssi, so getUnixTimestamp on the result returns 0.
     */
    public ShockData(String address, String friendlyName, String rssi, long unixTimestamp, float ambTemperature, float envTemperature) {
        this.address = address;
        this.friendlyName = friendlyName;
        this.rssi = rssi;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ShockData createFromParcel(Parcel in) {
            return new ShockData(in);
        }

        @Override
        public ShockData[] newArray(int size) {
            return new ShockData[size];
        }
    };

    /**
     * Reads thirteen strings, three longs, one int and seven more strings, the exact sequence
     * writeToParcel writes. A field added or moved on only one side shifts every later read onto
     * the wrong field.
     */
    public ShockData(Parcel in) {
        this.address = in.readString();
        this.date_time = in.readString();
        this.friendlyName = in.readString();

        this.samples = in.readString();
        this.isEvent = in.readString();
        this.stdDevX = in.readString();
        this.stdDevY = in.readString();
        this.stdDevZ = in.readString();
        this.ampJerkX =in.readString();
        this.ampJerkY = in.readString();
        this.ampJerkZ = in.readString();
        this.rssi = in.readString();
        this.battery = in.readString();
        this.unixTimestamp = in.readLong();
        this.recordKey = in.readLong();
        this.ticks = in.readLong();
        this.connFlag = in.readInt();
        this.startAccX = in.readString();
        this.startAccY = in.readString();
        this.startAccZ = in.readString();
        this.endAccX = in.readString();
        this.endAccY = in.readString();
        this.endAccZ = in.readString();
        this.stdDev = in.readString();
    }

    public String getTagAddress() {
        return address;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getRssi() {
        return rssi;
    }

    public long getTicks() {
        return ticks;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setTagAddress(String tagAddress) {
        this.address = tagAddress;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }


    /**
     * Takes an int and widens it into the long ticks field; the long-taking constructors can set
     * larger values.
     */
    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    /**
     * 0 means no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as null and read back as null, so unset fields survive the round
     * trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(date_time);
        dest.writeString(friendlyName);
        dest.writeString(samples);
        dest.writeString(isEvent);
        dest.writeString(stdDevX);
        dest.writeString(stdDevY);
        dest.writeString(stdDevZ);
        dest.writeString(ampJerkX);
        dest.writeString(ampJerkY);
        dest.writeString(ampJerkZ);
        dest.writeString(rssi);
        dest.writeString(battery);
        dest.writeLong(unixTimestamp);
        dest.writeLong(recordKey);
        dest.writeLong(ticks);
        dest.writeInt(connFlag);
        dest.writeString(startAccX);
        dest.writeString(startAccY);
        dest.writeString(startAccZ);
        dest.writeString(endAccX);
        dest.writeString(endAccY);
        dest.writeString(endAccZ);
        dest.writeString(stdDev);

    }
}
