package com.cyvitix.gateway_library.models;

/**
 * One raw advertisement of a tag (mTagRawData table): ticks, gateway epoch, tag type, the raw data
 * string and its source. id is the row id, filled in when the row is read back and not written on
 * insert; no caller reads it back yet, so it has only a setter.
 */
public class MTagRawData {

    private long id;
    private String _devAddress;
    private long ticks;
    private long gwEpoch;
    private String rawData;
    private String tagType;
    private String _dateTime;
    private int source;

    public void setId(long id) {
        this.id = id;
    }

    public String get_devAddress() {
        return _devAddress;
    }

    public void set_devAddress(String _devAddress) {
        this._devAddress = _devAddress;
    }

    public long getTicks() {
        return ticks;
    }

    public void setTicks(long ticks) {
        this.ticks = ticks;
    }

    public long getGwEpoch() {
        return gwEpoch;
    }

    public void setGwEpoch(long gwEpoch) {
        this.gwEpoch = gwEpoch;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public String get_dateTime() {
        return _dateTime;
    }

    public void set_dateTime(String _dateTime) {
        this._dateTime = _dateTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
