package com.cyvitix.gateway_library.models;

/**
 * One motion count of a tag (MotionData table). Motion is boxed and starts null, so a record
 * without it stores NULL.
 */
public class MotionData {

    private String deviceAddress;
    private String _dateTime;
    private Long motion;
    private long recordKey;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String get_dateTime() {
        return _dateTime;
    }

    public void set_dateTime(String _dateTime) {
        this._dateTime = _dateTime;
    }

    public Long getMotion() {
        return motion;
    }

    public void setMotion(long motion) {
        this.motion = motion;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
