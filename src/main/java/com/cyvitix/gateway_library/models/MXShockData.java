/*
 * Holds one MX tag shock record as a mutable bean. Every measurement is text, so the class neither
 * parses nor checks any value; each setter stores its argument as given and each getter returns
 * it. Only recordKey is numeric.
 */
package com.cyvitix.gateway_library.models;

/**
 * One shock record of an MX tag (MXShockData table), with the same statistics as ShockData, all
 * kept as strings.
 */
public class MXShockData {

    private String tagAddress;
    /**
     * samples is text like the rest, and nothing here ties it to the statistics that follow.
     */
    private String samples;
    private String isEvent;
    /**
     * stdDev is kept apart from its per-axis parts, with no check that it agrees with stdDevX,
     * stdDevY and stdDevZ.
     */
    private String stdDev;
    private String stdDevX;
    private String stdDevY;
    private String stdDevZ;
    /**
     * The three jerk amplitudes are independent strings and may be set in any order or left null.
     */
    private String ampJerkX;
    private String ampJerkY;
    private String ampJerkZ;
    /**
     * date_time and battery are text whose format is set by the caller.
     */
    private String date_time;
    private String battery;
    private String rssi;
    /**
     * The start and end acceleration triples are six separate fields; a consumer reading one axis
     * must not assume the others were set, since each starts null.
     */
    private String startAccX;
    private String startAccY;
    private String startAccZ;
    private String endAccX;
    private String endAccY;
    private String endAccZ;
    /**
     * recordKey is primitive and reads 0 until setRecordKey runs.
     */
    private long recordKey;

    public String getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public String getSamples() {
        return samples;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    public String getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(String isEvent) {
        this.isEvent = isEvent;
    }

    public String getStdDev() {
        return stdDev;
    }

    public void setStdDev(String stdDev) {
        this.stdDev = stdDev;
    }

    public String getStdDevX() {
        return stdDevX;
    }

    public void setStdDevX(String stdDevX) {
        this.stdDevX = stdDevX;
    }

    public String getStdDevY() {
        return stdDevY;
    }

    public void setStdDevY(String stdDevY) {
        this.stdDevY = stdDevY;
    }

    public String getStdDevZ() {
        return stdDevZ;
    }

    public void setStdDevZ(String stdDevZ) {
        this.stdDevZ = stdDevZ;
    }

    public String getAmpJerkX() {
        return ampJerkX;
    }

    public void setAmpJerkX(String ampJerkX) {
        this.ampJerkX = ampJerkX;
    }

    public String getAmpJerkY() {
        return ampJerkY;
    }

    public void setAmpJerkY(String ampJerkY) {
        this.ampJerkY = ampJerkY;
    }

    public String getAmpJerkZ() {
        return ampJerkZ;
    }

    public void setAmpJerkZ(String ampJerkZ) {
        this.ampJerkZ = ampJerkZ;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getStartAccX() {
        return startAccX;
    }

    public void setStartAccX(String startAccX) {
        this.startAccX = startAccX;
    }

    public String getStartAccY() {
        return startAccY;
    }

    public void setStartAccY(String startAccY) {
        this.startAccY = startAccY;
    }

    public String getStartAccZ() {
        return startAccZ;
    }

    public void setStartAccZ(String startAccZ) {
        this.startAccZ = startAccZ;
    }

    public String getEndAccX() {
        return endAccX;
    }

    public void setEndAccX(String endAccX) {
        this.endAccX = endAccX;
    }

    public String getEndAccY() {
        return endAccY;
    }

    public void setEndAccY(String endAccY) {
        this.endAccY = endAccY;
    }

    public String getEndAccZ() {
        return endAccZ;
    }

    public void setEndAccZ(String endAccZ) {
        this.endAccZ = endAccZ;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
