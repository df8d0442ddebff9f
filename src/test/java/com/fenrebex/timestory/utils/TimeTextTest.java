/*
 * Tests GetTimeFormatText with times set a chosen number of milliseconds before the present
 * moment.
 */
package com.fenrebex.timestory.utils;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** GetTimeFormatText: how long ago a time was. */
public class TimeTextTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * Negative millis give a time in the future.
     */
    private static String ago(long millis) {
        return GetTimeFormatText.getTimeFormatText(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void underAMinuteIsJustNow() {
        assertEquals("刚刚", ago(30 * 1000L));
    }

    @Test
    public void aLaterTimeIsJustNow() {
        // A time five minutes ahead still reads as just now, not as a negative age.
        assertEquals("刚刚", ago(-5 * MINUTE));
    }

    @Test
    public void minutes() {
        // The extra second keeps the value clear of the exact five-minute boundary.
        assertEquals("5分钟前", ago(5 * MINUTE + 1000));
    }

    @Test
    public void hours() {
        assertEquals("3小时前", ago(3 * 60 * MINUTE + 1000));
    }

    @Test
    public void days() {
        assertEquals("2天前", ago(2 * DAY + 1000));
    }

    @Test
    public void months() {
        assertEquals("2个月前", ago(65 * DAY));
    }

    @Test
    public void years() {
        assertEquals("1年前", ago(400 * DAY));
    }
}
