package com.cyvitix.gateway_library.models;

/**
 * Upload log of one tag (tagLogData table): the last counter uploaded, when, and the upload flag.
 * The fields are public and can also be set through the setters.
 */
public class TagLogData {

    public String nodeId;

    public int lastCounter;

    public long uploadTimestamp;

    public int tagUploadFlag;

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setLastCounter(int lastCounter) {
        this.lastCounter = lastCounter;
    }

    public void setUploadTimestamp(long uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public void setTagUploadFlag(int tagUploadFlag) {
        this.tagUploadFlag = tagUploadFlag;
    }
}
