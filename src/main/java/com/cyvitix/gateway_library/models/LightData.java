/*
 * Holds one light reading as a mutable bean whose setters store each string unchanged; nothing
 * parses or validates the fields or links them to each other.
 */
package com.cyvitix.gateway_library.models;

/**
 * One light reading of a tag: intensity, threshold voltage, trigger, event flag and range, all
 * kept as strings (lightData table).
 */
public class LightData {

    private String deviceAddress;
    /**
     * The event flag is a string rather than a boolean, so callers compare its text; any value,
     * including null, is accepted.
     */
    private String isEvent;
    /**
     * trigger, intensity, voltage and range are independent strings; no check ties the intensity
     * to the threshold voltage or to the range.
     */
    private String trigger;
    private String intensity;
    private String voltage;
    private String timestamp;
    private String batteryLevel;
    private String rssi;
    private String range;
    /**
     * Primitive long defaulting to 0 until set.
     */
    private long recordKey;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(String isEvent) {
        this.isEvent = isEvent;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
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

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
