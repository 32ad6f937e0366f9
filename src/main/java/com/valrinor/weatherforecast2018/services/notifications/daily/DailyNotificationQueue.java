/*
 * Turns a list of saved locations into daily weather notifications, one location at a time. A
 * start method fills addressIds from the morning or afternoon location list, or from the first
 * stored address when that list is empty, and then calls fetchNextAddress. That method pops the
 * head and asks WeatherLoader for its weather. The loader answers through onWeatherSuccess or
 * onWeatherError, which hand the weather to the view's pushNotification and call fetchNextAddress
 * again. The fields are shared across these callbacks, and the EventBus registration made in the
 * constructor is dropped once the list runs out.
 */
package com.valrinor.weatherforecast2018.services.notifications.daily;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Walks a queue of address ids one at a time: it loads weather for the head, pushes it, then moves
 * on. The retry count is reset for each address.
 */
public class DailyNotificationQueue extends BasePresenter<DailyNotificationCallback> implements WeatherCallback {
    private Context context;
    /**
     * Pending ids, with the head at index 0; fetchNextAddress empties it as it advances.
     */
    private ArrayList<String> addressIds = new ArrayList<>();
    /**
     * Id whose load is in flight; the callbacks receive only a message, so this field tells them
     * which address to push.
     */
    private String currentAddressId = "";
    /**
     * Coordinates of the current address, reused unchanged by each retry.
     */
    private double latitude = 0, longitude = 0;
    private WeatherLoader weatherFetcher;
    private int retryCount = 0;
    private AppSettings settings;

    public DailyNotificationQueue(Context context) {
        this.context = context;
        // Settings are read once here, and isDailyEnabled and every push use this snapshot.
        settings = AppDataStore.getAppSettings(context);
        // This object receives the loader's success and error callbacks.
        weatherFetcher = new WeatherLoader(this, null);
        // Needed for onMessageEventSettings to receive SettingsEvent; the only unregister is in
        // fetchNextAddress when the queue is empty.
        EventBus.getDefault().register(this);
    }

    // Builds the scheduled notification time; the result is not used.
    private void logNotificationTime(Context context, boolean isMorning) {
        DailyNotification notificationTime;
        if (isMorning)
            notificationTime = AppPreferences.getMorningNotification(context);
        else
            notificationTime = AppPreferences.getAfternoonNotification(context);

        String str = UtilsLib.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd") + " " + notificationTime.hours + ":" + notificationTime.minutes;
        if (isMorning)
            str.trim();
        else
            str.trim();
    }

    public boolean isDailyEnabled() {
        // Answers from the snapshot, so a change made after construction shows up only through
        // onMessageEventSettings.
        return settings.isDailyNotification;
    }

    /**
     * Used when no locations are configured. It queues the first stored address, or nothing when
     * no addresses are stored.
     */
    public void addCurrentAddress(Context context) {
        List<Address> addresses = AppDataStore.getUserAddresses(context);
        // Null and empty both return with the queue untouched, so the following fetchNextAddress
        // finds it empty and unregisters at once.
        if (addresses == null || addresses.isEmpty()) return;
        Address address = addresses.get(0);
        DebugLog.loge("address: " + address.formattedAddress);
        addressIds.add(address.id);
    }

    public WeatherEntity loadWeather(Context context, String addressId) {
        // Reads whatever AppDataStore holds for the id; the result may be null, as the check in
        // onWeatherError allows for.
        return AppDataStore.getWeatherEntity(context, addressId);
    }

    @Override
    public void onWeatherError(String message) {
        // Allows up to 5 retries per address, so at most 6 load attempts happen before moving to
        // the next id.
        if (retryCount < 5) {
            retryCount++;
            // Retries reuse currentAddressId with the saved latitude and longitude.
            weatherFetcher.loadWeather(context, currentAddressId, latitude, longitude, false);
        } else {
            // The stored weather of this address, if any, is posted before moving on.
            WeatherEntity weather = loadWeather(context, currentAddressId);
            if (getView() != null && weather != null) {
                DebugLog.logd("onGetWeatherError :: " + message);
                getView().pushNotification(settings, weather);
            }
            // Advances even when nothing was pushed, so one failing address never stalls the rest.
            fetchNextAddress(context);
        }
    }

    public void startAfternoonNotification(Context context) {
        logNotificationTime(context, false);
        addressIds.clear();
        // The queue is replaced, not extended, so ids left from an earlier walk are dropped.
        addressIds.addAll(AppPreferences.getAfternoonNotificationLocations(context));
        if (addressIds.isEmpty()) {//no address in setting
            addCurrentAddress(context);
        }
        DebugLog.logd("NotificationDailyJob :: startAfternoonNotification" + addressIds.toString());
        fetchNextAddress(context);
    }

    /**
     * The head is removed before loading, so each id is tried once per pass. Ids with no stored
     * address are skipped by recursion.
     */
    public void fetchNextAddress(Context context) {
        // The walk is over: the register call of the constructor is balanced.
        if (addressIds.isEmpty()) {
            EventBus.getDefault().unregister(this);
            return;
        }
        // Each address starts with a fresh budget of five retries.
        retryCount = 0;
        Address address;
        currentAddressId = addressIds.get(0);
        address = AppDataStore.getAddressById(context, currentAddressId);
        // Example: with [a, b] and a unknown, a is removed, the recursive call reads b, and the
        // queue is [] while b loads.
        addressIds.remove(0);
        if (address != null) {
            latitude = address.latitude;
            longitude = address.longitude;
            // Weather is requested only when both coordinates are non-zero. An address with no
            // position yet is skipped.
            if (latitude != 0 && longitude != 0)
                weatherFetcher.loadWeather(context, currentAddressId, latitude, longitude, false);
            else
                fetchNextAddress(context);
        } else {
            fetchNextAddress(context);
        }
    }

    public void startMorningNotification(Context context) {
        DebugLog.logd("NotificationDailyJob :: startMorningNotification");
        logNotificationTime(context, true);
        addressIds.clear();
        // Uses the morning list; otherwise the same steps as startAfternoonNotification.
        addressIds.addAll(AppPreferences.getMorningNotificationLocations(context));
        if (addressIds.isEmpty()) {//no address in setting
            addCurrentAddress(context);
        }
        fetchNextAddress(context);
    }

    /**
     * Same as startAfternoonNotification, without the time log.
     */
    public void startNotificationQueue(Context context) {
        addressIds.clear();
        addressIds.addAll(AppPreferences.getAfternoonNotificationLocations(context));
        if (addressIds.isEmpty()) {//no address in setting
            addCurrentAddress(context);
        }
        fetchNextAddress(context);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        if (event != null) {
            if (event.type == SettingsEventType.DAILY_NOTIFICATION_ENABLE) {
                // Re-reads the stored settings, because the cached field still holds the value
                // read at construction.
                if (context != null && getView() != null && !AppDataStore.getAppSettings(context).isDailyNotification) {//disable
                    // Stopping is left to the view; addressIds is not touched here.
                    getView().stopService();
                }
            }
        }
    }

    @Override
    public void onWeatherSuccess(String message) {
        DebugLog.logd("onGetWeatherSuccess :: " + message);
        // Pushing and advancing happen only while a view is attached. With no view, the queue
        // stops here.
        if (getView() != null) {
            DebugLog.logd("onGetWeatherSuccess :: push " + message);
            // The weather is read back from AppDataStore because the callback carries only a
            // message; a null entity is passed on as it is.
            getView().pushNotification(settings, loadWeather(context, currentAddressId));
            fetchNextAddress(context);
        }
    }
}
