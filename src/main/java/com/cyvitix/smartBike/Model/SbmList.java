/*
 * Mutable holder for one record: client and device identifiers, a functionality string, an integer
 * id and a Gson JsonArray of users, all read and written through plain accessors.
 */
package com.cyvitix.smartBike.Model;

import com.google.gson.JsonArray;

public class SbmList {

    /**
     * The fields have package access, so other classes in this package can read and write them
     * without the accessors.
     */
    String clientId;
    String deviceId;
    String functionality;
    /**
     * Stays 0 until setSbmId is called.
     */
    int sbmId;
    JsonArray userListArray;

    public JsonArray getUserListArray() {
        return userListArray;
    }

    public void setUserListArray(JsonArray userListArrayparam) {
        // Stores the reference it is given, so later changes to that array show through
        // getUserListArray.
        this.userListArray = userListArrayparam;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getSbmId() {
        return sbmId;
    }

    public String getFunctionality() {
        return functionality;
    }

    public void setFunctionality(String functionality) {
        this.functionality = functionality;
    }

    public void setSbmId(int sbmId) {
        this.sbmId = sbmId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
