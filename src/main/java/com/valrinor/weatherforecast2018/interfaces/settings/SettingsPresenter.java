/*
 * Handles changes made on the settings screen by writing each choice through AppDataStore. For the
 * rain, temperature and news options it also schedules or cancels the matching notification job
 * and pushes a reloaded AppSettings to the view. It registers with the default EventBus on
 * construction and must be detached to unregister. While registered, a DATA_CHANGED settings event
 * reloads the settings and shows them on the main thread.
 */
package com.valrinor.weatherforecast2018.interfaces.settings;

import android.content.Context;

import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsPresenter extends BasePresenter<SettingsView> {
    private Context context;
    /**
     * Last snapshot loaded from AppDataStore; it is replaced on every reload and never edited in
     * place.
     */
    private AppSettings settings;

    public SettingsPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        // Unregisters before the base detach, so no settings event is delivered to this presenter
        // after it lets go of the view.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    /**
     * These plain setters only persist the value and do not refresh the screen, unlike the options
     * that also drive notifications.
     */
    public void setLiveWallpaper(boolean enabled) {
        AppDataStore.setLiveWallpaper(context, enabled);
    }

    public void setLockScreen(boolean enabled) {
        AppDataStore.setLockScreen(context, enabled);
    }

    public void setOngoingNotification(boolean enabled) {
        AppDataStore.setOngoingNotification(context, enabled);
    }

    public void setDailyRain(boolean isBeingUsed) {
        AppDataStore.setDailyRain(context, isBeingUsed);
        // Reads all settings back after the write so the view shows what was stored, and skips the
        // view when none is attached. The notification job is scheduled or cancelled either way.
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null) {
            getView().showSettings(settings);
        }

        if(isBeingUsed) {
            NotificationScheduler.schedulePrecipitationNotification();
        }else {
            NotificationScheduler.cancelPrecipitationNotification();
        }
    }

    public void setDailyTemperature(boolean isBeingUsed) {
        AppDataStore.setDailyTemperature(context, isBeingUsed);
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null) {
            getView().showSettings(settings);
        }

        if(isBeingUsed) {
            NotificationScheduler.scheduleTemperatureNotification();
        }else {
            NotificationScheduler.cancelTemperatureNotification();
        }
    }

    public void setUsingGps(boolean isBeingUsed) {
        AppDataStore.setUsingGps(context, isBeingUsed);
    }

    public void setWeatherNews(boolean isEnabled) {
        AppDataStore.setWeatherNews(context, isEnabled);
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null) {
            getView().showSettings(settings);
        }

        if(isEnabled) {
            NotificationScheduler.scheduleNewsNotification();
        }else {
            NotificationScheduler.cancelNewsNotification();
        }
    }

    public void setTemperatureUnit(String unit) {
        AppDataStore.setTemperatureUnit(context, unit);
    }

    public void setWindSpeedUnit(String unit){
        AppDataStore.setWindSpeedUnit(context, unit);
    }

    public void setTimeFormat(String timeFormat){
        AppDataStore.setTimeFormat(context, timeFormat);
    }

    public void reloadSettings() {
        settings = AppDataStore.getAppSettings(context);
        // Uses the view without a null check, so it expects a view to be attached.
        getView().showSettings(settings);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        // Other event types are ignored, and nothing is reloaded when no view is attached.
        if (event.type == SettingsEventType.DATA_CHANGED) {
            if (getView() != null) {
                settings = AppDataStore.getAppSettings(context);
                getView().showSettings(settings);
            }
        }
    }
}
