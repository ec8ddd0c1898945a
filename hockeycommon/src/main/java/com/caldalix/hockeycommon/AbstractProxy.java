package com.caldalix.hockeycommon;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of every proxy sent as JSON. The creation timestamp is package-visible so that GameProxy
 * can copy it directly from another game.
 */
public abstract class AbstractProxy
{
    /**
     * Timestamp of the creation of this proxy.
     */

    @JsonProperty("creationTimestamp")
    long creationTimestamp;

    /**
     * Timestamp of the last update of this proxy.
     */

    @JsonProperty("updateTimestamp")
    private long updateTimestamp;

    /**
     * Class constructor: initialize creation and update timestamps to current
     * time
     */

    public AbstractProxy()
    {
        // Both timestamps start at the same millisecond, so a new proxy always begins with update
        // equal to creation.
        creationTimestamp = System.currentTimeMillis();
        updateTimestamp = creationTimestamp;
    }

    @JsonProperty("creationTimestamp")
    public long getCreationTimestamp()
    {
        return creationTimestamp;
    }

    @JsonProperty("creationTimestamp")
    public void setCreationTimestamp(long creationTimestamp)
    {
        this.creationTimestamp = creationTimestamp;
    }

    @JsonProperty("updateTimestamp")
    public long getUpdateTimestamp()
    {
        return updateTimestamp;
    }

    @JsonProperty("updateTimestamp")
    public void setUpdateTimestamp(long updateTimestamp)
    {
        this.updateTimestamp = updateTimestamp;
    }
}
