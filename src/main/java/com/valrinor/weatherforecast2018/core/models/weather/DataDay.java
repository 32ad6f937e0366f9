/*
 * Serializable forecast for one day. Its three time fields are longs, but temperatureMaxTime,
 * temperatureMinTime and precipIntensityMaxTime are doubles, and the apparent-temperature times
 * are strings. Several numeric readings are also typed as strings, so callers must parse them
 * before doing any math.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;

public class DataDay implements Serializable {

    public long time;
    public long sunsetTime;
    public long sunriseTime;
    public String summary;
    public String icon;
    public double moonPhase;
    public double precipIntensityMaxTime;
    /**
     * These precipitation values are strings, unlike the double precipIntensity in DataHour.
     */
    public String precipIntensityMax;
    public String precipIntensity;
    public String precipProbability;
    public String precipType;
    public double temperatureMax;
    public double temperatureMaxTime;
    public double temperatureMin;
    public double temperatureMinTime;
    public String apparentTemperatureMaxTime;
    public double apparentTemperatureMax;
    public String apparentTemperatureMinTime;
    /**
     * This minimum is a string while apparentTemperatureMax is a double, so the two cannot be
     * compared directly.
     */
    public String apparentTemperatureMin;
    public double dewPoint;
    public double humidity;
    public double pressure;
    public double windSpeed;
    public double windBearing;
    public String ozone;
    public String cloudCover;
    public double visibility;
}
