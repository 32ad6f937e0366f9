/*
 * Callback interface that reports the radar type the user picked.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.views;

import com.valrinor.weatherforecast2018.core.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
