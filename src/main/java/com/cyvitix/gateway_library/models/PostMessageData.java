package com.cyvitix.gateway_library.models;

/**
 * One message kept for re-sending to the cloud (postMessageData table): the JSON text and its hash
 * code, which is the row's key.
 */
public class PostMessageData {

    private String postMessage;
    private int hashCode;

    public String getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }

    public int getHashCode() {
        return hashCode;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }
}
