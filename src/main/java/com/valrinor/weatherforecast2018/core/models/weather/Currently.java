/*
 * Serializable snapshot of current conditions. Some numeric readings, such as ozone, cloud cover
 * and precipitation intensity, are typed as strings, while the others are doubles or, for uvIndex,
 * a float.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;

public class Currently implements Serializable {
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
    public float uvIndex;
    public double visibility;
    public String precipIntensity;
    public double precipProbability;
    public String precipType;
}
