/*
 * Public-field record of one tag link's progress that callers read and write directly, with no
 * accessors or synchronization.
 */
package com.cyvitix.gateway_library.models;

public class TagLinkProcess {


    public String tagAddress;

    public String tagFriendlyName;

    public Integer breach;

    public Integer tagType;

    public Long lastRecordedTimestamp;

    public Integer lastRecordedCounter;

    /**
     * Boxed and String fields start null, except lastSeenRecKey and maxRecKey at 0 and
     * isSingleRecKey at true.
     */
    public Integer lastSeenRecKey = 0;

    public Integer maxRecKey = 0;

    public boolean hasDataArrived;

    public boolean isSingleRecKey = true;

    public boolean endOfFileReceived;

    public boolean connectionFlag;
    public long gattDiscoveredTimer;

    public long gattConnectedTimer;

    public long attemptConnectionTimer;


    public Long recentTick;

    public Long recentTimestamp;
}
