/*
 * Builds each service address from the base setting, appends a path and encoded query parameters,
 * and returns the address as a string. The setting is read on every call and nothing is cached, so
 * a changed server setting applies to the next address built.
 */
package com.valrinor.weatherforecast2018.data.remote;

import android.net.Uri;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.AppConfig;

/**
 * Addresses of the weather, location, search and photo services. They share one base address,
 * the app setting AppConfig.KEY_SERVER_URL.
 */
public class UrlBuilder {

    private static Uri.Builder base(String path) {
        // Needs AppBase to have been created, because it reads the setting through
        // AppBase.getInstance. The path is appended as given and not encoded, so the commas
        // between coordinates stay literal.
        return Uri.parse(AppConfig.getServerUrl(AppBase.getInstance())).buildUpon().appendEncodedPath(path);
    }

    /** Forecast in US units (Dark Sky shape). */
    public static String weatherUrl(double latitude, double longitude) {
        // Coordinates go in as Java prints doubles: 51.5 and -0.12 give forecast/51.5,-0.12.
        return base("forecast/" + latitude + "," + longitude).build().toString();
    }

    /** Forecast for the day of a time in seconds (time machine). */
    public static String hourlyWeatherUrl(double latitude, double longitude, long time) {
        return base("forecast/" + latitude + "," + longitude + "," + time).build().toString();
    }

    /** Address of a position (Google Geocoding shape). */
    public static String reverseGeocodeUrl(double latitude, double longitude) {
        return base("geocode/json").appendQueryParameter("latlng", latitude + "," + longitude).build().toString();
    }

    /** Places matching a name (Google Geocoding shape). */
    public static String searchUrl(String query) {
        // appendQueryParameter encodes the value, so a query such as New York is sent as
        // New%20York.
        return base("geocode/json").appendQueryParameter("address", query).build().toString();
    }

    /** Plain-text key for addressUrl. */
    public static String apiKeyUrl() {
        return base("apikey").build().toString();
    }

    /** The caller's location by network address, as an Address. */
    public static String addressUrl(String apiKey) {
        return base("ipgeo").appendQueryParameter("key", apiKey).build().toString();
    }

    /** Photos for a text (Flickr photos.search shape). */
    public static String wallpaperUrl(String text, String dayPeriod, double latitude, double longitude) {
        return base("flickr").appendQueryParameter("text", text).appendQueryParameter("tags", dayPeriod)
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude)).build().toString();
    }
}
