/*
 * Fetches current and hourly weather for an address, stores the parsed WeatherEntity through
 * AppDataStore and reports success or failure to a WeatherCallback. loadWeather and refreshWeather
 * check the stored entity's age first, 15 and 30 minutes respectively, and call fetchWeather only
 * when the data is older or missing. A successful current-weather fetch then starts a
 * WallpaperLoader when live wallpaper is enabled. fetchHourlyWeather runs on its own with one
 * request at a time and a 10-second Handler timeout.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import android.content.Context;
import android.os.Handler;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.HttpRequest;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.ResponseCallback;
import com.valrinor.weatherforecast2018.data.remote.UrlBuilder;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

public class WeatherLoader {

    final WeatherCallback callback;
    private final WallpaperListener wallpaperLoader;
    /**
     * Cleared when a weather response arrives; nothing shown here sets it to true.
     */
    volatile boolean fetching;
    Handler handler;
    /**
     * Allows one hourly request at a time; it is cleared by the response or by the timeout, so a
     * second call meanwhile fails at once.
     */
    boolean hourlyRunning = false;
    /**
     * Filled only by loadWeather, so fetches started by refreshWeather report whatever text the
     * last loadWeather left, or an empty string.
     */
    String failureMessage = "";

    public WeatherLoader(WeatherCallback callback, WallpaperListener wallpaperLoader) {
        this.callback = callback;
        this.wallpaperLoader = wallpaperLoader;
    }

    /**
     * The tag includes the address id; there is no timeout, so a request that never answers leaves
     * the callback unanswered.
     */
    private void fetchWeather(final Context context, final String addressId, final double latitude, final double longitude) {
        DebugLog.loge("Get weather data");
        HttpRequest request = new HttpRequest();
        request.get(UrlBuilder.weatherUrl(latitude, longitude), "GET_WEATHER_DATA" + addressId, false, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                fetching = false;
                boolean status = false;
                String resultString = String.valueOf(response);
                WeatherEntity result = null;

                try {
                    if (resultString != null && !resultString.isEmpty()) {
                        result = GsonUtils.parseObject(resultString, WeatherEntity.class);
                        if (result != null && result.currently != null) {
                            // Stamping the fetch time here is what the age checks in loadWeather
                            // and refreshWeather measure against.
                            result.updated = System.currentTimeMillis();
                            result.address_id = addressId;
                            status = true;
                        }
                    }

                    if (status) {
                        AppDataStore.saveWeatherData(context, addressId, result);

                        if (callback != null) {
                            callback.onWeatherSuccess(addressId);
                        }

                        // The wallpaper runs after the success callback, so its failures never
                        // affect the weather result.
                        updateWallpaper(context, addressId, result);
                    } else {
                        if (callback != null) {
                            callback.onWeatherError(failureMessage);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    if (callback != null) {
                        callback.onWeatherError(failureMessage);
                    }
                }
            }
        });
    }

    public void fetchHourlyWeather(final Context context, final long time, final double latitude, final double longitude) {
        if (hourlyRunning) {
            if (callback != null) {
                callback.onWeatherError("");
            }
            return;
        }
        hourlyRunning = true;
        HttpRequest request = new HttpRequest();
        request.get(UrlBuilder.hourlyWeatherUrl(latitude, longitude, time), "GET_WEATHER_DATA_HOURLY", true, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The response removes the pending timeout directly, unlike the current-weather
                // path, which has none.
                if (handler == null) {
                    handler = new Handler();
                }
                handler.removeCallbacks(hourlyTimeout);
                hourlyRunning = false;
                String resultString = String.valueOf(response);
                WeatherEntity result = null;
                boolean status = false;

                try {
                    if (resultString != null && !resultString.isEmpty()) {
                        result = GsonUtils.parseObject(resultString, WeatherEntity.class);
                        if (result != null && result.currently != null) {
                            // The id comes from time and coordinates, so asking again for the same
                            // hour and place produces the same key.
                            result.id = WeatherUtils.buildCacheKey(time, latitude, longitude);
                            status = true;
                        }
                    }

                    if (status) {
                        AppDataStore.saveHourlyWeather(context, time, result);
                        if (callback != null) {
                            callback.onWeatherSuccess(result.id);
                        }
                    } else {
                        if (callback != null) {
                            callback.onWeatherError("");
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onWeatherError("");
                    }
                }
            }
        });
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(hourlyTimeout);
        // Armed after the request is queued; a fresh call is refused while hourlyRunning is set,
        // so only one timeout is ever pending.
        handler.postDelayed(hourlyTimeout, 10000L);
    }

    Runnable hourlyTimeout = new Runnable() {
        @Override
        public void run() {
            if (hourlyRunning) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyRunning = false;
                AppBase.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA_HOURLY");
                if (callback != null) {
                    callback.onWeatherError("");
                }
            }
        }
    };

    void updateWallpaper(Context context, String addressId, WeatherEntity result) {
        // Exits before any work when the live wallpaper setting is off, so no photo request is
        // sent.
        if (!AppDataStore.getAppSettings(context).isLiveWallpaper) {
            return;
        }
        DebugLog.loge("getWallpaper: " + addressId);
        if (result != null) {
            WallpaperLoader wallpaperLoader = new WallpaperLoader(this.wallpaperLoader);
            // The hour of day in the entity's timezone feeds WallpaperLoader's day or night
            // choice; the country name comes from the address id.
            wallpaperLoader.loadWallpaper(context, result.address_id, WeatherUtils.getHourOfDay(result.currently.time, result.timezone, true), result.currently.summary, WeatherUtils.getCountryName(context, addressId), result.latitude, result.longitude);
        }
    }

    public void loadWeather(final Context context, final String addressId, final double latitude, final double longitude, boolean useCache) {
        // Resolved first, even when addressId is null, so the context must not be null.
        failureMessage = context.getString(R.string.lbl_get_weather_data_failure);

        if (addressId == null) {
            if (callback != null) {
                callback.onWeatherError("");
            }
            return;
        }

        // Step #1
        if (useCache) {
            WeatherEntity entity = AppDataStore.getWeatherEntity(context, addressId);
            if (entity != null) {
                // A stored entity younger than 900000 ms (15 minutes) ends the call with
                // onWeatherError("") and no network request; updated 10 minutes ago counts as
                // fresh.
                if (System.currentTimeMillis() - entity.updated < 900000L) {
                    if (callback != null) {
                        callback.onWeatherError("");
                    }
                    return;
                }
            }
        }

        // Step #2
        fetchWeather(context, addressId, latitude, longitude);
    }

    public void refreshWeather(final Context context, final String addressId, final double latitude, final double longitude) {
        if (addressId == null) {
            if (callback != null) {
                callback.onWeatherError("");
            }
            return;
        }
        // Step #1
        WeatherEntity entity = AppDataStore.getWeatherEntity(context, addressId);
        if (entity != null) {
            // Here the window is 1800000 ms (30 minutes), and the caching applies on every call;
            // the early exit passes the address id to onWeatherError instead of a message.
            if (System.currentTimeMillis() - entity.updated < 1800000L) {
                DebugLog.loge("\nRequest lower 30 minutes. Get data in local");
                if (callback != null) {
                    callback.onWeatherError(addressId);
                }
                return;
            }
        }
        // Step #2
        fetchWeather(context, addressId, latitude, longitude);
    }
}
