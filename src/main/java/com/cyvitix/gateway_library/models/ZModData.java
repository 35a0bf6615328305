package com.cyvitix.gateway_library.models;

/**
 * One zMod value of a tag, kept as a string (zmodData table). The RSSI is stored with the row but
 * not read back, so it has only a getter.
 */
public class ZModData {

    private String deviceAddress;
    private String timestamp;
    private String rssi;
    private String zModValue;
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

    public String getzModValue() {
        return zModValue;
    }

    public void setzModValue(String zModValue) {
        this.zModValue = zModValue;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
