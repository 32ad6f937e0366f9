/*
 * A load reports onWeatherSuccess with an id, or onWeatherError with a message.
 */
package com.valrinor.weatherforecast2018.data.remote;

/**
 * Result of a forecast load (WeatherLoader). Its names differ from LocationCallback's, so a class
 * can take both results.
 */
public interface WeatherCallback {
    void onWeatherSuccess(String id);

    void onWeatherError(String message);
}
