/*
 * Links an address name to the search key it was found under, with an update time that starts at
 * 0.
 */
package com.valrinor.weatherforecast2018.core.models.location;

public class MappingAddressName {
    public String address_name = "";
    public String address_searched_key = "";
    public long updated = 0;
}
