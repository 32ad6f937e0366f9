/*
 * Finds a background photo for a weather condition by sending a search made of the summary, "day"
 * or "night", and a country name, then picks one result at random, stores its URL per address id
 * and gives it to the WallpaperListener. An empty photo list triggers two more tries: first with
 * the country dropped and the given coordinates passed into the URL, then with coordinates reset
 * to 0.0. retryCount and the lastLatitude and lastLongitude fields carry that progress between the
 * chained calls, so one instance should serve a single chain at a time.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.wallpaper.FlickrWallpaper;
import com.valrinor.weatherforecast2018.core.models.wallpaper.Photo;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.HttpRequest;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.ResponseCallback;
import com.valrinor.weatherforecast2018.data.remote.UrlBuilder;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperLoader {
    /**
     * Counts tries in the current chain; it reaches 1 on the first call and is reset to 0 when a
     * photo is found or the chain gives up.
     */
    private int retryCount = 0;
    /**
     * Coordinates put into the URL; they stay 0.0 for the first try, and only the first retry sets
     * them from the caller.
     */
    private double lastLatitude = 0.0;
    private double lastLongitude = 0.0;
    private final WallpaperListener callback;

    public WallpaperLoader(WallpaperListener callback) {
        this.callback = callback;
    }

    /**
     * Example: "Clear", hour 14 and "Land" give "Clear day Land"; trim removes the trailing space
     * when the country is empty, as it is on retries.
     */
    private String buildWallpaperQuery(String summary, int dayPeriod, String countryName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(summary).append(" ");
        buffer.append(getDayPeriod(dayPeriod)).append(" ");
        buffer.append(countryName);
        return buffer.toString().trim();
    }

    // day, night
    private String getDayPeriod(int dayPeriod) {
        StringBuilder buffer = new StringBuilder();
        // Hours 6 through 17 inclusive count as day, so 18:00 and 5:59 are night.
        if (dayPeriod >= 6 && dayPeriod <= 17) {
            buffer.append("day");
        } else {
            buffer.append("night");
        }
        return buffer.toString().trim();
    }

    public void loadWallpaper(final Context context, final String addressId, final int dayPeriod, final String summary, final String countryName, final double latitude, final double longitude) {
        retryCount++;
        HttpRequest request = new HttpRequest();
        // The tag carries the address id, so requests for different addresses carry distinct tags.
        request.get(UrlBuilder.wallpaperUrl(buildWallpaperQuery(summary, dayPeriod, countryName), getDayPeriod(dayPeriod), lastLatitude, lastLongitude), "GET_WALL_PAPER" + addressId, true, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof Exception) {
                    DebugLog.loge("Get wallpaper for " + countryName + " failure");
                } else {
                    String resultString = String.valueOf(response);
                    FlickrWallpaper result = GsonUtils.parseObject(resultString, FlickrWallpaper.class);
                    // A null result or missing photo lists end the call with no retry, no log and
                    // no callback, and retryCount is not reset.
                    if (result != null && result.photos != null && result.photos.photo != null) {
                        ArrayList<Photo> photoArrayList = result.photos.photo;
                        if (!photoArrayList.isEmpty()) {
                            int size = photoArrayList.size();
                            // get random photo
                            int index = (size >= 2) ? new Random().nextInt(photoArrayList.size() - 1) : 0;
                            // build wallpaper url
                            String photoUrl = WeatherUtils.buildPhotoUrl(photoArrayList.get(index));
                            DebugLog.loge("wallpaper_url:\n" + photoUrl);
                            // save this url
                            AppDataStore.updateWallpaper(context, addressId, photoUrl);
                            // update to UI
                            if (callback != null) {
                                callback.onWallpaperReady(photoUrl);
                            }

                            // reset retry count
                            retryCount = 0;
                        } else {
                            // First retry: drop the country and search near the given coordinates.
                            if (retryCount == 1) {
                                lastLatitude = latitude;
                                lastLongitude = longitude;
                                loadWallpaper(context, addressId, dayPeriod, summary, "", latitude, longitude);
                            } else if (retryCount == 2) {
                                lastLatitude = 0.00;
                                lastLongitude = 0.00;
                                loadWallpaper(context, addressId, dayPeriod, summary, "", latitude, longitude);
                            } else {
                                DebugLog.loge("Get wallpaper for " + countryName + " failure");

                                // reset retry count
                                retryCount = 0;
                            }
                        }
                    }
                }
            }
        });
    }
}
