/*
 * Holds one door status reading as a mutable bean with no validation.
 */
package com.cyvitix.gateway_library.models;

/**
 * One door status reading of a tag (doorStatusData table).
 */
public class DoorStatus {

    private String tagAddress;
    /**
     * Status is a primitive long, so an unset reading reads 0, which cannot be told apart from a
     * stored 0.
     */
    private long doorStatus;
    private String timestamp;

    public String getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public long getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(long doorStatus) {
        this.doorStatus = doorStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
