/*
 * Wraps the Location holding an address result's coordinates.
 */
package com.valrinor.weatherforecast2018.interfaces.search.models;

public class Geometry {
    public Location location;
}
