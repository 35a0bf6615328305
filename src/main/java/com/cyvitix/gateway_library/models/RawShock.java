/*
 * Holds one shock reading from a tag as string measurements plus timing and key values, and lets
 * it pass between Android components as a Parcelable. Callers fill it through the setters.
 * writeToParcel and the Parcel constructor move only address, date_time, friendlyName,
 * unixTimestamp, recordKey, ticks, connFlag and accelEncodedData, in that order, so the other
 * fields come back null after a round trip. compareTo treats any two instances as equal.
 */
package com.cyvitix.gateway_library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RawShock implements Parcelable, Comparable {

    /**
     * Measurement values are all kept as strings; of the fields on this line, only address,
     * date_time, friendlyName and accelEncodedData are written to a Parcel.
     */
    private String address, date_time, friendlyName, accelEncodedData, samples,isEvent, stdDevAccel, startAccX,startAccY,startAccZ,endAccX,endAccY,endAccZ,ampAccelX,ampAccelY,ampAccelZ;
    private String lnEncoded;
    /**
     * All three longs are parceled, in the order unixTimestamp, recordKey, ticks, and reads must
     * follow that same order.
     */
    private long unixTimestamp, ticks, recordKey;
    private int connFlag;

    public static final int DATA_TYPE = 9;
    public static final int DATA_LENGTH = 7;

    public String getSamples() {
        return samples;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    public String getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(String isEvent) {
        this.isEvent = isEvent;
    }


    public void setStartAccX(String startAccX) {
        this.startAccX = startAccX;
    }

    public String getStartAccY() {
        return startAccY;
    }

    public String getStartAccX() {
        return startAccX;
    }

    public String getStartAccZ() {
        return startAccZ;
    }

    public String getEndAccX() {
        return endAccX;
    }


    public void setStartAccZ(String startAccZ) {
        this.startAccZ = startAccZ;
    }

    public void setEndAccX(String endAccX) {
        this.endAccX = endAccX;
    }

    public String getEndAccY() {
        return endAccY;
    }

    public void setEndAccY(String endAccY) {
        this.endAccY = endAccY;
    }

    public String getEndAccZ() {
        return endAccZ;
    }

    public void setEndAccZ(String endAccZ) {
        this.endAccZ = endAccZ;
    }

    public String getAmpAccelX() {
        return ampAccelX;
    }

    public void setAmpAccelX(String ampAccelX) {
        this.ampAccelX = ampAccelX;
    }

    public String getAmpAccelY() {
        return ampAccelY;
    }

    public void setAmpAccelY(String ampAccelY) {
        this.ampAccelY = ampAccelY;
    }


    public String getAmpAccelZ() {
        return ampAccelZ;
    }

    public void setAmpAccelZ(String ampAccelZ) {
        this.ampAccelZ = ampAccelZ;
    }

    public String getStdDevAccel() {
        return stdDevAccel;
    }

    public void setStdDevAccel(String stdDevAccel) {
        this.stdDevAccel = stdDevAccel;
    }

    public void setStartAccY(String startAccY) {
        this.startAccY = startAccY;
    }

    public String getLnEncoded() {
        return lnEncoded;
    }

    public void setLnEncoded(String lnEncoded) {
        this.lnEncoded = lnEncoded;
    }
    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getDate_time() {
        return date_time;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
    public void setConnFlag(int connFlag) {
        this.connFlag = connFlag;
    }

    public int getConnFlag() {
        return connFlag;
    }
    /**
     * Returns 0 for every argument, so no instance sorts ahead of another, and a stable sort such
     * as Collections.sort keeps the list's existing order.
     */
    @Override
    public int compareTo(Object obj) {
        return 0;
    }

    /**
     * Leaves every String field null and the numeric fields 0 until setters are called.
     */
    public RawShock() {

    }

    /**
     * friendlyName starts as an empty string rather than null, so getFriendlyName on an instance
     * built here returns a non-null value until setFriendlyName changes it; ticks is set to 0
     * explicitly.
     */
    public RawShock(String address) {
        this.address = address;
        this.friendlyName = "";
        this.ticks = 0;
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel; even with the raw Creator
     * type, both methods return RawShock types.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public RawShock createFromParcel(Parcel in) {
            return new RawShock(in);
        }

        @Override
        public RawShock[] newArray(int size) {
            return new RawShock[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, three longs, one
     * int, then accelEncodedData. Changing either side alone shifts every later read onto the
     * wrong value.
     */
    public RawShock(Parcel in) {
        this.address = in.readString();
        this.date_time = in.readString();
        this.friendlyName = in.readString();
        this.unixTimestamp = in.readLong();
        this.recordKey = in.readLong();
        this.ticks = in.readLong();
        this.connFlag = in.readInt();
        this.accelEncodedData = in.readString();
    }

    public String getTagAddress() {
        return address;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public long getTicks() {
        return ticks;
    }

    public String getAccelEncodedData() {
        return accelEncodedData;
    }

    public void setAccelEncodedData(String accelEncodedData) {
        this.accelEncodedData = accelEncodedData;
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


    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }


    /**
     * Takes an int and widens it into the long ticks field, so this setter cannot store values
     * above Integer.MAX_VALUE.
     */
    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null String is written as a null entry, and readString returns it as null. samples,
     * isEvent, stdDevAccel, lnEncoded and the start, end and amplitude accelerometer fields are
     * not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(date_time);
        dest.writeString(friendlyName);
        dest.writeLong(unixTimestamp);
        dest.writeLong(recordKey);
        dest.writeLong(ticks);
        dest.writeInt(connFlag);
        dest.writeString(accelEncodedData);
    }
}
