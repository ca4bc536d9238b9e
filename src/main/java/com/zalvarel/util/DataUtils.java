package com.zalvarel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts for the live screens.
 */
public class DataUtils {

    /**
     * Now as "yyyy-MM-dd HH:mm", the form the live start time is sent in.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone.
     */
    public static String getDateTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The same for epoch milliseconds held in a string, as the server sends them.
     */
    public static String getDateTime(String time, String pattern) {
        return getDateTime(Long.parseLong(time), pattern);
    }

    /**
     * A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour on (hours do not wrap).
     */
    public static String getTimeString(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
