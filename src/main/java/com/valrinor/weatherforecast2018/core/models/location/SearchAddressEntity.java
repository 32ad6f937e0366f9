/*
 * One search result: key, address name, country and coordinates, defaulting to empty and 0.0.
 */
package com.valrinor.weatherforecast2018.core.models.location;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String key = "";
    public String address_name = "";
    public String country_name = "";
    //mapping location information
    public double latitude = 0.0;
    public double longitude = 0.0;
}
