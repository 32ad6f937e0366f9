/*
 * Stores places found for positions in SharedPreference as JSON, under a key built from the
 * coordinate strings, and fills AppDataStore's famous-city and local-city lists from JSON. Parsing
 * goes through GsonUtils, so empty or invalid JSON becomes null instead of an exception.
 */
package com.valrinor.weatherforecast2018.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.valrinor.weatherforecast2018.ads.ResourceConstants;
import com.valrinor.weatherforecast2018.core.models.FamousCity;
import com.valrinor.weatherforecast2018.core.models.GeoPlace;
import com.valrinor.weatherforecast2018.core.models.LocalCity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Places found for positions, and the city lists that the search offers.
 */
public class CityCache {

    /**
     * The strings are joined unchanged: "21.0285" and "105.8542" give GEO_PLACE_21.0285_105.8542,
     * and the same position formatted another way gives a different key.
     */
    private static String placeKey(String latitude, String longitude) {
        return "GEO_PLACE_" + latitude + "_" + longitude;
    }

    /** Keyed by the place's coordinates as the callers format them ("#.####"). */
    public static void savePlace(Context context, GeoPlace place) {
        // Overwrites any place stored under the same coordinates.
        SharedPreference.setString(context, placeKey(place.latitude, place.longitude), new Gson().toJson(place));
    }

    public static GeoPlace getCachedPlace(Context context, String latitude, String longitude) {
        // A missing key reads as "", which parseObject turns into null, so callers get null for a
        // place never saved.
        return GsonUtils.parseObject(SharedPreference.getString(context, placeKey(latitude, longitude), ""), GeoPlace.class);
    }

    /** json: a list of FamousCity, as in assets/cities/Famous_Cities.txt. */
    public static void saveFamousCities(Context context, String json) {
        // Invalid or empty json reaches AppDataStore as null.
        AppDataStore.saveFamousCities(context, GsonUtils.parseList(json, FamousCity.class));
    }

    /**
     * The local cities become those of assets/cities/<country>.txt (spaces as "_"); a country
     * without a file has none.
     */
    public static void loadDefaultCities(Context context, String countryName) {
        List<LocalCity> cities = null;
        // " United States " becomes "United_States"; the match against countryNames is exact and
        // case-sensitive.
        String fileName = countryName == null ? "" : countryName.trim().replace(' ', '_');
        if (Arrays.asList(ResourceConstants.countryNames).contains(fileName)) {
            cities = GsonUtils.parseList(WeatherUtils.readCityFile(context, fileName), LocalCity.class);
        }
        // Always saves, so a country without a file, or a file that fails to parse, replaces the
        // earlier local cities with an empty list.
        AppDataStore.saveLocalCities(context, cities != null ? cities : new ArrayList<LocalCity>());
    }
}
