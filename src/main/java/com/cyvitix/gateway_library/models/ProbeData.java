/*
 * Holds one probe reading as a mutable bean; setters store each string as given and getters return
 * it unchanged.
 */
package com.cyvitix.gateway_library.models;

/**
 * One reading of a temperature probe (probeData table). A probe reports no battery level.
 */
public class ProbeData {

    private String deviceAddress;
    private String tempData;
    private String timestamp;
    /**
     * Humidity is kept as text beside temperature; a consumer parses both and handles null when a
     * setter never ran.
     */
    private String humidity;
    private String rssi;
    /**
     * Primitive long, reading 0 until set.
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
