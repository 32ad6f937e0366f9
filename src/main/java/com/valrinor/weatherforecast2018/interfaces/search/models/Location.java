/*
 * Latitude and longitude pair, marked Serializable for Java serialization.
 */
package com.valrinor.weatherforecast2018.interfaces.search.models;

import java.io.Serializable;

public class Location implements Serializable {
    public double lat;
    public double lng;
}
