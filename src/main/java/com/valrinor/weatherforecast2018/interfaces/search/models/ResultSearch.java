/*
 * Holds a list of address results, each an AddressComponent.
 */
package com.valrinor.weatherforecast2018.interfaces.search.models;

import java.util.ArrayList;

public class ResultSearch {
    public ArrayList<AddressComponent> results;
}
