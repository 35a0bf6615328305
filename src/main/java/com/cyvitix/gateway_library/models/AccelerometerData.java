/*
 * Holds one accelerometer sample as a mutable bean: each setter stores its argument as given and
 * each getter returns it, with no parsing, range check or copy. Every field starts null until its
 * setter runs.
 */
package com.cyvitix.gateway_library.models;

/**
 * One accelerometer reading, the three axes kept as strings (accelerometerData table). It has no
 * record key.
 */
public class AccelerometerData {

    private String deviceAddress;
    /**
     * The axis values stay text, so a caller must parse them itself; an unparsable or null value
     * is stored without complaint.
     */
    private String accX;
    private String accY;
    private String accZ;
    /**
     * The timestamp is text too; its format is whatever the caller supplied, and nothing here
     * orders or compares readings.
     */
    private String timestamp;
    private String batteryLevel;
    private String rssi;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getAccX() {
        return accX;
    }

    public void setAccX(String accX) {
        this.accX = accX;
    }

    public String getAccY() {
        return accY;
    }

    public void setAccY(String accY) {
        this.accY = accY;
    }

    public String getAccZ() {
        return accZ;
    }

    public void setAccZ(String accZ) {
        this.accZ = accZ;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
