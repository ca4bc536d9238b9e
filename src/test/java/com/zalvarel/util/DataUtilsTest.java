/*
 * Checks DataUtils' clock-style formatting of second counts, and its formatting of epoch
 * milliseconds, given as a long or a string, through a pattern in a fixed zone.
 */
package com.zalvarel.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import org.junit.Test;

public class DataUtilsTest {

    @Test
    public void durationsShowMinutesUnderAnHourThenHours() {
        assertEquals("00:00", DataUtils.getTimeString(0));
        // 65 seconds is 1 minute and 5 seconds; under an hour there is no hour field.
        assertEquals("01:05", DataUtils.getTimeString(65));
        // 3725 = 3600 + 120 + 5, giving 01:02:05.
        assertEquals("01:02:05", DataUtils.getTimeString(3725));
        // 90000 seconds is 25 hours, kept in the hour field with no day rollover.
        assertEquals("25:00:00", DataUtils.getTimeString(90000));
    }

    @Test
    public void epochMillisFormatInTheDefaultZone() {
        TimeZone saved = TimeZone.getDefault();
        // The zone is fixed so the expected text holds on any machine, and the finally block
        // restores it; the pattern's leading space also appears in the output.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals(" 2021-03-04 13:05", DataUtils.getDateTime(1614834300000L, " yyyy-MM-dd HH:mm"));
            assertEquals("03/04", DataUtils.getDateTime("1614834300000", "MM/dd"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
