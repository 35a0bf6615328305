package com.cyvitix.gateway_library.models;

/**
 * One hop power record (MXHopPw table): scanner id, effective RSSI, exception count and motion.
 * Motion and exception count are boxed and start null, so values never sent store NULL.
 */
public class HopPowerData {

    private String deviceAddress;
    private String scanMacId;
    private String rssi;
    private Long excCount;
    private String _dateTime;
    private Long motion;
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
