/*
 * Supplies the Dark Sky side of the radar screen: the list of selectable radar types, a fixed list
 * of temperature ranges, and the map URL for a chosen type. A type's key is the name of a
 * DarkSkyField constant. getDarkSkyFieldName turns that key into the lowercase field used in the
 * URL, and getUnitSuffix picks a unit suffix from AppSettings. buildDarkSkyUrl then joins both
 * with the coordinates.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.helpers;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarModel;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarHelper {

    /**
     * Builds eleven types in DarkSkyField order, each keyed by its constant's name, such as
     * TEMPERATURE. RADAR and PRECIPITATION_RATE share the same rain icons.
     */
    public static List<RadarType> createRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();

        types.add(new RadarType(context.getString(R.string.lbl_temperature), DarkSkyField.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        types.add(new RadarType(context.getString(R.string.lbl_fell_live), DarkSkyField.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        types.add(new RadarType(context.getString(R.string.lbl_radar), DarkSkyField.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.lbl_forecast), DarkSkyField.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.lbl_wind_speed), DarkSkyField.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        types.add(new RadarType(context.getString(R.string.lbl_wind_gust), DarkSkyField.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        types.add(new RadarType(context.getString(R.string.lbl_dew_point), DarkSkyField.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        types.add(new RadarType(context.getString(R.string.lbl_index_uv), DarkSkyField.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        types.add(new RadarType(context.getString(R.string.lbl_msl_pressure), DarkSkyField.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // The pattern matches a literal colon, so every colon is removed from the ozone label.
        types.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), DarkSkyField.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        types.add(new RadarType(context.getString(R.string.lbl_emoji), DarkSkyField.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));

        return types;
    }

    /**
     * Walks up from -50 in steps of five until min reaches 50. This gives 20 models, from (-50,
     * -45) to (45, 50), and neighbouring ranges share their boundary value.
     */
    public static List<RadarModel> createRadarModels() {
        List<RadarModel> models = new ArrayList<>();

        int min = -50;
        while (min < 50) {
            int max = min + 5;

            RadarModel model = new RadarModel(min, max);
            models.add(model);

            min = max;
        }

        return models;
    }

    /**
     * TEMPERATURE is matched case-sensitively and the others ignoring case. Any key that matches
     * nothing, including a lowercase temperature, returns temperature.
     */
    public static String getDarkSkyFieldName(String radarType) {
        if (radarType.equals(DarkSkyField.TEMPERATURE.toString())) {
            return "temperature";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.APPARENT_TEMPERATURE.toString())) {
            return "apparent_temperature";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.RADAR.toString())) {
            return "radar";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.PRECIPITATION_RATE.toString())) {
            return "precipitation_rate";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.WIND_SPEED.toString())) {
            return "wind_speed";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.WIND_GUST.toString())) {
            return "wind_gust";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.DEW_POINT.toString())) {
            return "dew_point";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.UV_INDEX.toString())) {
            return "uv_index";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.SEA_LEVEL_PRESSURE.toString())) {
            return "sea_level_pressure";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.OZONE.toString())) {
            return "ozone";
        } else if (radarType.equalsIgnoreCase(DarkSkyField.EMOJI.toString())) {
            return "emoji";
        }

        return "temperature";
    }

    public static String buildDarkSkyUrl(String field, double lat, double lon, String unitSuffix) {
        StringBuilder url = new StringBuilder();
        url.append("https://maps.darksky.net/");

        try {
            url.append("@")
                    .append(field)
                    .append(",")
                    .append(lat)
                    .append(",")
                    .append(lon)
                    .append(",7.js");

            url.append("?embed=true&timeControl=false&fieldControl=false")
                    .append("&defaultField=")
                    .append(field)
                    .append("&defaultUnits=")
                    .append(unitSuffix);
        } catch (Exception e) {

        }

        return url.toString().trim();
    }

    /**
     * Temperature and apparent temperature follow settings.temperature: F gives _f and anything
     * else gives _c. Wind speed, wind gust, radar and precipitation rate all follow
     * settings.windSpeed, so Mph gives _mph or _inph and anything else gives _kmph or _mmph. Every
     * other type, including DEW_POINT, UV_INDEX and OZONE, gets _hpa.
     */
    public static String getUnitSuffix(AppSettings settings, String radarType) {
        if (radarType.equalsIgnoreCase(DarkSkyField.TEMPERATURE.toString())
                || radarType.equalsIgnoreCase(DarkSkyField.APPARENT_TEMPERATURE.toString())) {
            if (settings.temperature.equalsIgnoreCase("F")) {
                return "_f";
            }

            return "_c";
        }

        if (radarType.equalsIgnoreCase(DarkSkyField.WIND_SPEED.toString())
                || radarType.equalsIgnoreCase(DarkSkyField.WIND_GUST.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "_mph";
            }

            return "_kmph";
        }

        if (radarType.equalsIgnoreCase(DarkSkyField.RADAR.toString())
                || radarType.equalsIgnoreCase(DarkSkyField.PRECIPITATION_RATE.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "_inph";
            }

            return "_mmph";
        }

        return "_hpa";
    }

    /**
     * The constant names serve as the type keys stored in RadarType and compared by the methods
     * above, so renaming a constant changes the keys.
     */
    enum DarkSkyField {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
