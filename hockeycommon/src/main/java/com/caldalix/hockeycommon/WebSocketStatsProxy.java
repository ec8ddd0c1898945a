/*
 * Carries web socket traffic statistics as a plain JSON-serialisable object: counts of messages
 * sent and received, average sending and receiving processing times, and counts of online games
 * and players. Jackson writes the six private fields because each is marked @JsonProperty, and the
 * getters and setters let each value be read or replaced on its own.
 */
package com.caldalix.hockeycommon;

import com.caldalix.hockeycommon.helpers.WebSocketStatsHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WebSocketStatsProxy
{
    @JsonProperty
    private long nbMessagesSent;

    @JsonProperty
    private long nbMessagesReceived;

    @JsonProperty
    private long averageSendingProcessingTime;

    @JsonProperty
    private long averageReceivingProcessingTime;

    @JsonProperty
    private long nbOnlineGames;

    @JsonProperty
    private long nbOnlinePlayers;

    /**
     * All six counters start at zero, which is also the Java default for long fields.
     */
    public WebSocketStatsProxy()
    {
        this.nbMessagesReceived = 0;
        this.nbMessagesSent = 0;
        this.nbOnlineGames = 0;
        this.nbOnlinePlayers = 0;
        this.averageReceivingProcessingTime = 0;
        this.averageSendingProcessingTime = 0;
    }

    /**
     * Construct a web socket statistics from a WebSocketStatsHelper object
     */
    
    public WebSocketStatsProxy(WebSocketStatsHelper stats)
    {
        // Copies four values from the helper once, at construction; later changes to the helper
        // are not seen here, and a null helper throws NullPointerException.
        this.nbMessagesReceived = stats.getNbMessagesReceived();
        this.nbMessagesSent = stats.getNbMessagesSent();
        // The helper supplies no game or player counts here, so both start at zero and must be
        // filled in through setNbOnlineGames and setNbOnlinePlayers.
        this.nbOnlineGames = 0;
        this.nbOnlinePlayers = 0;
        this.averageReceivingProcessingTime = stats.getAverageReceivingProcessingTime();
        this.averageSendingProcessingTime = stats.getAverageSendingProcessingTime();
    }

    public long getNbMessagesSent()
    {
        return nbMessagesSent;
    }

    public void setNbMessagesSent(long nbMessagesSent)
    {
        this.nbMessagesSent = nbMessagesSent;
    }

    public long getNbOnlineGames()
    {
        return nbOnlineGames;
    }

    public void setNbOnlineGames(long nbOnlineGames)
    {
        this.nbOnlineGames = nbOnlineGames;
    }

    public long getNbOnlinePlayers()
    {
        return nbOnlinePlayers;
    }

    public void setNbOnlinePlayers(long nbOnlinePlayers)
    {
        this.nbOnlinePlayers = nbOnlinePlayers;
    }

    public long getNbMessagesReceived()
    {
        return nbMessagesReceived;
    }

    public void setNbMessagesReceived(long nbMessagesReceived)
    {
        this.nbMessagesReceived = nbMessagesReceived;
    }

    public long getAverageSendingProcessingTime()
    {
        return averageSendingProcessingTime;
    }

    public void setAverageSendingProcessingTime(long averageSendingProcessingTime)
    {
        this.averageSendingProcessingTime = averageSendingProcessingTime;
    }

    public long getAverageReceivingProcessingTime()
    {
        return averageReceivingProcessingTime;
    }

    public void setAverageReceivingProcessingTime(long averageReceivingProcessingTime)
    {
        this.averageReceivingProcessingTime = averageReceivingProcessingTime;
    }
}
