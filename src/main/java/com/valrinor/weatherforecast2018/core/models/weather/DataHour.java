/*
 * Serializable forecast for one hour. precipIntensity is a double here while precipProbability is
 * a string, the reverse of Currently.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;

public class DataHour implements Serializable {
    public long time;
    public String summary;
    public String icon;
    public double temperature;
    public double apparentTemperature;
    public double dewPoint;
    public double humidity;
    public double pressure;
    public double windSpeed;
    public String ozone;
    public double windBearing;
    public String cloudCover;
    public double visibility;
    public double precipIntensity;
    public String precipProbability;
    public String precipType;
}
