/*
 * Checks DateUtil's week bounds, UTC server-time parsing and formatting, time-of-day helpers and
 * same-day test against fixed calendar values.
 */
package com.evdador.utils.parse;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    private final DateUtil dateUtil = new DateUtil();

    /** The week runs Monday..Sunday around any day, across a month end, keeping the time of day. */
    @Test
    public void weekStartsMondayAndEndsSunday() {
        // {day, its Monday, its Sunday} as {month, day} in 2024 (months zero-based)
        int[][] cases = {{4, 8, 4, 6, 4, 12}, {4, 12, 4, 6, 4, 12}, {4, 6, 4, 6, 4, 12}, {5, 1, 4, 27, 5, 2}};
        // The 6th, 8th and 12th of May all give the week of the 6th to the 12th, with both ends
        // included; the 1st of June, a Saturday, gives the 27th of May to the 2nd of June.
        for (int[] c : cases) {
            // Every time is 15:00 in the default zone, so a bound that snapped to midnight would
            // fail.
            long time = new GregorianCalendar(2024, c[0], c[1], 15, 0).getTimeInMillis();
            assertEquals(new GregorianCalendar(2024, c[2], c[3], 15, 0).getTimeInMillis(),
                    dateUtil.generateStartCalendar(time).getTimeInMillis());
            assertEquals(new GregorianCalendar(2024, c[4], c[5], 15, 0).getTimeInMillis(),
                    dateUtil.generateEndCalendar(time).getTimeInMillis());
        }
    }

    /** Server times are UTC both ways; a bad string reads as now; times of day pad and split. */
    @Test
    public void parsesAndFormatsServerTimes() {
        long time = dateUtil.parseTimeDateFromString("2024-05-08T07:30:00").getTime();
        assertEquals(1715153400000L, time);
        assertEquals("2024-05-08T07:30:00", dateUtil.parseTimeDate(time));
        assertEquals("2024-05-08 07:30:00", dateUtil.parseSimpleTimeDate(time));
        assertEquals("2024-05-08", dateUtil.parseBasicDate(time));
        assertTrue(Math.abs(dateUtil.parseTimeDateFromString("2024-05-08").getTime() - System.currentTimeMillis()) < 60000);

        // 7 h 30 min is 27,000,000 ms, so the time of day is read in UTC on the epoch day.
        assertEquals(27000000L, dateUtil.parseSimpleTime("07:30").getTime());
        assertEquals("07:05", dateUtil.parseSimpleTime(7, 5));
        assertEquals("14:30", dateUtil.parseSimpleTime(14, 30));
        // 135 minutes is 2 h 15 min: the hours truncate to 2 and the remainder is 15.
        assertEquals(2, dateUtil.getHoursFromMinutes(135));
        assertEquals(15, dateUtil.getMinutesOnly(135));

        Calendar morning = new GregorianCalendar(2024, 4, 8, 1, 0);
        assertTrue(dateUtil.isSameDay(morning, new GregorianCalendar(2024, 4, 8, 23, 0)));
        assertFalse(dateUtil.isSameDay(morning, new GregorianCalendar(2024, 5, 8, 1, 0)));
    }
}
