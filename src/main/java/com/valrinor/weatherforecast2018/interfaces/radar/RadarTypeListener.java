package com.valrinor.weatherforecast2018.interfaces.radar;

import com.valrinor.weatherforecast2018.core.models.radar.RadarType;

/**
 * Callback interface that hands a chosen RadarType to its implementer.
 */
public interface RadarTypeListener {
        void onRadarTypeSelected(RadarType type);
    }
