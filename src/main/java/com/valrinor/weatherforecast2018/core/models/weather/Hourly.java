/*
 * Hourly forecast with its summary, icon and one DataHour per hour.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;
import java.util.List;

public class Hourly implements Serializable {
    public String summary;
    public String icon;
    public List<DataHour> data;
}
