/*
 * Formats and compares times as calendar days in the device's default time zone and locale; day
 * equality is decided by comparing two formatted date strings.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now, in milliseconds.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the time (milliseconds) falls on today, in the device's time zone.
     */
    public static boolean isSameDay(long timeMillis) {
        // Both times are turned into yyyy-MM-dd text for the same zone, so two times on the same
        // date match even when they are hours apart.
        return timeMillisTransformDateByDay(timeMillis).equals(timeMillisTransformDateByDay(getTimeStamp()));
    }

    /**
     * The day of the time (milliseconds) as yyyy-MM-dd.
     */
    public static String timeMillisTransformDateByDay(long timeMillis) {
        // A new formatter is built on each call because SimpleDateFormat keeps internal state and
        // is not thread-safe to share.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }
}
