package com.valrinor.weatherforecast2018.services.notifications.ongoing;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.MvpView;

/**
 * View side of OngoingNotificationPresenter, implemented by the service that shows the ongoing
 * notification.
 */
public interface OngoingNotificationCallback extends MvpView {

    void pushNotification(AppSettings settings, String addressName, WeatherEntity weatherInfo);

    void stopNotification();

    void cancelNotification();

    void scheduleRefresh();

    void startLocationService();
}
