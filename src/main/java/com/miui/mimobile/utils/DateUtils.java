package com.miui.mimobile.utils;

import com.miui.virtualsim.utils.TrustedTimeUtils;

import java.util.Calendar;

/**
 * Day arithmetic for the Mi Mobile daily billing. A billing day runs from 00:00 to 00:00 in the
 * device's time zone; "now" is the trusted (server-corrected) time unless a method says otherwise.
 */
public class DateUtils {
    /**
     * Usage reported within this many minutes before midnight may already fall into the next day.
     */
    private static final int NEAR_ZERO_POINT_MINUTES = 5;

    private DateUtils() {
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the time lies on another day than trusted now.
     */
    public static boolean isCrossDay(long time) {
        return !isSameDay(time, TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    /**
     * 00:00 of the day the time lies on.
     */
    public static long getStartOfDay(long time) {
        return atHour(time, 0);
    }

    /**
     * 01:00 of the day the time lies on.
     */
    public static long getOnePointOfDay(long time) {
        return atHour(time, 1);
    }

    /**
     * Start of the current billing day, by trusted time when trusted is true and by the device
     * clock otherwise.
     */
    public static long getCycleStart(boolean trusted) {
        long now = trusted ? TrustedTimeUtils.getInstance().getTrustedTimeMillis() : getSystemTimeMillis();
        return getStartOfDay(now);
    }

    /**
     * True during the minute that starts at 00:00; the minute ticks use it to spot midnight.
     */
    public static boolean isZeroPoint(long time) {
        return isMinuteOf(time, 0);
    }

    /**
     * True during the minute that starts at 01:00.
     */
    public static boolean isOnePoint(long time) {
        return isMinuteOf(time, 1);
    }

    /**
     * True during the last minutes before midnight.
     */
    public static boolean isNearZeroPoint(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int minutesOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return minutesOfDay >= 24 * 60 - NEAR_ZERO_POINT_MINUTES;
    }

    private static boolean isMinuteOf(long time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) == 0;
    }

    private static long atHour(long time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
