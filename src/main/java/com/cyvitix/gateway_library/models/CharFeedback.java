package com.cyvitix.gateway_library.models;

/**
 * One characteristic feedback entry (charFeedData table), held in public fields: the action and
 * characteristic it answers, the device, its time stamp, and a status text with a numeric code.
 * Fields that were not stored read back null (statusCode 0).
 */
public class CharFeedback {

    public String actionName;

    public String actionType;

    public String charUUID;

    public String charValue;

    public String ndTimestamp;

    public String deviceId;

    public String status;

    public int statusCode;
}
