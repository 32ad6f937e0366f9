/*
 * Presenter behind the radar screen. It keeps the saved addresses, the index and coordinates of
 * the selected one, and the current settings. It asks RadarFacade for radar content and pushes it
 * to the RadarView. The expected order is constructor, then setView, then loadInitialState, and
 * finally detach, which undoes the EventBus registration made in the constructor. EventBus events
 * for address-list and settings changes reload the matching data on the main thread. Next,
 * previous and by-name selection all end in selectAddress, which updates the coordinates and
 * refreshes the radar.
 */
package com.valrinor.weatherforecast2018.interfaces.radar;

import android.content.Context;

import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.utility.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadarPresenter extends BasePresenter<RadarView> implements LocationCallback {
    private Context context;
    private LocationLoader locationFetcher;

    /**
     * ID of the selected address. "" means none has been chosen yet.
     */
    private String addressId = "";

    private List<Address> addresses;
    /**
     * Coordinates of the selected address. They stay 0 until selectAddress succeeds, so an earlier
     * refresh asks for radar content at 0, 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Position in addresses of the selected address. The next, previous and validate paths wrap it
     * around.
     */
    private int addressIndex = 0;

    private AppSettings settings;
    /**
     * Last seen units, kept so a settings event refreshes the radar only when a unit actually
     * changed.
     */
    private String temperatureUnit = "";
    private String windSpeedUnit = "";



    public RadarPresenter(Context context, String addressId) {
        this.addressId = addressId;
        this.context = context;
        locationFetcher = new LocationLoader(this);
        // Registers as soon as the presenter is built, so detach must be called to stop receiving
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSuccess(String lastKnownLocationKey) {

    }

    @Override
    public void onError(String message) {

    }

    private void validateSelection() {
        if (!addresses.isEmpty()) {
            // Wraps an index left past the end of a shrunken list, for example index 3 in a list
            // of 2 becomes 0.
            if (addressIndex > addresses.size() - 1) {
                addressIndex = 0;
            }
            Address address = addresses.get(addressIndex);
            // Reselects only when the address at the index is no longer the stored one, for
            // example after the list was reordered or an entry removed.
            if (!address.id.equals(addressId)) {
                selectAddress();
            }

        }
    }

    private void loadSettings() {
        settings = AppDataStore.getAppSettings(context);
        temperatureUnit = settings.temperature;
        windSpeedUnit = settings.windSpeed;
        // Must run before any refreshRadar, because the radar request takes these settings.
        getView().setAppSettings(settings);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void refreshRadar() {
        String radarType = AppPreferences.getRadarType(context);
        // The radar type comes from AppPreferences on every call, so a newly saved type shows on the
        // next refresh.
        getView().loadRadarContent(RadarFacade.getRadarUrl(radarType, latitude, longitude, settings));
    }

    public void updateAddressState() {
        if (getView() == null) return;
        // With no saved addresses the view shows the add-location state. If current location is
        // enabled, a location fetch is also started.
        if (addresses == null || addresses.isEmpty()) {
            getView().setAddLocationState(true);
            boolean enabled = AppPreferences.isCurrentLocationEnabled(context);
            if (enabled) requestLocationFromNetwork();
        } else {
            getView().setAddLocationState(false);
            // With no preset ID the first address is selected. A preset ID is resolved afterwards
            // by loadInitialState.
            if (addressId.isEmpty()) {
                addressIndex = 0;
                selectAddress();
            }
            if (addresses.size() > 1) {
                getView().setNavigationButtonsVisible(true);
            } else {
                getView().setNavigationButtonsVisible(false);
            }
        }

    }

    public void selectAddress() {
        try {
            // Fields are updated before refreshRadar, which reads latitude and longitude. Any
            // exception, such as an index out of range, is swallowed, so the call then does
            // nothing further.
            Address address = addresses.get(addressIndex);
            addressId = address.id;
            latitude = address.latitude;
            longitude = address.longitude;
            refreshRadar();
            if (getView() != null) {
                getView().showAddress(address);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * The first saved address's name, "" with none.
     */
    public String getDefaultAddressName() {
        return addresses == null || addresses.isEmpty() ? "" : addresses.get(0).formattedAddress;
    }


    public void requestLocationFromNetwork() {
        // The fetch runs only when the location preference is on and no fetch is already in
        // progress. It uses the application context.
        if (!isLocationPermitted()) return;

        if (locationFetcher.loading == false) {
            DebugLog.loge("getLocationFromNetwork");
            locationFetcher.fetchLocation(this.context.getApplicationContext());
        }

    }

    public void loadInitialState() {
        // Settings are loaded before updateAddressState, because that call may select an address
        // and refresh the radar with those settings.
        addresses = AppDataStore.getUserAddresses(context);
        loadSettings();
        updateAddressState();
        // Finds the preset ID's index and selects it, stopping at the first match. An ID that
        // matches no address leaves nothing selected.
        if (!addressId.isEmpty()) {
            if (addresses != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address.id.equals(addressId)) {
                        addressIndex = i;
                        selectAddress();
                        break;
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent event) {
        // Runs on the main thread and ignores events once no view is attached.
        if (getView() == null) return;

        if (event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            addresses = AppDataStore.getUserAddresses(context);
            if (addresses.isEmpty()) {
                getView().setAddLocationState(true);

            } else {
                getView().setAddLocationState(false);
                // A fresh list with no prior selection starts at the first address. Otherwise
                // validateSelection keeps or corrects the current one.
                if (addressId.isEmpty()) {
                    addressIndex = 0;
                    selectAddress();
                } else {
                    validateSelection();
                }

                if (addresses.size() > 1) {
                    getView().setNavigationButtonsVisible(true);
                } else {
                    getView().setNavigationButtonsVisible(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        if (event.type == SettingsEventType.DATA_CHANGED) {
            if (getView() == null) return;
            settings = AppDataStore.getAppSettings(context);
            // The view always gets the new settings, but the radar reloads only when a unit
            // changed. For example, if only the temperature unit differs from the cached one, the
            // radar is refreshed.
            getView().setAppSettings(settings);
            if (!temperatureUnit.equals(settings.temperature) || !windSpeedUnit.equals(settings.windSpeed)) {
                temperatureUnit = settings.temperature;
                windSpeedUnit = settings.windSpeed;
                refreshRadar();
            }

        }
    }

    public boolean isLocationPermitted() {
        // Permission here means only the stored current-location preference.
        boolean enabled = AppPreferences.isCurrentLocationEnabled(context);
        return enabled;
    }

    public void selectNextAddress() {
        if (addresses == null || addresses.isEmpty()) return;
        if (getView() == null) return;
        // Wraps from the last address to the first, for example with 3 addresses index 2 goes to
        // 0.
        if (addressIndex >= addresses.size() - 1) {
            addressIndex = 0;
        } else {
            addressIndex++;
        }
        selectAddress();
    }

    public void selectPreviousAddress() {
        if (addresses == null || addresses.isEmpty()) return;
        if (getView() == null) return;
        // Wraps from the first address to the last, for example with 3 addresses index 0 goes to
        // 2.
        if (addressIndex <= 0) {
            addressIndex = addresses.size() - 1;
        } else {
            addressIndex--;
        }
        selectAddress();
    }

    public void selectAddressByName(String name) {
        if (addresses == null || name == null) return;
        if (getView() == null) return;
        // Matches the formatted address exactly, and the first match wins. An unknown name changes
        // nothing.
        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);
            if (address.formattedAddress.equals(name)) {
                addressIndex = i;
                selectAddress();
                return;
            }

        }
    }
}
