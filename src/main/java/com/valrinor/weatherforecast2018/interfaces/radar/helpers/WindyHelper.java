/*
 * Supplies the Windy side of the radar screen: the selectable radar types, their labels, and a
 * self-contained HTML page that shows a Windy map for a chosen type. A type key is the name of a
 * WindyField constant. getWindyLayerName maps it to a Windy overlay name and getUnitLabel maps it
 * to a unit label from AppSettings. buildWindyHtml splices both into the page script, together
 * with the coordinates and the static width and height.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.helpers;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the embedded Windy map page and maps radar types to Windy overlays and units.
 */
public class WindyHelper {

    /**
     * Pixel size of the map div in the generated page. It is read on every buildWindyHtml call, so
     * a change affects only pages built afterwards.
     */
    public static int width = 360;
    public static int height = 560;

    public static int fallbackWidth = 360;
    public static int fallbackHeight = 200;

    /**
     * Returns page markup, not a URL. The page loads Leaflet and declares windytyInit with the
     * coordinates and zoom 7. It then defines windytyMain, which sets the overlay, its metric and
     * its level; boot.js is loaded last with async and defer. The field appears both as a quoted
     * string and as a property name in W.overlays.field, so it must be a plain identifier like the
     * names getWindyLayerName returns.
     */
    public static String buildWindyHtml(String field, double lat, double lon, String unit) {
        DebugLog.loge("radar_type: " + field);

        // Only the humidity layer rh uses level 550h; every other layer, including unknown ones,
        // is shown at surface.
        String level = field.equals("rh") ? "550h" : "surface";

        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + height + "px; width: " + width + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + lat + ", lon: " + lon + ", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + field + "');\n" +
                "\t\tW.overlays." + field + ".setMetric('" + unit + "');\n" +
                "\t\tW.setLevel('" + level + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * WIND is matched case-sensitively and the rest ignoring case, and unknown keys fall back to
     * temp. For example, HUMIDITY maps to rh, which in turn makes buildWindyHtml pick the 550h
     * level.
     */
    public static String getWindyLayerName(String radarType) {
        if (radarType.equals(WindyField.WIND.toString())) {
            return "wind";
        } else if (radarType.equalsIgnoreCase(WindyField.RAIN_SNOW.toString())) {
            return "rain";
        } else if (radarType.equalsIgnoreCase(WindyField.TEMPERATURE.toString())) {
            return "temp";
        } else if (radarType.equalsIgnoreCase(WindyField.CLOUDS.toString())) {
            return "clouds";
        } else if (radarType.equalsIgnoreCase(WindyField.HUMIDITY.toString())) {
            return "rh";
        } else if (radarType.equalsIgnoreCase(WindyField.PRESSURE.toString())) {
            return "pressure";
        } else if (radarType.equalsIgnoreCase(WindyField.WAVES.toString())) {
            return "waves";
        } else if (radarType.equalsIgnoreCase(WindyField.CURRENTS.toString())) {
            return "currents";
        }

        return "temp";
    }

    /**
     * Only temperature follows settings.temperature, giving °F or °C. Wind, pressure, clouds and
     * waves all switch on settings.windSpeed; for example, PRESSURE with windSpeed mph in any
     * letter case gives inHg, and otherwise hPa. RAIN_SNOW, HUMIDITY, CURRENTS and any unknown key
     * get hPa.
     */
    public static String getUnitLabel(AppSettings settings, String radarType) {
        if (radarType.equalsIgnoreCase(WindyField.TEMPERATURE.toString())) {
            if (settings.temperature.equalsIgnoreCase("F")) {
                return "\u00B0F";
            }
            return "\u00B0C";
        }

        if (radarType.equalsIgnoreCase(WindyField.WIND.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "mph";
            }
            return "km/h";
        }

        if (radarType.equalsIgnoreCase(WindyField.PRESSURE.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "inHg";
            }
            return "hPa";
        }

        if (radarType.equalsIgnoreCase(WindyField.CLOUDS.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "in";
            }
            return "mm";
        }

        if (radarType.equalsIgnoreCase(WindyField.WAVES.toString())) {
            if (settings.windSpeed.equalsIgnoreCase("Mph")) {
                return "ft";
            }
            return "m";
        }

        return "hPa";
    }

    /**
     * Builds eight types in WindyField order, each keyed by its constant's name. The humidity
     * label has its colons removed, as in getRadarTypeLabel.
     */
    public static List<RadarType> createRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();

        types.add(new RadarType(context.getString(R.string.lbl_wind), WindyField.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        types.add(new RadarType(context.getString(R.string.lbl_rain_snow), WindyField.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.lbl_temperature), WindyField.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        types.add(new RadarType(context.getString(R.string.lbl_clouds), WindyField.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        types.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), WindyField.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        types.add(new RadarType(context.getString(R.string.lbl_pressure), WindyField.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        types.add(new RadarType(context.getString(R.string.lbl_waves), WindyField.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        types.add(new RadarType(context.getString(R.string.lbl_currents), WindyField.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));

        return types;
    }

    /**
     * Returns the same label that createRadarTypes gives each key, so the two methods must be
     * changed together. An unknown key yields an empty string rather than null.
     */
    public static String getRadarTypeLabel(Context context, String radarType) {
        if (radarType.equals(WindyField.WIND.toString())) {
            return context.getString(R.string.lbl_wind);
        } else if (radarType.equalsIgnoreCase(WindyField.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (radarType.equalsIgnoreCase(WindyField.TEMPERATURE.toString())) {
            return context.getString(R.string.lbl_temperature);
        } else if (radarType.equalsIgnoreCase(WindyField.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (radarType.equalsIgnoreCase(WindyField.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        } else if (radarType.equalsIgnoreCase(WindyField.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (radarType.equalsIgnoreCase(WindyField.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (radarType.equalsIgnoreCase(WindyField.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }

        return "";
    }

    /**
     * The constant names are the type keys stored in RadarType and matched by the methods above.
     */
    enum WindyField {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }
}
