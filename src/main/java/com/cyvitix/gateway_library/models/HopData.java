/*
 * Holds one hop record as a mutable bean: every field is text except recordKey, and setters store
 * values exactly as passed.
 */
package com.cyvitix.gateway_library.models;

/**
 * One hop record of a tag seen by a scanner (MXHop table): the scanner id, the effective, minimum
 * and maximum RSSI as strings, and the start and end times.
 */
public class HopData {

    private String deviceAddress;
    private String scanMacId;
    private String rssi;
    /**
     * Minimum and maximum RSSI are stored independently; nothing checks that min_rssi is not above
     * max_rssi or that rssi lies between them.
     */
    private String min_rssi;
    private String max_rssi;
    /**
     * _dateTime and _startTime are separate strings with no ordering check, so an end time before
     * its start time is accepted.
     */
    private String _dateTime;
    private String _startTime;
    /**
     * Reads 0 until setRecordKey runs.
     */
    private long recordKey;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getScanMacId() {
        return scanMacId;
    }

    public void setScanMacId(String scanMacId) {
        this.scanMacId = scanMacId;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getMin_rssi() {
        return min_rssi;
    }

    public void setMin_rssi(String min_rssi) {
        this.min_rssi = min_rssi;
    }

    public String getMax_rssi() {
        return max_rssi;
    }

    public void setMax_rssi(String max_rssi) {
        this.max_rssi = max_rssi;
    }

    public String get_dateTime() {
        return _dateTime;
    }

    public void set_dateTime(String _dateTime) {
        this._dateTime = _dateTime;
    }

    public String get_startTime() {
        return _startTime;
    }

    public void set_startTime(String _startTime) {
        this._startTime = _startTime;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
