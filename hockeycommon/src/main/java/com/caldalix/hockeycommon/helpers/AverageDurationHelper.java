/*
 * Keeps a rolling average over the latest 100 measures in a circular buffer, with a running total
 * so adding and averaging take constant time, plus a separate count of all calls that keeps
 * growing.
 */
package com.caldalix.hockeycommon.helpers;

public class AverageDurationHelper {
    private long duration[] = new long[MAX_NUMBER_OF_MEASURES];
    private final static int MAX_NUMBER_OF_MEASURES = 100;
    private int indexOfNextMeasure;
    private int numberOfMeasures = 0;
    private long totalDuration;
    private long numberOfCalls = 0;

    public long getNumberOfCalls() {
        return numberOfCalls;
    }

    /**
     * Changes only the call counter; the averaging window is untouched.
     */
    public void setNumberOfCalls(long numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public AverageDurationHelper() {
        indexOfNextMeasure = 0;
        totalDuration = 0;
    }

    public void addMeasure(long measure) {
        numberOfCalls++;
        // Once full, the slot about to be overwritten holds the oldest measure, so it leaves the
        // total first.
        if (numberOfMeasures == MAX_NUMBER_OF_MEASURES) {
            // all measurements collected, discard the oldest one
            totalDuration -= duration[indexOfNextMeasure];
        }
        totalDuration += measure;
        duration[indexOfNextMeasure] = measure;
        indexOfNextMeasure = (indexOfNextMeasure + 1) % MAX_NUMBER_OF_MEASURES;
        if (numberOfMeasures < MAX_NUMBER_OF_MEASURES) {
            numberOfMeasures++;
        }
    }

    public long getAverageDuration() {
        // Integer division truncates, e.g. a total of 250 over 3 measures gives 83; before any
        // measure it returns 0.
        return numberOfMeasures == 0 ? 0 : totalDuration / numberOfMeasures;
    }   // getAverageDuration()

}   // class AverageDurationHelper
