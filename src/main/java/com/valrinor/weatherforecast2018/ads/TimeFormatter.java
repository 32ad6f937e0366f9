/*
 * Turns an instant and a UTC offset into text by adding the offset and formatting the result as
 * UTC. The output is therefore the wall-clock time at that place, whatever the device's time zone.
 * Patterns follow SimpleDateFormat in the device's locale, with a fresh formatter on each call.
 */
package com.valrinor.weatherforecast2018.ads;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times for a place given by its offset from UTC in milliseconds, as the forecasts give it.
 */
public class TimeFormatter {

    /** A time in milliseconds, shown as the clock reads at UTC + offsetMillis. */
    public static String formatTime(long timeMillis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Formatting in UTC adds no shift of its own, so the offset shows as is: time 0 with
        // offset 3,600,000 and pattern HH:mm gives 01:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis + offsetMillis));
    }

    /** The current time at UTC + offsetMillis. */
    public static String formatTime(long offsetMillis, String pattern) {
        // The cast to int holds any real UTC offset, which is at most 14 hours or 50,400,000 ms.
        return formatTime(System.currentTimeMillis(), (int) offsetMillis, pattern);
    }

    /** Today's date at UTC + offsetMillis, with the weekday, e.g. "Tue, Dec 15". */
    public static String formatDate(Context context, int offsetMillis) {
        return formatTime(offsetMillis, "EEE, " + getDatePattern(context, System.currentTimeMillis()));
    }

    /** The locale's pattern for a month and day, e.g. "MMM d" or "d MMM". */
    public static String getDatePattern(Context context, long timeMillis) {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
    }
}
