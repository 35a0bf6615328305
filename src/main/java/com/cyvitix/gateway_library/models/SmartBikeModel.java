package com.cyvitix.gateway_library.models;

/**
 * One bike as kept in the smart bike table: its name, MAC address, whether it is preferred (1) or
 * not (0), when it was last seen, and the location, geofence and RSSI metrics stored as text.
 */
public class SmartBikeModel {

    private String name;
    private String macId;
    private int prefered;
    private String timestamp;
    private String metrics;
    private String geofenceMetrics;
    private String rssiMetrics;
    private String validityInMins;

    /**
     * Leaves every text field null and prefered 0.
     */
    public SmartBikeModel() {

    }

    public SmartBikeModel(String name, String macId, int prefered, String timestamp, String metrics, String geofenceMetrics, String rssiMetrics) {
        this.name = name;
        this.macId = macId;
        this.prefered = prefered;
        this.timestamp = timestamp;
        this.metrics = metrics;
        this.geofenceMetrics = geofenceMetrics;
        this.rssiMetrics = rssiMetrics;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public int getPrefered() {
        return prefered;
    }

    public void setPrefered(int prefered) {
        this.prefered = prefered;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }

    public String getGeofenceMetrics() {
        return geofenceMetrics;
    }

    public void setGeofenceMetrics(String geofenceMetrics) {
        this.geofenceMetrics = geofenceMetrics;
    }

    public String getRssiMetrics() {
        return rssiMetrics;
    }

    public void setRssiMetrics(String rssiMetrics) {
        this.rssiMetrics = rssiMetrics;
    }

    public void setValidityInMins(String validityInMins) {
        this.validityInMins = validityInMins;
    }
}
