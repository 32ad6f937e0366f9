/*
 * Loads hourly forecast rows from stored weather for a saved address, or from a cache entry keyed
 * by a data id, and pushes them to the view. Both paths call showTitle, setSelectedIndex,
 * setupList and updateHourlyData in that order, so the view's adapter exists before the rows
 * arrive. When the data-id cache has no rows, a WeatherLoader fetch starts with this presenter as
 * its callback. onWeatherSuccess then runs loadHourlyByDataId again with the returned id.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.core.models.weather.Hourly;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;

public class HourlyPresenter extends BasePresenter<HourlyView> implements WeatherCallback {

    private Context context;

    public HourlyPresenter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty id returns without touching the view. With no stored weather, the view still
     * gets the title and an empty list with offset 0.
     */
    public void loadHourlyByAddress(String addressId) {
        if (addressId == null || addressId.isEmpty())
            return;

        WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        AppSettings appSettings = AppDataStore.getAppSettings(context);
        Address address = AppDataStore.getAddressById(context, addressId);
        ArrayList<DataHour> hourlyData = new ArrayList<>();
        int selectedOffset = 0;

        if (weatherEntity != null) {
            //get hourly data of an address
            Hourly hourly = weatherEntity.hourly;
            if (hourly != null && hourly.data != null)
                hourlyData.addAll(hourly.data);

            try {
                // The offset string is read as hours and converted to milliseconds: "5.5" gives
                // 5.5 × 3,600,000 = 19,800,000. A null or malformed value is logged, and the
                // offset stays 0.
                selectedOffset = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            //load background image
            if (appSettings.isLiveWallpaper)
                getView().setBackground(weatherEntity.wallpaper_url);
            else {
                //set a generic background
                getView().showBackgroundIcon(BackgroundResolver.getBackgroundResource(weatherEntity.currently.icon, address.country_code));
            }
        }

        // Sent in this order so that setupList creates the adapter before updateHourlyData
        // notifies it.
        getView().showTitle(getView().getContext().getString(R.string.lbl_hourly_weather));
        getView().setSelectedIndex(selectedOffset);
        getView().setupList(appSettings);
        getView().updateHourlyData(hourlyData);
    }

    public void loadHourlyByDataId(String dataId) {
        if (dataId == null || dataId.isEmpty())
            return;

        WeatherEntity hourEntity = AppDataStore.getHourlyWeather(context, dataId);
        AppSettings appSettings = AppDataStore.getAppSettings(context);
        ArrayList<DataHour> hourlyData = new ArrayList<>();
        // The parsed key supplies a Long and two Doubles for the fetch; the Long, multiplied by
        // 1000, also feeds the title date.
        Object[] objs = WeatherUtils.parseCacheKey(dataId);

        // A missing or empty cache triggers a fetch, and this presenter receives the result
        // through onWeatherSuccess or onWeatherError.
        if (hourEntity == null || hourEntity.hourly == null || hourEntity.hourly.data == null || hourEntity.hourly.data.isEmpty()) {
            //no cached hourly data, fetch it
            WeatherLoader weatherLoader = new WeatherLoader(this, null);
            // Requires parseCacheKey to return at least three elements of exactly these types;
            // otherwise the casts or the indexing throw.
            weatherLoader.fetchHourlyWeather(context, (Long) objs[0], (Double) objs[1], (Double) objs[2]);
        } else {
            //get hourly data
            int selectedOffset = 0;

            if (hourEntity != null) {
                if (hourEntity.hourly != null && hourEntity.hourly.data != null)
                    hourlyData.addAll(hourEntity.hourly.data);
                try {
                    // Same hours-to-milliseconds conversion as in loadHourlyByAddress, defaulting
                    // to 0 on a bad value.
                    selectedOffset = (int) (Float.parseFloat(hourEntity.offset) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                //load background image
                if (appSettings.isLiveWallpaper) {
                    // With live wallpaper on, an empty URL falls back to the icon background. The
                    // country code is passed empty on this path because no address is looked up.
                    if (hourEntity.wallpaper_url.isEmpty()) {
                        //set a generic background
                        getView().showBackgroundIcon(BackgroundResolver.getBackgroundResource(hourEntity.currently.icon, ""));
                    } else {
                        getView().setBackground(hourEntity.wallpaper_url);
                    }
                } else {
                    //set a generic background
                    getView().showBackgroundIcon(BackgroundResolver.getBackgroundResource(hourEntity.currently.icon,""));
                }
            }

            //set title label
            String title = getView().getContext().getString(R.string.lbl_hourly_weather);
            // The formatted local date is appended after a space. The trim below removes that
            // trailing space if the date comes back empty.
            title += " " + WeatherUtils.formatLocalDate(getView().getContext(), (Long) objs[0] * 1000, hourEntity.timezone);
            title = title.trim();
            getView().showTitle(title);
            getView().setSelectedIndex(selectedOffset);
            getView().setupList(appSettings);
            getView().updateHourlyData(hourlyData);
        }
    }

    @Override
    public void onWeatherError(String error) {
        // The view may already be detached when the fetch finishes; the error is then dropped.
        if (getView() != null)
            getView().showLoadError();
    }

    @Override
    public void onWeatherSuccess(String dataId) {
        // Reloads only while a view is attached, so a fetch that completes after onDestroy does
        // nothing.
        if (getView() != null) {
            //reload the hourly data for this id
            loadHourlyByDataId(dataId);
        }
    }
}
