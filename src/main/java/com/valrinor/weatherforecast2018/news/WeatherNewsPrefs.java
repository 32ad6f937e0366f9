/*
 * Stores two small pieces of weather-news state in shared preferences: the date the news was last
 * shown, and how many times the turn-off description was counted. canShowTurnOffDescription reads
 * back that count.
 */
package com.valrinor.weatherforecast2018.news;

import android.content.Context;

import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class WeatherNewsPrefs {

    private static final String FLAG_SHOW_WEATHER_NEWS = "com.valrinor.weatherforecast2018FLAG_SHOW_WEATHER_NEWS";

    private static final String COUNT_TURN_OFF_DESCRIPTION = "com.valrinor.weatherforecast2018COUNT_TURN_OFF_DESCRIPTION";

    /**
     * Overwrites any earlier value with today's date formatted as dd/MM/yyyy.
     */
    public static void markWeatherNewsShown(Context context) {
        SharedPreference.setString(context, FLAG_SHOW_WEATHER_NEWS, UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    /**
     * Read and write are separate calls, so two concurrent increments can record only one.
     */
    public static void incrementTurnOffCount(Context context) {
        SharedPreference.setInt(context, COUNT_TURN_OFF_DESCRIPTION, SharedPreference.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0) + 1);
    }

    public static boolean canShowTurnOffDescription(Context context) {
        // Allows counts 0 through 9; after the tenth increment the count reaches 10 and this
        // returns false.
        return SharedPreference.getInt(context, COUNT_TURN_OFF_DESCRIPTION, 0) < 10;
    }
}
