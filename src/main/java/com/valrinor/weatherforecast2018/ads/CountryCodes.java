package com.valrinor.weatherforecast2018.ads;

/**
 * ISO 3166 codes of the countries whose default units differ from °C and km/h.
 */
public class CountryCodes {
    /** Countries that measure temperature in °F. */
    public static final String[] fahrenheitCountries = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH", "PR", "GU", "VI"};
    /** Countries whose road speeds are in mph. */
    public static final String[] mphCountries = {"US", "GB", "LR", "MM", "PR", "GU", "VI", "BS", "BZ", "KY"};
}
