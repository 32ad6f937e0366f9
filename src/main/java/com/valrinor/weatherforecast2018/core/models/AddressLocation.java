/*
 * One geocoding result: the formatted address plus its component parts.
 */
package com.valrinor.weatherforecast2018.core.models;

import com.valrinor.weatherforecast2018.interfaces.search.models.Components;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressLocation implements Serializable {
    public String formatted_address;
    public ArrayList<Components> address_components;
}
