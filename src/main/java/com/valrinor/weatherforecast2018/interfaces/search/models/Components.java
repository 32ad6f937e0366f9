/*
 * One named address part; the constructor sets both names empty and types to an empty list, so
 * none starts null.
 */
package com.valrinor.weatherforecast2018.interfaces.search.models;

import java.util.ArrayList;

public class Components {
    public String long_name;
    public String short_name;
    public ArrayList<String> types;

    public Components() {
        long_name = "";
        short_name = "";
        types = new ArrayList<String>();
    }
}
