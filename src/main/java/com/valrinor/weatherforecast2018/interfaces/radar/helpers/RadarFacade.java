/*
 * Picks the map provider with the static useWindy flag, which is false unless changed. It routes
 * the type lists and the map content to WindyHelper or to RadarHelper to match.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.helpers;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;

import java.util.List;

public class RadarFacade {

    public static boolean useWindy = false;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useWindy) {
            return WindyHelper.createRadarTypes(context);
        } else {
            return RadarHelper.createRadarTypes(context);
        }
    }

    /**
     * Returns a whole HTML page when useWindy is set and a plain map URL otherwise, so the caller
     * must load each kind differently. The radarType key should come from getRadarTypes under the
     * same flag value. A key from the other provider matches no mapping and falls back to the
     * temperature layer.
     */
    public static String getRadarUrl(String radarType, double lat, double lon, AppSettings settings) {
        if (useWindy) {
            String field = WindyHelper.getWindyLayerName(radarType);
            String unit = WindyHelper.getUnitLabel(settings, radarType);

            return WindyHelper.buildWindyHtml(field, lat, lon, unit);
        } else {
            String field = RadarHelper.getDarkSkyFieldName(radarType);
            String unit = RadarHelper.getUnitSuffix(settings, radarType);

            return RadarHelper.buildDarkSkyUrl(field, lat, lon, unit);
        }
    }

    /**
     * Always builds the Dark Sky URL, whatever useWindy holds.
     */
    public static String getDarkSkyUrl(String radarType, double lat, double lon, AppSettings settings) {
        String field = RadarHelper.getDarkSkyFieldName(radarType);
        String unit = RadarHelper.getUnitSuffix(settings, radarType);

        return RadarHelper.buildDarkSkyUrl(field, lat, lon, unit);
    }
}
