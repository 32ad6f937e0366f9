/*
 * Part of the local server stand-in (LocalServer): a Dark Sky-shaped forecast in US units (°F, mph,
 * mbar, inches, miles), times in seconds. No weather service can be had, so the values are derived
 * plainly from the position and the time: the temperature from the latitude, the day and the hour,
 * the rain chance and the sky from the position and the day, the time zone from the longitude.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is a pure function of position and time, so the same time always gives the same
 * numbers. The zone comes from rounding longitude/15 to whole hours instead of the place's real
 * zone. Offset therefore has no daylight saving and no half-hour zones, unlike Dark Sky's named
 * zones.
 */
class Forecast {
    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;
    /** A new moon: 2000-01-06 18:14 UTC. */
    private static final long NEW_MOON = 947182440L;

    private final double latitude;
    private final double longitude;
    private final int offset;

    private Forecast(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.offset = (int) Math.round(longitude / 15.0);
    }

    /**
     * The forecast at time (seconds): now, the next 48 hours and 8 days; for a time machine
     * (dayOfTime) the 24 hours of that time's local day.
     */
    static Map<String, Object> build(double latitude, double longitude, long time, boolean dayOfTime) {
        Forecast forecast = new Forecast(latitude, longitude);
        long midnight = forecast.localMidnight(time);
        long firstHour = dayOfTime ? midnight : time - Math.floorMod(time, HOUR);
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < (dayOfTime ? 24 : 48); i++) {
            hours.add(forecast.hour(firstHour + i * HOUR));
        }
        List<Object> days = new ArrayList<>();
        // Dark Sky's time machine returns a daily block holding only the requested day, but this
        // always returns 8 days, also when dayOfTime is set.
        for (int i = 0; i < 8; i++) {
            days.add(forecast.day(midnight + i * DAY));
        }
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("latitude", latitude);
        entity.put("longitude", longitude);
        // Etc/GMT names flip the sign: longitude -87.63 gives round(-5.84) = -6 and "Etc/GMT+6",
        // while Paris at 2.35 gives 0 and "Etc/GMT", though France keeps UTC+1 or +2.
        entity.put("timezone", forecast.offset == 0 ? "Etc/GMT" : "Etc/GMT" + (forecast.offset > 0 ? "-" : "+") + Math.abs(forecast.offset));
        entity.put("offset", forecast.offset);
        entity.put("currently", forecast.hour(time));
        entity.put("hourly", section(hours));
        entity.put("daily", section(days));
        return entity;
    }

    private static Map<String, Object> section(List<Object> data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> first = (Map<String, Object>) data.get(0);
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("summary", first.get("summary"));
        section.put("icon", first.get("icon"));
        section.put("data", data);
        return section;
    }

    private long localMidnight(long time) {
        return Math.floorDiv(time + offset * HOUR, DAY) * DAY - offset * HOUR;
    }

    private long dayNumber(long time) {
        return Math.floorDiv(time + offset * HOUR, DAY);
    }

    private double localHour(long time) {
        return Math.floorMod(time + offset * HOUR, DAY) / (double) HOUR;
    }

    private double temperature(long time) {
        double dayShift = 10 * Math.sin(dayNumber(time) * 0.9 + longitude * 0.1);
        double daily = 9 * Math.sin((localHour(time) - 9) / 24 * 2 * Math.PI);
        return round(86 - 0.9 * Math.abs(latitude) + dayShift + daily, 2);
    }

    private double rainChance(long time) {
        double chance = 0.5 + 0.45 * Math.sin(dayNumber(time) * 1.3 + latitude * 0.2 + longitude * 0.05)
                + 0.05 * Math.sin(localHour(time) / 24 * 2 * Math.PI);
        return round(Math.max(0, Math.min(1, chance)), 2);
    }

    private double windSpeed(long time) {
        return round(4 + 6 * (1 + Math.sin(dayNumber(time) * 0.7 + longitude * 0.03 + localHour(time) * 0.2)), 2);
    }

    private String icon(double rain, double temperature, boolean daylight) {
        if (rain > 0.6) return temperature < 32 ? "snow" : "rain";
        if (rain > 0.45) return "cloudy";
        if (rain > 0.25) return daylight ? "partly-cloudy-day" : "partly-cloudy-night";
        return daylight ? "clear-day" : "clear-night";
    }

    private String summary(double rain, double temperature) {
        if (rain > 0.6) {
            if (temperature < 32) return "Snow";
            return rain > 0.85 ? "Heavy Rain" : rain > 0.7 ? "Rain" : "Light Rain";
        }
        return rain > 0.45 ? "Mostly Cloudy" : rain > 0.25 ? "Partly Cloudy" : "Clear";
    }

    /** The fields that an hour and now share. */
    private Map<String, Object> weather(long time, double temperature, double rain, boolean daylight) {
        double hour = localHour(time);
        double wind = windSpeed(time);
        double humidity = round(0.4 + 0.5 * rain, 2);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", time);
        data.put("summary", summary(rain, temperature));
        data.put("icon", icon(rain, temperature, daylight));
        data.put("precipIntensity", rain > 0.6 ? round((rain - 0.6) * 0.5, 3) : 0);
        data.put("precipProbability", rain);
        data.put("precipType", temperature < 32 ? "snow" : "rain");
        data.put("dewPoint", round(temperature - (1 - humidity) * 36, 2));
        data.put("humidity", humidity);
        data.put("pressure", round(1013 + 10 * Math.sin(dayNumber(time) * 0.5 + latitude * 0.1) - 8 * (rain - 0.5), 1));
        data.put("windSpeed", wind);
        data.put("windBearing", (int) Math.floorMod((long) (dayNumber(time) * 47 + longitude * 3 + hour * 5), 360L));
        data.put("cloudCover", round(Math.min(1, rain + 0.1), 2));
        data.put("uvIndex", daylight ? Math.round(Math.max(0, 10 * Math.sin(Math.PI * (hour - 6) / 12) * (1 - rain) * (1 - Math.abs(latitude) / 90))) : 0);
        data.put("visibility", round(10 - 6 * rain, 2));
        data.put("ozone", round(300 + latitude, 1));
        return data;
    }

    private Map<String, Object> hour(long time) {
        double temperature = temperature(time);
        double hour = localHour(time);
        Map<String, Object> data = weather(time, temperature, rainChance(time), hour >= 6 && hour < 18);
        data.put("temperature", temperature);
        data.put("apparentTemperature", round(temperature - 0.2 * windSpeed(time), 2));
        return data;
    }

    private Map<String, Object> day(long midnight) {
        long noon = midnight + 12 * HOUR;
        long warmest = midnight + 15 * HOUR;
        long coldest = midnight + 3 * HOUR;
        double rain = rainChance(noon);
        long daylight = (long) (Math.abs(latitude) / 90 * HOUR);
        Map<String, Object> data = weather(midnight, temperature(noon), rain, true);
        data.put("sunriseTime", midnight + 6 * HOUR + daylight);
        data.put("sunsetTime", midnight + 18 * HOUR - daylight);
        data.put("moonPhase", round(Math.floorMod(midnight - NEW_MOON, 2551443L) / 2551443.0, 2));
        // The day's maximum intensity is only the noon value, timed at noon, where Dark Sky gives
        // the largest hourly value of the day.
        data.put("precipIntensityMax", data.get("precipIntensity"));
        data.put("precipIntensityMaxTime", noon);
        data.put("temperatureMax", temperature(warmest));
        data.put("temperatureMaxTime", warmest);
        data.put("temperatureMin", temperature(coldest));
        data.put("temperatureMinTime", coldest);
        data.put("apparentTemperatureMax", round(temperature(warmest) - 0.2 * windSpeed(warmest), 2));
        data.put("apparentTemperatureMaxTime", warmest);
        data.put("apparentTemperatureMin", round(temperature(coldest) - 0.2 * windSpeed(coldest), 2));
        data.put("apparentTemperatureMinTime", coldest);
        return data;
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
