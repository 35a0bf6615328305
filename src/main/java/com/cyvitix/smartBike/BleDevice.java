package com.cyvitix.smartBike;

/**
 * A Bluetooth device as Utils.getBondedDevices lists it: address, bond state, signal strength and
 * the name the system knows it by (which can be null).
 */
public class BleDevice {
    private String address;
    private int bondState;
    private int rssi;
    private String friendlyName;

    public BleDevice(String address, int bondState, int rssi) {
        this.address = address;
        this.bondState = bondState;
        this.rssi = rssi;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
