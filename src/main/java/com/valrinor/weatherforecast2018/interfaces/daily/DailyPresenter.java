/*
 * Reads the cached forecast, the app settings and the address for one id from AppDataStore, and
 * sends them to a DailyView in a fixed order.
 */
package com.valrinor.weatherforecast2018.interfaces.daily;

import android.content.Context;

import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;

import java.util.ArrayList;

public class DailyPresenter extends BasePresenter<DailyView> {

    /**
     * A null or empty id returns without calling the view, so no list or background is set.
     */
    public void loadDailyWeather(Context context, String addressId) {
        if (addressId == null || addressId.isEmpty()) {
            return;
        }
        WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        AppSettings appSettings = AppDataStore.getAppSettings(context);
        Address address = AppDataStore.getAddressById(context, addressId);
        ArrayList<DataDay> data = new ArrayList<>();
        // A missing entity still leads to setupRecyclerView and showDailyData, with an empty list.
        if (weatherEntity != null) {
            if (weatherEntity.daily != null && weatherEntity.daily.data != null) {
                data.addAll(weatherEntity.daily.data);
            }
            // Live wallpaper uses the stored URL; otherwise a bundled background is chosen from
            // the current icon and the address's country code.
            if (appSettings.isLiveWallpaper) {
                getView().setBackground(weatherEntity.wallpaper_url);
            } else {
                getView().showBackgroundResource(BackgroundResolver.getBackgroundResource(weatherEntity.currently.icon, address.country_code));
            }
        }
        // Must come before showDailyData, because the activity creates the adapter here that
        // showDailyData then notifies.
        getView().setupRecyclerView(appSettings);
        getView().showDailyData(data);

    }
}
