/*
 * Tracks message counts and rolling average processing times, one AverageDurationHelper per
 * direction; each add call bumps that direction's call count and averaging window, and only the
 * four derived getters are meant for JSON output.
 */
package com.caldalix.hockeycommon.helpers;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class WebSocketStatsHelper {
    @JsonGetter
    public long getNbMessagesSent() {
        // This is the helper's call counter, so it keeps growing after the 100-measure window is
        // full.
        return sendingProcessingTimes.getNumberOfCalls();
    }

    @JsonGetter
    public long getNbMessagesReceived() {
        return receivingProcessingTimes.getNumberOfCalls();
    }

    @JsonGetter
    public long getAverageSendingProcessingTime() {
        return sendingProcessingTimes.getAverageDuration();
    }

    @JsonGetter
    public long getAverageReceivingProcessingTime() {
        return receivingProcessingTimes.getAverageDuration();
    }

    public AverageDurationHelper getSendingProcessingTimes() {
        return sendingProcessingTimes;
    }

    public AverageDurationHelper getReceivingProcessingTimes() {
        return receivingProcessingTimes;
    }

    public void addReceivingProcessingTime(long measure) {
        receivingProcessingTimes.addMeasure(measure);
    }

    public void addSendingProcessingTime(long measure) {
        sendingProcessingTimes.addMeasure(measure);
    }

    /**
     * Jackson merges annotations per property, so this also hides the matching public getter from
     * serialization.
     */
    @JsonIgnore
    private AverageDurationHelper receivingProcessingTimes = new AverageDurationHelper();

    @JsonIgnore
    private AverageDurationHelper sendingProcessingTimes = new AverageDurationHelper();

}
