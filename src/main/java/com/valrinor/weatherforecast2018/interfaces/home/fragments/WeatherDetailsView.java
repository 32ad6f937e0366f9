/*
 * Declares the calls a weather page's presenter makes on its screen. They show a background image,
 * settings, forecast data and an address, drive the loading and pull-to-refresh indicators, ask
 * for a GPS fix, toggle the current-location control and schedule the next refresh after a delay
 * given in milliseconds, going by the values WeatherPresenter passes.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;

public interface WeatherDetailsView extends BaseView {
    void setBackground(String url);

    void applySettings(AppSettings settings);

    void setWeatherEntity(WeatherEntity entity);

    void setAddress(Address address);

    void requestGpsLocation();

    void hideLoading();

    void showLoadingDialog();

    void startRefreshing();

    void stopRefreshing();

    void setCurrentLocationEnabled(boolean enabled);

    void scheduleRefresh(long delay);
}
