/*
 * Operations LockScreenPresenter calls to push settings, the chosen address and weather onto the
 * lock screen, to give up when there is no location, and to schedule a notification.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.MvpView;

public interface LockScreenView extends MvpView {

    void setAppSettings(AppSettings settings);

    void setWeatherData(WeatherEntity entity);

    void showNoLocation();

    void scheduleNotification(int requestCode, int hr, int minute);

    void setAddress(Address address);
}
