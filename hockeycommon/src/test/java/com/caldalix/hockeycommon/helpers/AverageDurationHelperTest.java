/*
 * Checks that the helper averages only its last hundred measures, as an integer, while counting
 * every call.
 */
package com.caldalix.hockeycommon.helpers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AverageDurationHelperTest {

    @Test
    void averageOfTheLastHundredMeasures() {
        AverageDurationHelper helper = new AverageDurationHelper();
        assertEquals(0, helper.getAverageDuration());

        helper.addMeasure(1);
        helper.addMeasure(2);
        // (1 + 2) / 2 = 1.5, cut down to 1.
        assertEquals(1, helper.getAverageDuration());

        for (int i = 0; i < 100; i++) {
            helper.addMeasure(10);
        }
        // The first two measures have left the window; every call is still counted.
        assertEquals(10, helper.getAverageDuration());
        assertEquals(102, helper.getNumberOfCalls());
    }
}
