/*
 * Holds a precipitation amount and key as text, which only the constructor sets; the class gives
 * no accessors.
 */
package com.valrinor.weatherforecast2018.core.models;

public class Precipitation {
    private String numberPrecipitation;
    private String keyPrecipitation;
    public Precipitation(String numberPrecipitation, String keyPrecipitation) {
        this.keyPrecipitation = keyPrecipitation;
        this.numberPrecipitation=numberPrecipitation;
    }
}
