/*
 * Turns a latitude and longitude into a readable address through a reverse-geocoding request and
 * records it as the current address. Only the first result is used: its formatted address, a
 * "region, country" string, and the country's long and short names. Without GPS the region string
 * replaces the formatted address. A found place is also saved to CityCache under coordinates
 * rounded to four decimals, then stored through AppDataStore and passed to onSuccess; every
 * failure path calls onError with an empty string.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.AddressLocation;
import com.valrinor.weatherforecast2018.core.models.CurrentLocation;
import com.valrinor.weatherforecast2018.core.models.GeoPlace;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.HttpRequest;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.ResponseCallback;
import com.valrinor.weatherforecast2018.data.remote.UrlBuilder;
import com.valrinor.weatherforecast2018.interfaces.search.models.Components;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReverseGeocoder {

    private final LocationCallback callback;

    public ReverseGeocoder(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the short name of the first component typed "country"; with no such component, or
     * when the list or its types are null, it falls back to the whole formatted address.
     */
    private String getCountryShortName(AddressLocation data) {
        try {
            ArrayList<Components> components = data.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("country")) {
                    return components.get(i).short_name;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return data.formatted_address;
    }

    /**
     * Same scan as getCountryShortName, but it returns long_name, with the same fallback to the
     * formatted address.
     */
    private String getCountryLongName(AddressLocation data) {
        try {
            ArrayList<Components> components = data.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("country")) {
                    return components.get(i).long_name;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return data.formatted_address;
    }

    /**
     * Joins the first-level administrative area and the country in component order; components
     * "Region" then "Land" give "Region, Land", and a lone country gives "Land" with no leading
     * comma.
     */
    private String getAdministrativeAddress(AddressLocation data) {
        try {
            StringBuilder buffer = new StringBuilder();
            ArrayList<Components> components = data.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    buffer.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    // The separator is added only when text is already present, so it depends on
                    // the region component coming before the country.
                    buffer.append(buffer.length() > 0 ? ", " : "").append(components.get(i).long_name);
                }
            }
            // With neither component present this returns an empty string, not the formatted
            // address; only an exception falls back to it.
            return buffer.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return data.formatted_address;
        }
    }

    /**
     * No timeout or in-flight guard: every call sends its own request and reports on its own.
     */
    public void reverseGeocode(final Context context, final double latitude, final double longitude) {
        HttpRequest request = new HttpRequest();
        request.get(UrlBuilder.reverseGeocodeUrl(latitude, longitude), "GET_ADDRESS_FROM_LAT_LNG", true, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String formattedAddress = "";
                String countryLongName = "";
                String countryShortName = "";
                String adminAddress = "";
                boolean status = false;
                if (response instanceof Exception) {
                    if (callback != null) {
                        callback.onError("");
                    }
                } else {
                    String resultString = String.valueOf(response);
                    try {
                        if (!resultString.isEmpty()) {
                            CurrentLocation result = GsonUtils.parseObject(resultString, CurrentLocation.class);
                            // A parse that returns null or an empty results list leaves status
                            // false and ends in onError.
                            if (result != null) {
                                ArrayList<AddressLocation> results = result.results;
                                if (results != null && !results.isEmpty()) {
                                    formattedAddress = result.results.get(0).formatted_address;
                                    adminAddress = getAdministrativeAddress(result.results.get(0));
                                    countryLongName = getCountryLongName(result.results.get(0));
                                    countryShortName = getCountryShortName(result.results.get(0));
                                    // Without GPS the detailed formatted address is replaced by
                                    // the coarser region-and-country text, which is both stored
                                    // and reported.
                                    if (!WeatherUtils.isGpsEnabled(context)) {
                                        formattedAddress = adminAddress;
                                    }
                                    status = true;
                                }
                            }

                            // save this location to cache when it was found
                            if (status) {
                                try {
                                    // Rounding gives stable cache keys; 10.123456 is stored as
                                    // "10.1235" and 10.5 as "10.5", since "#" drops trailing
                                    // zeros.
                                    DecimalFormat decimalFormat = new DecimalFormat("#.####");
                                    GeoPlace place = new GeoPlace();
                                    place.latitude = decimalFormat.format(latitude);
                                    place.longitude = decimalFormat.format(longitude);
                                    place.full_address_name = formattedAddress;
                                    place.short_address_name = adminAddress;
                                    // A cache failure is swallowed so it cannot stop the address
                                    // from being stored and reported.
                                    CityCache.savePlace(context, place);
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignored, reported through the error callback below
                    }

                    if (status) {
                        // Runs outside the parse try block, so an exception thrown here reaches
                        // the network layer's caller rather than the error callback.
                        AppDataStore.updateCurrentAddress(context, formattedAddress, countryLongName, countryShortName, latitude, longitude, true);
                        if (callback != null) {
                            if (callback != null) {
                                callback.onSuccess(formattedAddress);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("");
                        }
                    }
                }
            }
        });
    }
}
