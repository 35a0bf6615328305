/*
 * Plain holder for one reading: each value has a private field with a getter and setter that store
 * and return it unchanged. Nothing here checks or parses the values, so a null or unformatted
 * string passes through as given.
 */
package com.cyvitix.gateway_library.models;

/**
 * One temperature and humidity reading of a temperature tag (tempData table). Readings are kept as
 * strings.
 */
public class TempData {

    private String deviceAddress;
    private String tempData;
    /**
     * The timestamp is kept as text, so nothing here fixes its unit or format.
     */
    private String timestamp;
    private String batteryLevel;
    private String humidity;
    private String rssi;
    /**
     * recordKey is the only numeric field and reads 0 until setRecordKey is called. Every string
     * field reads null until it is set.
     */
    private long recordKey;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getTempData() {
        return tempData;
    }

    public void setTempData(String tempData) {
        this.tempData = tempData;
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

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
