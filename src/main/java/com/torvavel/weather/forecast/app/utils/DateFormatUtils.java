/*
 * Renders an instant as wall-clock text at a place. Each public method builds or takes a
 * DateFormat and passes it to format, which shifts the millisecond value by the place's UTC offset
 * and prints it in UTC.
 */
package com.torvavel.weather.forecast.app.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats times as they read at a place, given its offset from UTC, whatever the device's zone. */
public class DateFormatUtils {

    /**
     * Pins the formatter to UTC so the device zone adds nothing, and the shifted instant then
     * reads as local time there. Example: time 0 with offset 3600000 becomes Date(3600000),
     * printed as 01:00. The formatter passed in keeps the UTC zone afterwards.
     */
    private static String format(DateFormat format, long timeMillis, int offsetMillis) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis + offsetMillis));
    }

    public static String formatTime(long timeMillis, int offsetMillis, String pattern) {
        return format(new SimpleDateFormat(pattern, Locale.getDefault()), timeMillis, offsetMillis);
    }

    public static String formatDate(long timeMillis, int offsetMillis, String pattern, Context context) {
        return formatTime(timeMillis, offsetMillis, pattern);
    }

    /**
     * Uses Android's medium date format for the context's locale instead of a pattern.
     */
    public static String formatDefaultDate(long timeMillis, int offsetMillis, Context context) {
        return format(android.text.format.DateFormat.getMediumDateFormat(context), timeMillis, offsetMillis);
    }

    /** The time now at the given offset. */
    public static String formatOffsetTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }
}
