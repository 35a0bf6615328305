/*
 * Holds one tag reading as three strings: device address, timestamp and battery level, set by the
 * three-argument constructor or by the setters.
 */
package com.cyvitix.smartBike;

public class TagData {
    /**
     * The fields are package-private, so code in the same package can read them without the
     * getters; the empty constructor leaves all three null.
     */
    String _devAddress;
    String _dateTime;
    String _battery;
    public TagData() {

    }
    public TagData(String devAddress, String dateTime, String battery) {
        this._devAddress = devAddress;
        this._dateTime = dateTime;
        this._battery = battery;
    }

    public String getDeviceAddress(){
        return this._devAddress;
    }

    public void setDeviceAddress(String devAdress){
        this._devAddress = devAdress;
    }

    public String getTimestamp(){
        return this._dateTime;
    }

    public void setTimestamp(String dateTime){
        this._dateTime = dateTime;
    }

    public String getBatteryLevel(){
        return this._battery;
    }

    public void setBatteryLevel(String battery){
        this._battery = battery;
    }
}
