/*
 * Declares the calls a daily-notification queue makes back into its host: post one notification
 * from settings and a weather entity, or end the run.
 */
package com.valrinor.weatherforecast2018.services.notifications.daily;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.MvpView;

/**
 * Implemented by the service that hosts DailyNotificationQueue.
 */
public interface DailyNotificationCallback extends MvpView {
    void pushNotification(AppSettings settings, WeatherEntity weatherInfo);

    void stopService();
}
