package com.fenrebex.timestory.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TimeUtils: the current time text, its parts and the difference of two times. */
public class TimeUtilsTest {

    @Test
    public void currentTimeHasTheServerForm() {
        assertTrue(TimeUtils.CurrentTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void splitGivesDateAndTime() {
        assertArrayEquals(new String[]{"2024-05-10", "09:30:15"}, TimeUtils.getSplit("2024-05-10 09:30:15"));
    }

    @Test
    public void dayGivesMonthAndDayWithOrWithoutYear() {
        assertArrayEquals(new String[]{"05", "10"}, TimeUtils.getDay("2024-05-10"));
        assertArrayEquals(new String[]{"05", "10"}, TimeUtils.getDay("05-10"));
    }

    @Test
    public void hourGivesHourMinuteSecond() {
        assertArrayEquals(new String[]{"09", "30", "15"}, TimeUtils.getHour("09:30:15"));
    }

    @Test
    public void differenceIsEndMinusStartInMillis() {
        assertEquals(90061000L, TimeUtils.timeDifference("2024-05-10 09:00:00", "2024-05-11 10:01:01"));
    }

    @Test
    public void differenceIsNegativeWhenEndIsEarlier() {
        assertEquals(-60000L, TimeUtils.timeDifference("2024-05-10 09:01:00", "2024-05-10 09:00:00"));
    }

    @Test
    public void differenceAcrossAYearEnd() {
        assertEquals(2000L, TimeUtils.timeDifference("2023-12-31 23:59:59", "2024-01-01 00:00:01"));
    }

    @Test
    public void unreadableTimeGivesZero() {
        assertEquals(0L, TimeUtils.timeDifference("soon", "2024-05-10 09:00:00"));
    }
}
