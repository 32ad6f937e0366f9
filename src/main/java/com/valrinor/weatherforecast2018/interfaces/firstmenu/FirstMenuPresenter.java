/*
 * Presenter for the first-run settings screen: setters write each user choice straight to
 * AppDataStore, and loaders seed city data and default units. requestLocation hands this presenter
 * to a new LocationLoader, and its onSuccess then picks Fahrenheit and mph defaults from the
 * stored address's country code and loads that country's default cities. fetchCountryCode
 * separately stores a country code fetched over the network. The constructor registers on EventBus
 * and detach unregisters, so a SettingsEvent re-reads settings and pushes them to the view while
 * the presenter is attached.
 */
package com.valrinor.weatherforecast2018.interfaces.firstmenu;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.valrinor.weatherforecast2018.AppConfig;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.FamousCity;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.CountryCodes;
import com.utility.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LocationCallback so that requestLocation can pass itself to LocationLoader and
 * receive the result in onSuccess or onError.
 */
public class FirstMenuPresenter extends BasePresenter<FirstMenuSettingView> implements LocationCallback {

    private Context context;
    /**
     * Last AppSettings read from AppDataStore; it is refreshed by enableGpsIfNeeded, the
     * SettingsEvent handler and reloadSettings.
     */
    private AppSettings settings;

    public FirstMenuPresenter(Context context) {
        this.context = context;
        //EventBus
        EventBus.getDefault().register(this);
    }

    @Override public void detach() {
        //EventBus
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void setDailyNotification(boolean enabled) {
        AppDataStore.setDailyNotification(context,enabled);
    }

    public void setLockScreen(boolean enabled) {
        AppDataStore.setLockScreen(context,enabled);
    }

    public void setOngoingNotification(boolean enabled) {
        AppDataStore.setOngoingNotification(context,enabled);
    }

    public void setTemperatureUnit(String unit) {
        AppDataStore.setTemperatureUnit(context,unit);
    }

    public void setTimeFormat(String timeFormat) {
        AppDataStore.setTimeFormat(context,timeFormat);
    }

    public void setWindUnit(String unit) {
        AppDataStore.setWindSpeedUnit(context,unit);
    }

    /**
     * Works only with an attached view, and only when no famous cities are stored yet (null or
     * empty list). It then reads the bundled "Famous_Cities" file and hands the text to CityCache.
     * Any exception is logged and swallowed, so a failed read leaves the list empty and the next
     * call tries again.
     */
    public void loadFamousCities() {
        try{
            if (getView() != null) {
                List<FamousCity>  cities = AppDataStore.getFamousCities(context);
                if (cities == null || cities.isEmpty()) {
                    String response = WeatherUtils.readCityFile(getView().getContext(), "Famous_Cities" );
                    CityCache.saveFamousCities(getView().getContext(), response);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * A failed location lookup changes nothing here, so the units and default cities keep their
     * current values.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(String response) {
        // The response text is not used; the country comes from the current address already held
        // in AppDataStore. If reading it throws, the catch below ends the method quietly and no
        // units are changed.
        try {
            String countryCode = AppDataStore.getCurrentAddress(context).country_code;

            // Pick default units from the country of the current location
            for (String code : CountryCodes.fahrenheitCountries) {
                if (code.equals(countryCode)) {
                    setTemperatureUnit("F");
                    break;
                }
            }
            // Checked independently of the temperature list, so a country can get mph wind with
            // either temperature unit.
            for (String code : CountryCodes.mphCountries) {
                if (code.equals(countryCode)) {
                    setWindUnit("Mph");
                    break;
                }
            }
            // Default cities are looked up by country name, not by the code used above.
            if (getView() != null) {
                String countryName =  AppDataStore.getCurrentAddress(context).country;
                CityCache.loadDefaultCities(getView().getContext(), countryName);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Writes only when GPS is off, so a second call has no effect; it also refreshes the cached
     * settings field.
     */
    public void enableGpsIfNeeded() {
        settings = AppDataStore.getAppSettings(context);

        if (!settings.isUsingGPS) {
            AppDataStore.setUsingGps(context, true);
        }
    }

    /**
     * Each call creates a new loader, so calls that overlap are not merged.
     */
    public void requestLocation() {
        new LocationLoader(this).fetchLocation(context);
    }

    /**
     * Asynchronous GET at low priority. On success, the raw response body is stored as the country
     * code. On error the failure is only logged and the stored code stays unchanged.
     */
    public void fetchCountryCode(){
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(AppConfig.getCountryCodeUrl(context));
        request.setPriority(Priority.LOW);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                DebugLog.logd("onError :: " + error.getErrorDetail());
            }

            @Override
            public void onResponse(String response) {
                AppPreferences.setCountryCode(context, response);
                DebugLog.logd("onResponse :: " + response.toString());
            }
        });
    }

    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent settingsEvent) {
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null)
            getView().onSettingsLoaded(settings);
    }

    /**
     * Same effect as a SettingsEvent, but triggered by a direct call.
     */
    public void reloadSettings() {
        settings = AppDataStore.getAppSettings(context);
        if (getView() != null)
            getView().onSettingsLoaded(settings);
    }

    /**
     * Writes false to the first-settings flag in AppPreferences.
     */
    public void clearFirstSettings() {
        AppPreferences.setFirstSettings(context, false);
    }
}
