/*
 * Search results grouped under the key they were found with.
 */
package com.valrinor.weatherforecast2018.core.models.location;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
