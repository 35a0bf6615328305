package com.cyvitix.gateway_library.models;

/**
 * One reading of an energy monitor: the currents of its three clamps, kept as strings (emonData
 * table). The RSSI is stored with the row but not read back, so it has only a getter.
 */
public class EMONData {

    private String deviceAddress;
    private String timestamp;
    private String rssi;
    private String clampCurrent1;
    private String clampCurrent2;
    private String clampCurrent3;
    private long recordKey;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRssi() {
        return rssi;
    }

    public String getClampCurrent1() {
        return clampCurrent1;
    }

    public void setClampCurrent1(String clampCurrent1) {
        this.clampCurrent1 = clampCurrent1;
    }

    public String getClampCurrent2() {
        return clampCurrent2;
    }

    public void setClampCurrent2(String clampCurrent2) {
        this.clampCurrent2 = clampCurrent2;
    }

    public String getClampCurrent3() {
        return clampCurrent3;
    }

    public void setClampCurrent3(String clampCurrent3) {
        this.clampCurrent3 = clampCurrent3;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
