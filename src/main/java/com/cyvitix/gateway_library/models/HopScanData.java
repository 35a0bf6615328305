/*
 * Holds one hop tag scan record as a mutable bean. The boxed fields pair a nullable getter with a
 * primitive setter, so once a value is set it cannot be cleared back to null through the setter.
 */
package com.cyvitix.gateway_library.models;

/**
 * One scan record of a hop tag (hopScanData table). Exception count, motion and location are boxed
 * and start null, so values never sent store NULL and read back null.
 */
public class HopScanData {

    private String _devAddress;
    private Long excCount;
    private String _dateTime;
    private String _battery;
    /**
     * Latitude, longitude and accuracy are set independently, so a record can hold a partial
     * location, for example latitude set while longitude is still null.
     */
    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private String _rssi;
    /**
     * Primitive, so it reads 0 until set, unlike the boxed fields around it.
     */
    private long recordKey;
    private Long motion;

    public String get_devAddress() {
        return _devAddress;
    }

    public void set_devAddress(String _devAddress) {
        this._devAddress = _devAddress;
    }

    /**
     * Returns the boxed value, which is null until setExcCount runs; assigning it straight to a
     * long then throws NullPointerException.
     */
    public Long getExcCount() {
        return excCount;
    }

    public void setExcCount(long excCount) {
        this.excCount = excCount;
    }

    public String get_dateTime() {
        return _dateTime;
    }

    public void set_dateTime(String _dateTime) {
        this._dateTime = _dateTime;
    }

    public String get_battery() {
        return _battery;
    }

    public void set_battery(String _battery) {
        this._battery = _battery;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String get_rssi() {
        return _rssi;
    }

    public void set_rssi(String _rssi) {
        this._rssi = _rssi;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }

    public Long getMotion() {
        return motion;
    }

    public void setMotion(long motion) {
        this.motion = motion;
    }
}
