/*
 * Supplies the lock screen with settings, the first saved address and that address's weather,
 * reading cached data from AppDataStore and using WeatherLoader and LocationLoader when nothing is
 * cached. loadInitialData starts the flow; after that, loader callbacks and EventBus events for
 * address list, weather and settings changes push updates to the attached LockScreenView. The
 * constructor registers on EventBus, so detach must be called to unregister it. It also saves the
 * notification and lock screen switches and schedules the two daily notifications.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenPresenter extends BasePresenter<LockScreenView> implements LocationCallback,
        WeatherCallback {

    private final WeatherLoader weatherFetcher;
    private final LocationLoader locationFetcher;
    /**
     * Id of the address being shown; empty until loadInitialData or an address event picks the
     * first saved address.
     */
    private String addressId = "";
    private List<Address> addresses = new ArrayList<>();
    private WeatherEntity weather;
    private Context context;
    private AppSettings settings;
    private Address currentAddress;

    public LockScreenPresenter(Context context) {
        this.context = context;
        weatherFetcher = new WeatherLoader(this, null);
        locationFetcher = new LocationLoader(this);
        EventBus.getDefault().register(this);

    }

    /**
     * Cache first: the network is asked only when nothing is stored for addressId.
     */
    private void loadWeatherData() {
        updateWeatherFromCache();
        if (weather == null) {
            fetchWeather();
        }
    }

    /**
     * Overwrites weather even with null, which callers check to decide whether to fetch; the view
     * is told only when something was found.
     */
    private void updateWeatherFromCache() {
        try {
            weather = AppDataStore.getWeatherEntity(context, addressId);
            if (weather != null && getView() != null) {
                getView().setWeatherData(weather);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void setLockScreenEnabled(boolean enable) {
        AppDataStore.setLockScreen(context, enable);
    }

    public void setDailyNotificationEnabled(boolean enable) {
        AppDataStore.setDailyNotification(context, enable);
    }

    public void setOngoingNotificationEnabled(boolean enable) {
        AppDataStore.setOngoingNotification(context, enable);
    }

    /**
     * A failed fetch falls back to the cache; with nothing cached the view shows no location,
     * which for LockScreen stops the service.
     */
    @Override
    public void onWeatherError(String message) {
        DebugLog.loge("onGetWeatherError");
        updateWeatherFromCache();
        if (weather == null) {
            if (getView() != null) {
                getView().showNoLocation();
            }
        }

    }

    /**
     * Must be called after setView so the results reach the view. Only the first saved address is
     * used; with none, the view is told there is no location.
     */
    public void loadInitialData() {
        addresses = AppDataStore.getUserAddresses(context);
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null) {
            getView().setAppSettings(settings);
            if (addresses.size() > 0) {
                currentAddress = addresses.get(0);
                addressId = currentAddress.id;
                getView().setAddress(currentAddress);
                loadWeatherData();
            } else {
                getView().showNoLocation();
            }

        }
    }

    /**
     * Only "REFRESH_WEATHER_ENTITY" does anything: cached data is shown at once and a network
     * fetch always follows, unlike in loadWeatherData.
     */
    public void onActionReceived(String action) {
        if (action != null && action.equals("REFRESH_WEATHER_ENTITY")) {
            updateWeatherFromCache();
            fetchWeather();
        }
    }

    /**
     * With no current address nothing happens. Example: latitude 0 and longitude 0 go to the
     * location lookup, whose onSuccess reloads; latitude 0 and longitude 10 go straight to
     * WeatherLoader.
     */
    public void fetchWeather() {
        DebugLog.loge("");
        // An address without coordinates needs its location resolved first
        if (currentAddress != null && currentAddress.longitude == 0 && currentAddress.latitude == 0) {
            locationFetcher.fetchLocation(context);
        } else if (currentAddress != null) {
            weatherFetcher.refreshWeather(context, addressId,currentAddress.latitude,currentAddress.longitude);
        }
    }

    @Override
    public void onError(String error) {
        DebugLog.loge("Get location onError");
    }

    /**
     * Runs on the main thread, so it can call the view directly. When the list changes, weather
     * reloads only if the first address has a different id; the view always gets the first
     * address, or null for an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent event) {
        if (event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            if (getView() != null) {
                addresses = AppDataStore.getUserAddresses(context);
                if (addresses.size() > 0) {
                    if (!addressId.equals(addresses.get(0).id)) {
                        currentAddress = addresses.get(0);
                        addressId = currentAddress.id;
                        loadWeatherData();
                    }
                    getView().setAddress(addresses.get(0));
                } else {
                    getView().setAddress(null);
                }
            }
        } else if (event.type == AddressEventType.WEATHER_DATA_CHANGED) {
            // Updates for other addresses are ignored; a change that leaves no cached entry
            // triggers a fresh fetch.
            if (event.addressId != null && event.addressId.equals(addressId)) {
                if (getView() != null) {
                    weather = AppDataStore.getWeatherEntity(context, addressId);
                    if (weather == null) {
                        fetchWeather();
                    } else {
                        getView().setWeatherData(weather);
                    }
                }
            }
        }
    }

    /**
     * Reloads all settings from storage on any data change and passes them on to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        if (event.type == SettingsEventType.DATA_CHANGED) {
            if (getView() != null) {
                settings = AppDataStore.getAppSettings(context);
                getView().setAppSettings(settings);
            }
        }
    }

    /**
     * Location lookup finished: the address is re-read by id from storage before weather loads; if
     * no such address is found, the flow ends here.
     */
    @Override
    public void onSuccess(String status) {
        DebugLog.loge("Get location onSuccess");
        if (getView() != null) {
            currentAddress = AppDataStore.getAddressById(context,addressId);
            if (currentAddress != null){
                getView().setAddress(currentAddress);
                loadWeatherData();
            }
        }
    }

    /**
     * Two distinct request codes keep the morning and afternoon schedules apart; hours and minutes
     * come from AppPreferences.
     */
    public void scheduleDailyNotifications() {
        DailyNotification morningNotification = AppPreferences.getMorningNotification(context);
        DailyNotification afternoonNotification = AppPreferences.getAfternoonNotification(context);
        if (getView() != null) {
            getView().scheduleNotification(1122, morningNotification.hours, morningNotification.minutes);
            getView().scheduleNotification(1133, afternoonNotification.hours, afternoonNotification.minutes);
        }
    }

    /**
     * A successful fetch only re-reads the cache, and the view is updated from what was stored.
     */
    @Override
    public void onWeatherSuccess(String status) {
        DebugLog.loge("onGetWeatherSuccess");
        updateWeatherFromCache();
    }
}
