/*
 * Holds a minimum and maximum temperature as whole numbers.
 */
package com.valrinor.weatherforecast2018.core.models.radar;

public class RadarModel {

    public int maxTemperature, minTemperature;

    /**
     * The minimum comes first in the argument list even though the field declaration lists the
     * maximum first.
     */
    public RadarModel(int minTemperature, int maxTemperature){
        this.maxTemperature = maxTemperature;
        this.minTemperature = minTemperature;
    }
}
