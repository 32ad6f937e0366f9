/*
 * Links a typed search text to a search key, with an update time that starts at 0.
 */
package com.valrinor.weatherforecast2018.core.models.location;

public class MappingTextSearch {
    public String textSearch = "";
    public String address_searched_key = "";
    public long updated = 0;
}
