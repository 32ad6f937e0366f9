/*
 * Plain holder that the hourly widget factory fills; there, minTemp carries the apparent
 * temperature.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.hourly;

/**
 * One row of a widget's forecast list. time is in milliseconds; temperatures in °F.
 */
public class HourlyItem {
    public String icon;
    public long time;
    public double minTemp;
    public double maxTemp;
}
