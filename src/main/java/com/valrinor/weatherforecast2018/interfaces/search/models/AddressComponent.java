/*
 * Holds one search result: its named parts, its coordinates and a display address; the insert
 * methods build a minimal result by hand.
 */
package com.valrinor.weatherforecast2018.interfaces.search.models;

import java.util.ArrayList;

public class AddressComponent {
    public ArrayList<Components> address_components;
    public Geometry geometry;
    public String formatted_address;

    public void insertComponents(String cityName) {
        // Replaces any existing list with a single part named cityName; its other fields keep the
        // Components defaults.
        address_components = new ArrayList<>();
        Components components = new Components();
        components.long_name = cityName;
        address_components.add(components);
    }

    public void insertLocation(double latitude, double longitude) {
        geometry = new Geometry();
        Location location = new Location();
        location.lat = latitude;
        location.lng = longitude;
        geometry.location = location;
    }
}
