package com.cyvitix.gateway_library.models;

/**
 * One location fix of the phone (locationData table). Latitude, longitude and accuracy are kept as
 * the strings they are stored as; speed is a float.
 */
public class LocationData {

    private String latitude;
    private String longitude;
    private String timestamp;
    private String _accuracy;
    private String _provider;
    private float speed;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String get_accuracy() {
        return _accuracy;
    }

    public void set_accuracy(String _accuracy) {
        this._accuracy = _accuracy;
    }

    public String get_provider() {
        return _provider;
    }

    public void set_provider(String _provider) {
        this._provider = _provider;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
