/*
 * Serializable city entry with names, coordinates and a selected flag, defaulting to empty and
 * unselected.
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;

public class FamousCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean selected = false;
}
