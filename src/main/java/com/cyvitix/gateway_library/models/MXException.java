/*
 * Holds one MX tag exception as a mutable bean; setters store values unchanged.
 */
package com.cyvitix.gateway_library.models;

/**
 * One exception code reported by an MX tag (MXException table).
 */
public class MXException {

    private String tagAddress;
    /**
     * A primitive long, so an exception never set reads 0 and cannot be told apart from a reported
     * code 0.
     */
    private long exceptionValue;
    private String date_time;
    /**
     * recordKey likewise reads 0 until set.
     */
    private long recordKey;

    public String getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public long getExceptionValue() {
        return exceptionValue;
    }

    public void setExceptionValue(long exceptionValue) {
        this.exceptionValue = exceptionValue;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
