/*
 * Reads the service addresses from the app's shared preferences and falls back to built-in
 * defaults when no value has been stored. It also holds the test-mode switch for ad ids.
 */
package com.valrinor.weatherforecast2018;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Build-wide switches and the settings that name the outside services' addresses.
 */
public class AppConfig {
    /** Picks the test ad unit ids instead of the live ones. */
    public static boolean isTestMode = false;

    /** Setting: base address of the weather, location, search and photo-search services. */
    public static final String KEY_SERVER_URL = "SERVER_URL";
    /** Setting: address of the service that answers the device's country code as plain text. */
    public static final String KEY_COUNTRY_CODE_URL = "COUNTRY_CODE_URL";
    /** Setting: address of a Flickr photo's folder, with %s for its farm number. */
    public static final String KEY_PHOTO_URL = "PHOTO_URL";

    /**
     * Read afresh on each call, so a changed setting applies to the next address built from it.
     */
    public static String getServerUrl(Context context) {
        return SharedPreference.getString(context, KEY_SERVER_URL, "http://localhost:8080/");
    }

    public static String getCountryCodeUrl(Context context) {
        return SharedPreference.getString(context, KEY_COUNTRY_CODE_URL, "http://gsp1.apple.com/pep/gcc");
    }

    public static String getPhotoUrl(Context context) {
        return SharedPreference.getString(context, KEY_PHOTO_URL, "https://farm%s.staticflickr.com/");
    }
}
