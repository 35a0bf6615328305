package com.cyvitix.gateway_library.models;

/**
 * One temperature and humidity reading of a sensor tag, as stored in the sensorData table. Every
 * reading is kept as the string it arrived as; recordKey is the tag's record counter.
 */
public class SensorData {

    private String deviceAddress;
    private String tempData;
    private String humidityData;
    private String timestamp;
    private String batteryLevel;
    private String rssi;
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

    public String getHumidityData() {
        return humidityData;
    }

    public void setHumidityData(String humidityData) {
        this.humidityData = humidityData;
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

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
