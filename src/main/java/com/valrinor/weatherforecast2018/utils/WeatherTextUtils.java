/*
 * Turns stored weather values into short strings and shares them. Temperatures are stored in
 * Fahrenheit and converted only when the settings ask for Celsius.
 */
package com.valrinor.weatherforecast2018.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;

/**
 * Weather texts for notifications and sharing.
 */
public class WeatherTextUtils {

    /** A temperature stored in °F, rounded in the unit of the settings. */
    public static String formatTemperature(Context context, double fahrenheit, AppSettings settings) {
        // Only exactly "C" converts; any other value, null included, keeps Fahrenheit. Math.round
        // rounds half up: 71.5 gives "72" and -0.5 gives "0".
        double value = "C".equals(settings.temperature) ? WeatherUtils.fahrenheitToCelsius(fahrenheit) : fahrenheit;
        return String.valueOf(Math.round(value));
    }

    /** The first part of an address, e.g. "Hanoi" of "Hanoi, Vietnam". */
    public static String trimLocation(String address) {
        if (address == null) return "";
        int comma = address.indexOf(',');
        // comma > 0 excludes a leading comma, so ", Paris" stays whole; an address without a comma
        // is only trimmed.
        return (comma > 0 ? address.substring(0, comma) : address).trim();
    }

    /** Offers the current weather of a place as text to the apps that share. */
    public static void shareWeather(Context context, WeatherEntity weather, AppSettings settings) {
        if (weather == null || weather.currently == null) return;
        // With "F" in the settings this gives "Hanoi, Vietnam: <translated summary>, 72°F".
        String text = weather.addressFormatted + ": " + WeatherUtils.translateSummary(weather.currently.summary, context)
                + ", " + formatTemperature(context, weather.currently.temperature, settings) + "°" + settings.temperature;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.app_name));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
