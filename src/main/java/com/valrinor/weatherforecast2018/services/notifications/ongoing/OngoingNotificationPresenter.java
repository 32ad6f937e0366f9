/*
 * Keeps one ongoing weather notification in step with the first saved address. init reads the
 * addresses and settings from AppDataStore, creates the weather loader and calls loadAddresses.
 * loadAddresses copies the first address into the fields and calls refreshNotification, which
 * pushes the stored weather to the view and starts a fetch when none is stored. A fetch, or a
 * location lookup for a current address without coordinates, reports back through onWeatherSuccess
 * or onSuccess, and both refresh again. EventBus events on the main thread reload addresses or
 * settings and push again, and detach must be called to end the registration made in the
 * constructor.
 */
package com.valrinor.weatherforecast2018.services.notifications.ongoing;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tracks only the first user address and keeps a single ongoing notification for it in step with
 * stored weather and settings.
 */
public class OngoingNotificationPresenter extends BasePresenter<OngoingNotificationCallback> implements
        LocationCallback, WeatherCallback {
    /**
     * Used for every AppDataStore read and handed to the loaders for the presenter's whole life.
     */
    private Context context;
    /**
     * Only index 0 is ever read; init and address-list events replace the whole list.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * Copied from the tracked address by loadAddresses; onSuccess later updates the name and
     * position.
     */
    private boolean isCurrentAddress = false;
    /**
     * An empty addressId means nothing is tracked, and fetchWeather then returns at once.
     */
    private String addressId = "", addressName = "";
    /**
     * Both 0 together with isCurrentAddress is read by fetchWeather as a position not known yet.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Set in init, and fetchWeather needs it for every fetch that is not a location lookup.
     */
    private WeatherLoader forecast;

    /**
     * Replaced by init and by every settings event, and passed with each push.
     */
    private AppSettings settings;
    /**
     * The last value read from AppDataStore for addressId; it may be null when nothing is stored
     * yet.
     */
    private WeatherEntity weather;

    /**
     * Registers with the default EventBus at once, so init should follow before events or
     * refreshes read settings and the loader.
     */
    public OngoingNotificationPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        // Balances the register call in the constructor.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void loadAddresses() {
        // An empty address list cancels the notification instead of showing one.
        if (!addresses.isEmpty()) {
            // The order of the stored list decides which place is tracked, and reordering it
            // changes the notification.
            Address address = addresses.get(0);
            addressId = address.id;
            addressName = address.formattedAddress;
            latitude = address.latitude;
            longitude = address.longitude;
            isCurrentAddress = address.isCurrentAddress;

            // Shows the notification now, then asks the view to arrange the later refreshes.
            refreshNotification();
            getView().scheduleRefresh();
        } else {
            // No address is tracked any more, so the timed and screen-on refreshes show nothing.
            addressId = "";
            // Name and position keep their old values, but the empty id makes fetchWeather return
            // early.
            getView().cancelNotification();
        }
    }

    /**
     * Reads the store each time rather than reusing the field, so weather stored by a finished
     * fetch is picked up.
     */
    public void refreshNotification() {
        // Returns early only when the setting is off and an address is tracked; in every other
        // case it reads and pushes.
        if (!settings.isOngoingNotification && !addressId.isEmpty())
            return;

        weather = AppDataStore.getWeatherEntity(context, addressId);
        // Weather may still be null when pushed below. The fetch's success callback refreshes
        // again.
        if (weather == null) {
            fetchWeather();
        }
        // Checked because this also runs from loader callbacks, which can arrive while no view is
        // attached.
        if (getView() != null) {
            getView().pushNotification(settings, addressName, weather);
        }
    }

    public void init() {
        // settings and forecast must be set before loadAddresses, which uses both through
        // refreshNotification.
        addresses = AppDataStore.getUserAddresses(context);
        settings = AppDataStore.getAppSettings(context);
        forecast = new WeatherLoader(this, null);
        loadAddresses();
    }

    /**
     * Starts a location lookup or a weather fetch; neither result is used here, since both
     * callbacks refresh from the store.
     */
    public void fetchWeather() {
        if (addressId.isEmpty()) return;
        // current address without coordinates yet: locate first
        if (latitude == 0 && longitude == 0 && isCurrentAddress) {
            // A new LocationLoader on each call, reporting to this presenter's onSuccess or
            // onError.
            LocationLoader locationLoader = new LocationLoader(this);
            locationLoader.fetchLocation(context);
            getView().startLocationService();
        } else {
            // The result lands in onWeatherSuccess, which refreshes from the store.
            forecast.refreshWeather(context, addressId, latitude, longitude);
        }
    }

    /**
     * Unlike refreshNotification, this never fetches, never pushes a null weather and does not
     * check the ongoing setting.
     */
    public void pushCachedWeather() {
        weather = AppDataStore.getWeatherEntity(context, addressId);
        if (weather != null) {
            getView().pushNotification(settings, addressName, weather);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent event) {
        if (event.type == AddressEventType.WEATHER_DATA_CHANGED) {
            // The cache reloads on any weather change, but the notification is pushed only when
            // the event names the tracked address.
            weather = AppDataStore.getWeatherEntity(context, addressId);

            // The event's id is tested for null before equals, so an event without an id is
            // ignored.
            String lhs = event.addressId;
            if (lhs != null && lhs.equals(addressId) && getView() != null) {
                getView().pushNotification(settings, addressName, weather);
            }
        } else if (event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            // Re-picks the first address, which either reschedules the refresh or cancels the
            // notification.
            addresses = AppDataStore.getUserAddresses(context);
            loadAddresses();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        // Reloaded on every settings event so that later refreshes use current values.
        settings = AppDataStore.getAppSettings(context);
        // Only a switch to off acts here; a switch to on does nothing in this handler.
        if (event.type == SettingsEventType.ONGOING_NOTIFICATION_ENABLE) {
            if (!settings.isOngoingNotification && getView() != null)
                getView().stopNotification();
        } else if (event.type == SettingsEventType.TEMPERATURE_UNIT_CHANGED) {
            if (getView() != null) {
                // Re-renders the held weather in the new unit without fetching.
                getView().pushNotification(settings, addressName, weather);
            }
        }
    }

    @Override
    public void onSuccess(String value) {
        // Location lookup finished: the address is read again for its position, and the
        // notification is refreshed from stored weather for the tracked address.
        Address address = AppDataStore.getAddressById(context, addressId);
        // If no stored address has the id, the old name and position stay.
        if (address != null) {
            addressName = address.formattedAddress;
            latitude = address.latitude;
            longitude = address.longitude;
        }
        refreshNotification();
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onWeatherSuccess(String message) {
        // The refresh reads the store again, so the weather this fetch saved is what gets pushed.
        refreshNotification();
    }

    @Override
    public void onWeatherError(String message) {

    }
}
