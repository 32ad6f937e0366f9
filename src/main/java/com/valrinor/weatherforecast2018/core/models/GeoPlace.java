/*
 * Place record whose coordinates are held as strings that default to "0".
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude = "0";
    public String longitude = "0";
    public String full_address_name = "";
    public String short_address_name = "";
}
