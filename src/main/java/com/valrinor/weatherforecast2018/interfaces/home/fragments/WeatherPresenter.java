/*
 * Drives one weather page: it looks up the stored address for its id, decides whether to locate
 * the device, show cached forecast data or fetch fresh data, and pushes results to the attached
 * WeatherDetailsView. WeatherLoader, WallpaperLoader and LocationLoader report back through the
 * callback methods here; the success and error callbacks clear progress and refresh indicators,
 * and the error callbacks fall back to cached data. Event bus subscriptions keep the page in step
 * with stored weather, location and settings changes. setAddressId must be called before initView,
 * and detach unregisters from the bus.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WallpaperLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherPresenter extends BasePresenter<WeatherDetailsView>
        implements LocationCallback, WeatherCallback, WallpaperListener {

    /**
     * Receives this presenter in both constructor arguments; results come back through the
     * callback methods below.
     */
    private final WeatherLoader repository;
    private final WallpaperLoader wallpaperUpdater;
    private final LocationLoader locationProvider;
    /**
     * Mirrors Address.isAds; while true, loadAddress and refreshWeather skip all weather and
     * location work.
     */
    public boolean adsEnabled = false;
    /**
     * While true, detectCurrentLocation returns without starting a location fetch.
     */
    public boolean refreshing = false;
    private Context context;
    private AppSettings settings;
    private WeatherEntity weatherEntity;
    private Address address;
    /**
     * Appears only in log messages.
     */
    private int pageIndex = -1;
    private String addressId = "";
    private String formattedAddress = "";
    /**
     * A 0,0 pair means no coordinates are known yet; for the current-location address it leads to
     * location detection instead of a weather request.
     */
    private double latitude = 0.0, longitude = 0.0;

    public WeatherPresenter(Context context) {
        this.context = context;

        // Instantiate DataLoader...
        repository = new WeatherLoader(this, this);
        wallpaperUpdater = new WallpaperLoader(this);
        locationProvider = new LocationLoader(this);

        EventBus.getDefault().register(this);
    }

    /**
     * Starts a location lookup unless one is already running, in which case it only hides the
     * loading indicator.
     */
    private void detectCurrentLocation() {
        if (refreshing) {
            return;
        }
        if (!locationProvider.loading) {
            getView().showLoadingDialog();
            locationProvider.fetchLocation(context);
            getView().requestGpsLocation();
        } else {
            getView().hideLoading();
        }
    }

    /**
     * Prefers the stored country, otherwise takes the last comma-separated part of the formatted
     * address, so "Paris, Île-de-France, France" gives " France" with its leading space kept. Any
     * failure, or an address with neither, yields an empty string.
     */
    private String getCountryName(String addressId) {
        try {
            Address address = AppDataStore.getAddressById(context, addressId);
            if (address != null) {
                if (!address.country.isEmpty()) {
                    return address.country;
                } else if (address.formattedAddress.contains(",")) {
                    String[] parts = address.formattedAddress.split("\\,");
                    return parts[parts.length - 1];
                }
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Also copies the stored coordinates; a current-location address still at 0,0 starts location
     * detection, while any other address shows the stored forecast without a network request.
     */
    private void loadAddress() {
        address = AppDataStore.getAddressById(context, addressId);
        if (address == null) return;
        adsEnabled = address.isAds;
        if (getView() != null)
            getView().setAddress(address);

        if (!adsEnabled) {
            updateAddressFields(address);
            if (latitude == 0 && longitude == 0 && address.isCurrentAddress) {
                detectCurrentLocation();
            } else {
                loadWeatherEntity();
            }
        }
    }

    private void updateAddressFields(Address address) {
        if (address != null) {
            adsEnabled = address.isAds;
            latitude = address.latitude;
            longitude = address.longitude;
            formattedAddress = address.formattedAddress;
        }
    }

    /**
     * Unregisters from the event bus before the base detach, so the bus stops delivering events to
     * this presenter.
     */
    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void saveCurrentLocationEnabled(boolean enable) {
        AppDataStore.setLockScreen(context, enable);
    }

    /**
     * Clears the progress dialog and both indicators, redraws from cached data so the last stored
     * forecast stays visible, then shows the message as a toast if it is non-empty.
     */
    @Override
    public void onWeatherError(String errorMessage) {
        WeatherUtils.dismissProgressDialog();
        if (getView() != null) {
            getView().hideLoading();
            getView().stopRefreshing();
            loadWeatherEntity();
            if (errorMessage != null && !errorMessage.isEmpty()) {
                UtilsLib.showToast(context, errorMessage);
            }
        }
    }

    /**
     * Requests a wallpaper only when a forecast is loaded and has no wallpaper URL yet; the hour
     * is taken in the forecast's own time zone and the country comes from getCountryName, and the
     * result arrives in onWallpaperReady.
     */
    public void saveWallpaper() {
        if (weatherEntity != null && weatherEntity.wallpaper_url.isEmpty()) {
            int hour = WeatherUtils.getHourOfDay(weatherEntity.currently.time, weatherEntity.timezone, true);
            String condition = weatherEntity.currently.summary;
            String country = getCountryName(addressId);
            wallpaperUpdater.loadWallpaper(context, weatherEntity.address_id, hour, condition, country, weatherEntity.latitude, weatherEntity.longitude);
        }
    }

    /**
     * A missing stored entry sets the field to null but leaves the view showing whatever it had.
     */
    public void loadWeatherEntity() {
        DebugLog.logd("[" + pageIndex + "]: getWeatherEntityInDB");
        weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        if (weatherEntity != null && getView() != null) {
            getView().setWeatherEntity(weatherEntity);
        }
    }

    /**
     * Needs an attached view, since getView() is used without a null check; settings reach the
     * view before the address and forecast do.
     */
    public void initView() {
        settings = AppDataStore.getAppSettings(context);
        getView().setCurrentLocationEnabled(AppPreferences.isCurrentLocationEnabled(context));
        getView().applySettings(settings);
        loadAddress();
    }

    public void refreshWeather() {
        // Cached data younger than 15 minutes is shown instead of requesting new data.
        if (!adsEnabled && getView() != null && !addressId.isEmpty()) {
            // Re-read on every call so coordinates saved since the last call, such as after a
            // location fix, are used.
            Address address = AppDataStore.getAddressById(context, addressId);
            updateAddressFields(address);
            if (latitude == 0 && longitude == 0 && address != null && address.isCurrentAddress) {
                detectCurrentLocation();
                return;
            }
            // Both coordinates must be non-zero for any forecast to be loaded or requested.
            if (address != null && latitude != 0 && longitude != 0) {
                loadWeatherEntity();
                // Data younger than 15 minutes: the next refresh is set for 30 minutes after the
                // last update, so data updated 10 minutes ago gives a delay of 20 minutes.
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.updated < 15 * 60 * 1000) {
                    DebugLog.logd("[" + pageIndex + "]: \nRETURN WHEN request lower 30 minutes");
                    long delay = weatherEntity.updated + 30 * 60 * 1000 - System.currentTimeMillis(); // 30 minutes delay
                    getView().scheduleRefresh(delay);
                    getView().hideLoading();
                    return;
                } else {
                    DebugLog.logd("[" + pageIndex + "]: refreshWeatherData\n" + formattedAddress);
                    // Stale or missing data: the refresh indicator starts, a full 30-minute
                    // follow-up is scheduled and the fetch runs with the application context;
                    // completion comes back through the success or error callbacks.
                    getView().startRefreshing();
                    getView().scheduleRefresh(30 * 60 * 1000);
                    repository.loadWeather(context.getApplicationContext(), addressId, latitude, longitude, false);
                }
            }
        }
    }

    @Override
    public void onWallpaperReady(String url) {
        // Widgets are updated before the new background is shown.
        if (getView() != null) {
            WeatherUtils.updateWidgets(getView().getContext());
            getView().setBackground(url);
        }
    }

    /**
     * Same reset as onWeatherError, without a toast.
     */
    @Override
    public void onError(String errorMessage) {
        WeatherUtils.dismissProgressDialog();
        if (getView() != null) {
            getView().hideLoading();
            getView().stopRefreshing();
            loadWeatherEntity();
        }
    }

    /**
     * Delivered on the main thread. A weather change is applied only when the event's id equals
     * this page's id, and the re-read entity is passed to the view even if it is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent event) {
        if (getView() != null) {
            if (event.type == AddressEventType.WEATHER_DATA_CHANGED) {
                DebugLog.logd("weatherEntityChangeListener");
                if (event.addressId != null && event.addressId.equals(addressId)) {
                    weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
                    getView().setWeatherEntity(weatherEntity);
                }
            } else if (event.type == AddressEventType.CURRENT_LOCATION_ENABLE) {
                getView().setCurrentLocationEnabled(AppPreferences.isCurrentLocationEnabled(context));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        // The two checks are independent; a live-wallpaper event starts a wallpaper request only
        // when the settings held here already have live wallpaper on.
        if (getView() != null) {
            if (event.type == SettingsEventType.DATA_CHANGED) {
                settings = AppDataStore.getAppSettings(context);
                getView().applySettings(settings);
            }
            if (event.type == SettingsEventType.LIVE_WALLPAPER_ENABLE) {
                if (settings.isLiveWallpaper) {
                    saveWallpaper();
                }
            }
        }
    }

    /**
     * loadAddress shows the newly stored data; if still no forecast is cached, refreshWeather runs
     * to fetch one.
     */
    @Override
    public void onSuccess(String result) {
        WeatherUtils.dismissProgressDialog();
        if (getView() != null) {
            getView().hideLoading();
            getView().stopRefreshing();
            loadAddress();
            if (weatherEntity == null) {
                refreshWeather();
            }
        }
    }

    @Override
    public void onWeatherSuccess(String addressId) {
        // The address id is passed on as the result string, which onSuccess does not use.
        onSuccess(addressId);
    }

    /**
     * Read by loadAddress, refreshWeather and the event handlers, so it must be set before
     * initView.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * Besides the usual indicator reset and cached-data redraw, widgets are refreshed using the
     * error message.
     */
    public void onAddressError(String message) {
        WeatherUtils.dismissProgressDialog();
        if (getView() != null) {
            getView().hideLoading();
            getView().stopRefreshing();
            loadWeatherEntity();
            WidgetStateCache.refreshWidgetsUsing(getView().getContext(), message);
        }
    }

    public void setPosition(int position) {
        this.pageIndex = position;
    }
}
