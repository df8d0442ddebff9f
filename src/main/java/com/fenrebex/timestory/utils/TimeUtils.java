package com.fenrebex.timestory.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Time texts in the "yyyy-MM-dd HH:mm:ss" form the server uses, and their parts. */
public class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String CurrentTime() {
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    /** "date time" -> [date, time]. */
    public static String[] getSplit(String time) {
        return time.split(" ");
    }

    /** A date ("yyyy-MM-dd" or "MM-dd") -> [month, day]. */
    public static String[] getDay(String date) {
        String[] parts = date.split("-");
        return new String[]{parts[parts.length - 2], parts[parts.length - 1]};
    }

    /** "HH:mm:ss" -> [hour, minute, second]. */
    public static String[] getHour(String time) {
        return time.split(":");
    }

    /** Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss"; negative when end is earlier, 0 when either does not parse. */
    public static long timeDifference(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        try {
            return format.parse(end).getTime() - format.parse(start).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
