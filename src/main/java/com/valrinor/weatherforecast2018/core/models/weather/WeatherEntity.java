/*
 * Serializable weather record for one saved address, linked to it by address_id. It holds the
 * current, hourly and daily blocks, which are null until filled in.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    public String id = "";
    public String address_id = "";
    public double latitude;//latitude of address
    public double longitude;//longitude of address
    public String addressFormatted = "";
    public long updated;
    public String timezone = "";
    /**
     * Kept as a string, unlike the numeric times elsewhere in the record.
     */
    public String offset = "";
    public Currently currently;
    public Hourly hourly;
    public Daily daily;
    public String wallpaper_url = "";
}
