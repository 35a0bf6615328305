/*
 * Carries one device's state-change record as strings (device address, previous and current state,
 * timestamp, RSSI, last parked location and location data) and moves it between Android components
 * as a Parcelable. Setters fill it, writeToParcel writes all seven fields, and the Parcel
 * constructor reads them back in the same order.
 */
package com.cyvitix.gateway_library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SBMData implements Parcelable {
    private String _devAddress;
    private String _previousState;
    private String _currentState;
    private String _timeStamp;
    private String _rssi;
    private String _lastParkedLocation;
    private String _locData;

    public String get_locData() {
        return _locData;
    }

    public void set_locData(String _locData) {
        this._locData = _locData;
    }

    /**
     * Leaves all seven fields null until the setters run.
     */
    public SBMData() {

    }

    public String get_devAddress() {
        return _devAddress;
    }

    public String get_previousState() {
        return _previousState;
    }

    public String get_currentState() {
        return _currentState;
    }

    public String get_timeStamp() {
        return _timeStamp;
    }

    public String get_rssi() {
        return _rssi;
    }

    public String get_lastParkedLocation() {
        return _lastParkedLocation;
    }

    public void set_devAddress(String _devAddress) {
        this._devAddress = _devAddress;
    }

    public void set_previousState(String _previousState) {
        this._previousState = _previousState;
    }

    public void set_currentState(String _currentState) {
        this._currentState = _currentState;
    }

    public void set_timeStamp(String _timeStamp) {
        this._timeStamp = _timeStamp;
    }

    public void set_rssi(String _rssi) {
        this._rssi = _rssi;
    }

    public void set_lastParkedLocation(String _lastParkedLocation) {
        this._lastParkedLocation = _lastParkedLocation;
    }

    /**
     * Lets the framework rebuild SBMData from a Parcel and allocate arrays of it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SBMData createFromParcel(Parcel in) {
            return new SBMData(in);
        }

        @Override
        public SBMData[] newArray(int size) {
            return new SBMData[size];
        }
    };

    /**
     * Reads the strings in the exact order writeToParcel writes them, ending with _locData. Adding
     * a field on one side only would shift every later value; for example, _rssi would receive the
     * last parked location.
     */
    public SBMData(Parcel in) {
        this._devAddress = in.readString();
        this._previousState = in.readString();
        this._currentState = in.readString();
        this._timeStamp = in.readString();
        this._rssi = in.readString();
        this._lastParkedLocation = in.readString();
        this._locData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written, so a round trip through a Parcel returns the same set of values,
     * nulls included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_devAddress);
        dest.writeString(_previousState);
        dest.writeString(_currentState);
        dest.writeString(_timeStamp);
        dest.writeString(_rssi);
        dest.writeString(_lastParkedLocation);
        dest.writeString(_locData);
    }
}
