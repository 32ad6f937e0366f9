/*
 * Maps a forecast icon string to a drawable resource id for backgrounds, with a single picture as
 * the fallback for null or unknown icons.
 */
package com.valrinor.weatherforecast2018.utils;

import com.valrinor.weatherforecast2018.R;

/**
 * The background picture for a forecast icon (clear-day, rain, ...).
 */
public class BackgroundResolver {

    /** Backgrounds of widgets, notifications and the news card. */
    public static int getWidgetBackground(String icon) {
        // A switch on a null String throws NullPointerException, so null has to be handled before
        // it.
        if (icon == null) return R.drawable.background1;
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
            // Sleet falls through to the snow picture.
            case "sleet":
                return R.drawable.bg_snow;
            case "fog":
                return R.drawable.bg_fog__min;
            case "wind":
                return R.drawable.bg_wind_widget;
            // Icons are compared exactly, so any difference in case or spelling ends here.
            default:
                return R.drawable.background1;
        }
    }

    /** Backgrounds of the screens; every country shares the same pictures. */
    public static int getBackgroundResource(String icon, String countryCode) {
        return getWidgetBackground(icon);
    }
}
