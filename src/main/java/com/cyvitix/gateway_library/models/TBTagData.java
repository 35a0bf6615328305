/*
 * Plain mutable holder for a tag's address, RSSI, scan time and sync time as strings, plus a
 * connect flag. Unlike the other models here, it is not Parcelable.
 */
package com.cyvitix.gateway_library.models;

public class TBTagData {

    private String deviceAddress;
    private String rssi;
    private String scanTime;
    private String syncTime;

    /**
     * Defaults to false until setConnectFlag is called; the string fields default to null.
     */
    private boolean connectFlag;

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getRssi() {
        return rssi;
    }

    public void setConnectFlag(boolean connectFlag) {
        this.connectFlag = connectFlag;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getScanTime() {
        return scanTime;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public boolean isConnectFlag() {
        return connectFlag;
    }
}
