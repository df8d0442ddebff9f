/*
 * Tests TimeUtils on date strings, both with and without a year.
 */
package com.fenrebex.timestory.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** TimeUtils: the month and day of a date, and the difference of two times. */
public class TimeUtilsTest {

    @Test
    public void dayGivesMonthAndDayWithOrWithoutYear() {
        assertArrayEquals(new String[]{"05", "10"}, TimeUtils.getDay("2024-05-10"));
        assertArrayEquals(new String[]{"05", "10"}, TimeUtils.getDay("05-10"));
    }

    @Test
    public void differenceAcrossAYearEnd() {
        // The difference is returned in milliseconds, so two seconds across the year end gives
        // 2000.
        assertEquals(2000L, TimeUtils.timeDifference("2023-12-31 23:59:59", "2024-01-01 00:00:01"));
    }

    @Test
    public void unreadableTimeGivesZero() {
        // An unparseable start time gives 0 rather than an exception.
        assertEquals(0L, TimeUtils.timeDifference("soon", "2024-05-10 09:00:00"));
    }
}
