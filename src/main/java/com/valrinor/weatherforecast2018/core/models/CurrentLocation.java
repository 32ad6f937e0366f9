/*
 * Wraps the list of geocoding results for the current position.
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {
    public ArrayList<AddressLocation> results;
}
