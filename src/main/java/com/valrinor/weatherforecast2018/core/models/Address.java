/*
 * Serializable saved location record. Every string defaults to empty and the coordinates to 0.0,
 * so a new instance never holds null text. The flags mark which kind of entry it is.
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;

/**
 * this path as city info when content latitude and longitude
 */
public class Address implements Serializable {
    public String id = "";
    /**
     * New entries start with priority 2 unless set otherwise.
     */
    public int priority = 2;
    public boolean isActive = true;
    public boolean isCurrentAddress = false;
    public boolean isAds = false;
    public boolean fromLocationService = false;
    public String formattedAddress = "";
    public String country = "";
    public String country_code = "";
    public String continent = "";
    public String continent_code = "";
    public String city = "";
    public String timezone = "";
    public String currency = "";
    //mapping location information
    public double latitude = 0.0;
    /**
     * With both coordinates at 0.0, the location has not been filled in yet.
     */
    public double longitude = 0.0;
    public String wallpaper_url = "";
    /**
     * No default is set, so updated and created start at 0.
     */
    public long updated;
    public long created;
}
