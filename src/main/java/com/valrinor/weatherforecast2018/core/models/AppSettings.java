/*
 * User preferences with their defaults: Celsius, Kmh, a 24h clock and GPS turned on.
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;

public class AppSettings implements Serializable {
    public String temperature = "C";
    public String windSpeed = "Kmh";
    public String timeFormat = "24h";
    public boolean isUsingGPS = true;
    public boolean isLockScreen = false;
    public boolean isLiveWallpaper = false;
    public boolean isOngoingNotification = true;
    public boolean isDailyNotification = true;
    public boolean isDailyTemperature = true;
    public boolean isDailyRain = true;
    public boolean isWeatherNews = true;
}
