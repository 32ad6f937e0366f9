/*
 * Keeps the app's saved places, current location, settings, weather snapshots and address-search
 * cache as JSON strings under fixed keys in SharedPreference. Each change reads the whole value,
 * changes it and writes it all back. Weather, address-list, current-address and settings writes
 * post EventBus events (AddressEvent or SettingsEvent) after storing, so other parts can refresh.
 * Weather is kept in one JSON map keyed by address id, and saving the current address copies its
 * name and coordinates into its weather entry. Address search runs on an io thread and merges
 * cached search results with the famous and local city lists, then hands them to a callback on the
 * main thread.
 */
package com.valrinor.weatherforecast2018.preferences;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.FamousCity;
import com.valrinor.weatherforecast2018.core.models.LocalCity;
import com.valrinor.weatherforecast2018.core.models.location.SearchAddress;
import com.valrinor.weatherforecast2018.core.models.location.SearchAddressEntity;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are no fields; all state lives in storage, so each call rereads what the last write left.
 */
public class AppDataStore {

    /**
     * Receives the query that was searched together with its matches; an empty list covers both no
     * match and a failed search.
     */
    public interface AddressSearchCallback {
        void onComponentsResult(String query, List<AddressComponent> components);
    }

    // =========================================================================
    // Public Methods
    // =========================================================================

    public static void searchAddresses(Context context, String search, final AddressSearchCallback callback) {
        // Builds the matches on an io thread and delivers them on the Android main thread; with a
        // null callback the result is dropped.
        searchAddressesObservable(context, search)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddressComponent>>() {
                    @Override
                    public void accept(List<AddressComponent> results) {
                        if (callback != null) {
                            // Passes the original query back with the results so the receiver can
                            // tell which search they answer.
                            callback.onComponentsResult(search, results);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) {
                            // Any error during the search reaches the callback as an empty result
                            // instead of an exception.
                            callback.onComponentsResult(search, new ArrayList<AddressComponent>());
                        }
                    }
                });
    }

    public static void addAddress(Context context, Address address) {
        if (context == null || address == null) {
            return;
        }

        // An address that already has an id keeps it; only an empty id gets a new one.
        if (address.id.isEmpty()) {
            address.id = WeatherUtils.generateId();
        }
        // Both timestamps are reset even for an address that was saved before.
        address.created = System.currentTimeMillis();
        address.updated = System.currentTimeMillis();

        // Reads the whole list, appends at the end and writes it back; the count grows by one, so
        // saveAddresses posts ADDRESS_LIST_CHANGED.
        List<Address> addresses = loadSavedAddresses(context);
        addresses.add(address);

        saveAddresses(context, addresses);
    }

    public static void updateCurrentAddress(Context context, String address, String country, String countryCode, double latitude, double longitude, boolean forced) {
        if (context == null) {
            return;
        }

        // Never null here because context was checked; if no current address is stored yet, this
        // call creates and saves one.
        Address currentAddress = getCurrentAddress(context);
        // A name equal to the stored one means no write and no event, even if the coordinates
        // differ.
        if (address.isEmpty() || currentAddress.formattedAddress.equals(address)) {
            return;
        }

        // Without forced, a current address is overwritten only while both its coordinates are
        // still zero. For example, a stored (0, 0) takes the new place, but a stored (21.0, 105.8)
        // keeps its values unless forced is set.
        if (forced || ((currentAddress.latitude == 0 && currentAddress.longitude == 0))) {
            currentAddress.formattedAddress = address;
            currentAddress.latitude = latitude;
            currentAddress.longitude = longitude;
            currentAddress.updated = System.currentTimeMillis();
            // The country code is always replaced, while an empty country keeps the stored one.
            currentAddress.country_code = countryCode;

            if (!country.isEmpty()) {
                currentAddress.country = country;
            }
            // Saving also copies the new name and coordinates into this address's weather entry
            // and posts CURRENT_LOCATION_DATA_CHANGED.
            saveCurrentAddress(context, currentAddress);
        }
    }

    public static void updateAddress(Context context, Address address) {
        if (context == null || address == null) {
            return;
        }

        List<Address> addresses = loadSavedAddresses(context);

        // Replaces the first saved address with the same id; the count is unchanged, so
        // saveAddresses posts no ADDRESS_LIST_CHANGED.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).id.equals(address.id)) {
                addresses.set(i, address);
                // Saves and returns at the first match; a later entry with the same id stays as it
                // was.
                saveAddresses(context, addresses);

                return;
            }
        }

        // The id is not in the saved list, so it may be the current location, which is stored
        // under its own key; any other unknown id changes nothing.
        if (AppDataStore.getCurrentAddress(context).id.equals(address.id)) {
            // The flag is set so the stored current address stays marked as such, whatever the
            // caller passed.
            address.isCurrentAddress = true;
            AppDataStore.saveCurrentAddress(context, address);
        }
    }

    public static void updateWallpaper(Context context, String addressId, String wallpaperPath) {
        if (context == null || addressId == null) {
            return;
        }

        // Searches getAllAddresses, so the current location (when enabled) and the advertisement
        // page are found too.
        Address address = AppDataStore.getAddressById(context, addressId);
        if (address != null) {
            address.wallpaper_url = wallpaperPath;
            // For the current location this goes through saveCurrentAddress, which also rewrites
            // its weather entry. That is why the entity below is read only after this call: the
            // synced values are kept rather than overwritten.
            AppDataStore.updateAddress(context, address);

        }

        // The weather entry is updated even when no address matched, as long as one exists for
        // this id.
        WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        if (weatherEntity != null) {
            weatherEntity.wallpaper_url = wallpaperPath;
            AppDataStore.saveWeatherData(context, addressId, weatherEntity);
        }
    }

    public static void saveWeatherData(Context context, String addressId, WeatherEntity entity) {
        if (context == null || entity == null) {
            return;
        }

        // Loads the whole weather map, replaces one key and writes the map back. If the stored
        // text cannot be read it loads as empty, so this write keeps only this entry.
        JSONObject rootData = loadWeatherDataJson(context);

        try {
            // Fills in a missing id, address id and display name before the entity is serialized.
            if (entity.id.isEmpty()) {
                entity.id = WeatherUtils.generateId();
            }
            if (entity.address_id.isEmpty()) {
                entity.address_id = addressId;
            }
            if (entity.addressFormatted.isEmpty()) {
                // A place no longer listed, or the hidden current location, keeps the name empty.
                Address address = AppDataStore.getAddressById(context, addressId);
                if (address != null) entity.addressFormatted = address.formattedAddress;
            }
            // The Gson output is parsed back into a JSONObject so it nests as an object rather
            // than as an escaped string.
            rootData.put(addressId, new JSONObject(new Gson().toJson(entity)));

            SharedPreference.setString(context, "WEATHER_DATA", rootData.toString());

            // Posted only when storing succeeded; a JSONException skips it.
            AddressEvent event = new AddressEvent(AddressEventType.WEATHER_DATA_CHANGED);
            event.setAddressId(addressId);
            EventBus.getDefault().post(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveHourlyWeather(Context context, long time, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String rootData = SharedPreference.getString(context, "HOURLY_WEATHER_DATA_BY_TIME", "{}");
            JSONObject jsonData = new JSONObject(rootData);

            // Entries are keyed by time and coordinates through buildCacheKey; getHourlyWeather
            // finds an entry only when given that same key string.
            String key = WeatherUtils.buildCacheKey(time, weatherEntity.latitude, weatherEntity.longitude);
            DebugLog.logd("saveWeatherData: " + key);
            jsonData.put(key, new JSONObject(new Gson().toJson(weatherEntity)));
            SharedPreference.setString(context, "HOURLY_WEATHER_DATA_BY_TIME", jsonData.toString());

        } catch (Exception e) {
            // Any failure, including unreadable stored text, is logged and nothing is saved.
            DebugLog.loge(e);
        }
    }

    public static void saveAddresses(Context context, List<Address> addresses) {
        if (context == null || addresses == null) {
            return;
        }

        // The old list is read before it is overwritten so its size can be compared.
        List<Address> oldSavedAddresses = loadSavedAddresses(context);
        String addressesJson = new Gson().toJson(addresses);
        SharedPreference.setString(context, "ADDRESS_LIST", addressesJson);

        // Only a change in count posts ADDRESS_LIST_CHANGED. Adding or removing does; replacing an
        // entry in place does not, and neither does removing an id that is not there.
        if (oldSavedAddresses.size() != addresses.size()) {
            EventBus.getDefault().post(new AddressEvent(AddressEventType.ADDRESS_LIST_CHANGED));
        }
    }

    /**
     * Keeps three JSON maps, which loadSearchComponents reads back: ADDRESS_SEARCHED from result
     * key to the full result, ADDRESS_NAME_SEARCH from diacritic-free name to result key, and
     * ADDRESS_KEY_SEARCH from diacritic-free query to the keys of its results.
     */
    public static void saveSearchResults(Context context, SearchAddress searchAddress) {
        try {
            // A null results list stores nothing, while an empty one still records the query with
            // an empty key array.
            if (context == null || searchAddress == null || searchAddress.results == null) {
                return;
            }

            String rootData = SharedPreference.getString(context, "ADDRESS_SEARCHED", "{}");
            String mapAddressName = SharedPreference.getString(context, "ADDRESS_NAME_SEARCH", "{}");
            String mapKeySearch = SharedPreference.getString(context, "ADDRESS_KEY_SEARCH", "{}");
            JSONObject jsonData = new JSONObject(rootData);
            JSONObject jsonMapAddressName = new JSONObject(mapAddressName);
            JSONObject jsonMapKeySearch = new JSONObject(mapKeySearch);

            JSONArray queryKeys = new JSONArray();
            for (int i = 0; i < searchAddress.results.size(); i++) {
                String value = new Gson().toJson(searchAddress.results.get(i));
                // The key joins latitude and longitude with "ll"; for example, 21.02 and 105.85
                // give 21.02ll105.85, so the same place found by two searches shares one entry.
                StringBuilder key = new StringBuilder();
                key.append(searchAddress.results.get(i).latitude);
                key.append("ll");
                key.append(searchAddress.results.get(i).longitude);
                jsonData.put(key.toString().trim(), new JSONObject(value));

                // When two results have the same name, the name keeps the key of the later one.
                jsonMapAddressName.put(WeatherUtils.removeDiacritics(searchAddress.results.get(i).address_name), key.toString().trim());

                // The query maps to the keys of all its results.
                queryKeys.put(key.toString().trim());
            }
            // Searching the same query again replaces its whole key array.
            jsonMapKeySearch.put(WeatherUtils.removeDiacritics(searchAddress.key), queryKeys);

            DebugLog.logd("rootData: " + jsonData);
            DebugLog.logd("mapAddressName: " + jsonMapAddressName);
            DebugLog.logd("mapKeySearch: " + jsonMapKeySearch);
            // The three maps are written only after all results are processed, so an exception
            // before this point leaves all three as they were.
            SharedPreference.setString(context, "ADDRESS_SEARCHED", jsonData.toString());
            SharedPreference.setString(context, "ADDRESS_NAME_SEARCH", jsonMapAddressName.toString());
            SharedPreference.setString(context, "ADDRESS_KEY_SEARCH", jsonMapKeySearch.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void saveSettings(Context context, AppSettings settings) {
        if (context == null || settings == null) {
            return;
        }

        String settingData = new Gson().toJson(settings);
        // Posts DATA_CHANGED after every save, including the defaults written by getAppSettings.
        if (settingData != null) {
            SharedPreference.setString(context, "APP_SETTINGS", settingData);
            EventBus.getDefault().post(new SettingsEvent(SettingsEventType.DATA_CHANGED));
        }
    }

    public static void saveCurrentAddress(Context context, Address address) {
        if (context == null || address == null) {
            return;
        }

        String data = new Gson().toJson(address);
        if (data != null) {
            SharedPreference.setString(context, "CURRENT_ADDRESS", data);
            // The weather entry is synced before the event below is posted, so listeners already
            // see it matching the new name and coordinates.
            syncWeatherWithAddress(context, address);
        }

        EventBus.getDefault().post(new AddressEvent(AddressEventType.CURRENT_LOCATION_DATA_CHANGED));
    }

    public static void saveFamousCities(Context context, List<FamousCity> list) {
        if (context == null || list == null) {
            return;
        }

        // Stored without posting an event; the list is read again on the next search.
        SharedPreference.setString(context, "FAMOUS_CITIES_DATA", new Gson().toJson(list));
        DebugLog.logd("cities: " + list.size());
    }

    public static void saveLocalCities(Context context, List<LocalCity> list) {
        if (context == null || list == null) {
            return;
        }

        SharedPreference.setString(context, "LOCAL_CITIES_DATA", new Gson().toJson(list));
    }

    /**
     * Compares exact strings against the saved places and, when enabled, the current location; the
     * advertisement page is left out.
     */
    public static boolean hasFormattedAddress(Context context, String address) {
        List<Address> addresses = getUserAddresses(context);
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).formattedAddress.equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the id has no entry or the stored entry cannot be read as JSON.
     */
    public static WeatherEntity getWeatherEntity(Context context, String id) {
        if (context == null || id == null) {
            return null;
        }

        JSONObject rootData = loadWeatherDataJson(context);

        if (rootData.has(id)) {
            try {
                JSONObject data = rootData.getJSONObject(id);
                return GsonUtils.parseObject(String.valueOf(data), WeatherEntity.class);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Accepts an Address, or any value whose String.valueOf is the id; only the first saved match
     * is removed. The list is written back even when nothing matched.
     */
    public static void removeAddress(Context context, Object object) {
        if (context == null || object == null) {
            return;
        }

        List<Address> addresses = loadSavedAddresses(context);
        String id = "";

        if (object instanceof Address) {
            Address address = (Address) object;
            id = address.id;
        } else {
            id = String.valueOf(object);
        }

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).id.equals(id)) {
                addresses.remove(i);
                break;
            }
        }
        saveAddresses(context, addresses);
    }

    public static void removeAddresses(Context context, List<String> ids) {
        if (context == null || ids == null) {
            return;
        }

        List<Address> addresses = loadSavedAddresses(context);
        int i;
        for (i = 0; i < addresses.size(); i++) {
            if (ids.contains(addresses.get(i).id)) {
                // Stepping i back after a removal makes the next pass check the element that
                // shifted into this slot. For example, with list [a,b,c] and ids [a,b], a is
                // removed at 0 and i goes to -1, then to 0, so b (now at 0) is removed as well,
                // leaving [c].
                addresses.remove(i--);
            }
        }
        saveAddresses(context, addresses);
    }

    public static void setOngoingNotification(Context context, boolean isOngoingNotification) {
        if (context == null) {
            return;
        }

        // Reads the settings, changes one field and writes the whole object back. saveSettings
        // already posts DATA_CHANGED, so listeners get that event and then
        // ONGOING_NOTIFICATION_ENABLE.
        AppSettings settings = getAppSettings(context);
        settings.isOngoingNotification = isOngoingNotification;
        AppDataStore.saveSettings(context, settings);
        // Turned off, the notification goes whether or not its service runs.
        if (!isOngoingNotification) {
            NotificationManagerCompat.from(context).cancel(NotificationHelper.ongoingNotificationId);
        }

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.ONGOING_NOTIFICATION_ENABLE));
    }

    public static void setLockScreen(Context context, boolean isLockScreen) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isLockScreen = isLockScreen;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.LOCK_SCREEN_ENABLE));
    }

    public static void setDailyNotification(Context context, boolean isDailyNotification) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isDailyNotification = isDailyNotification;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.DAILY_NOTIFICATION_ENABLE));
    }

    public static void setDailyTemperature(Context context, boolean isDailyTemperature) {
        if (context == null) {
            return;
        }

        // This setter, setDailyRain and setWeatherNews post only the DATA_CHANGED from
        // saveSettings, with no specific event.
        AppSettings settings = getAppSettings(context);
        settings.isDailyTemperature = isDailyTemperature;
        AppDataStore.saveSettings(context, settings);
    }

    public static void setDailyRain(Context context, boolean isDailyRain) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isDailyRain = isDailyRain;
        AppDataStore.saveSettings(context, settings);
    }

    public static void setLiveWallpaper(Context context, boolean isLiveWallpaper) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isLiveWallpaper = isLiveWallpaper;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.LIVE_WALLPAPER_ENABLE));
    }

    public static void setWeatherNews(Context context, boolean isWeatherNews) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isWeatherNews = isWeatherNews;
        AppDataStore.saveSettings(context, settings);
    }

    public static void setUsingGps(Context context, boolean isUsingGPS) {
        if (context == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.isUsingGPS = isUsingGPS;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.USING_GPS_ENABLE));
    }

    public static void setTemperatureUnit(Context context, String temperatureUnit) {
        if (context == null || temperatureUnit == null) {
            return;
        }

        // The unit string is stored as given, with no check against known units.
        AppSettings settings = getAppSettings(context);
        settings.temperature = temperatureUnit;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.TEMPERATURE_UNIT_CHANGED));
    }

    public static void setWindSpeedUnit(Context context, String windSpeedUnit) {
        if (context == null || windSpeedUnit == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.windSpeed = windSpeedUnit;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.WIND_SPEED_UNIT_CHANGED));
    }

    public static void setTimeFormat(Context context, String timeFormat) {
        if (context == null || timeFormat == null) {
            return;
        }

        AppSettings settings = getAppSettings(context);
        settings.timeFormat = timeFormat;
        AppDataStore.saveSettings(context, settings);

        EventBus.getDefault().post(new SettingsEvent(SettingsEventType.TIME_FORMAT_CHANGED));
    }

    /**
     * Builds the trailing page that stands for adding a location, with priority 3 where the
     * current location has 1.
     */
    private static Address getAdvertisementAddress(Context context) {
        if (context == null) {
            return null;
        }

        String data = SharedPreference.getString(context, "ADVERTISEMENT_PAGE", "");

        // When the stored page is missing or does not parse, a new one is built and persisted, so
        // later calls return the same id.
        Address currentAddress = GsonUtils.parseObject(data, Address.class);
        if (currentAddress == null) {
            currentAddress = new Address();
            currentAddress.id = WeatherUtils.generateId();
            currentAddress.isAds = true;
            currentAddress.created = System.currentTimeMillis();
            currentAddress.updated = System.currentTimeMillis();
            currentAddress.formattedAddress = context.getString(R.string.lbl_add_location);
            currentAddress.priority = 3;

            String currentAddressData = new Gson().toJson(currentAddress);
            if (currentAddressData != null) {
                SharedPreference.setString(context, "ADVERTISEMENT_PAGE", currentAddressData);
            }
        }
        return currentAddress;
    }

    /**
     * The order is fixed: the current location first when CURRENT_LOCATION_ENABLE is set (default
     * true), then the saved places in stored order, then the advertisement page last.
     */
    public static List<Address> getAllAddresses(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        List<Address> addresses = loadSavedAddresses(context);

        if (SharedPreference.getBoolean(context, "CURRENT_LOCATION_ENABLE", true)) {
            addresses.add(0, getCurrentAddress(context));
        }

        addresses.add(getAdvertisementAddress(context));

        // Counts every entry except the trailing advertisement page; for example, the current
        // location plus 2 saved places gives a list of 4 and a count of 3.
        WeatherUtils.addressCount = addresses.size() - 1;
        return addresses;
    }

    public static List<Address> getUserAddresses(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        List<Address> addresses = getAllAddresses(context);
        // Drops the advertisement page, always the last entry. addressCount ends up equal to the
        // size of this list, the same number getAllAddresses set.
        addresses.remove(addresses.size() - 1);
        WeatherUtils.addressCount = addresses.size();

        return addresses;
    }

    public static List<Address> loadSavedAddresses(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        // A missing or unreadable list becomes a new empty list, so callers can always add to it
        // and save it back.
        List<Address> addresses = GsonUtils.parseList(SharedPreference.getString(context, "ADDRESS_LIST", ""), Address.class);
        return addresses == null ? new ArrayList<Address>() : addresses;
    }

    /**
     * Returns null when no id matches; with the current location disabled, its id is not found
     * here.
     */
    public static Address getAddressById(Context context, String addressId) {
        List<Address> addresses = getAllAddresses(context);

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).id.equals(addressId)) {
                return addresses.get(i);
            }
        }
        return null;
    }

    /**
     * On first use this creates a current address with a new id and no coordinates set, saves it
     * (which posts CURRENT_LOCATION_DATA_CHANGED) and returns it; later calls return the stored
     * one.
     */
    public static Address getCurrentAddress(Context context) {
        if (context == null) {
            return null;
        }

        String data = SharedPreference.getString(context, "CURRENT_ADDRESS", "");

        Address currentAddress = GsonUtils.parseObject(data, Address.class);
        if (currentAddress == null) {
            currentAddress = new Address();
            currentAddress.id = WeatherUtils.generateId();
            currentAddress.created = System.currentTimeMillis();
            currentAddress.updated = System.currentTimeMillis();
            currentAddress.isCurrentAddress = true;
            currentAddress.priority = 1;

            saveCurrentAddress(context, currentAddress);
        }
        return currentAddress;
    }

    public static AppSettings getAppSettings(Context context) {
        if (context == null) {
            return new AppSettings();
        }

        String data = SharedPreference.getString(context, "APP_SETTINGS", "");
        // Only an empty stored string produces defaults, and they are saved at once, which posts
        // DATA_CHANGED.
        if (data.isEmpty()) {
            AppSettings settings = new AppSettings();
            saveSettings(context, settings);

            return settings;

        } else {
            return GsonUtils.parseObject(data, AppSettings.class);
        }
    }

    /**
     * A null context or a missing list gives an empty list.
     */
    public static List<FamousCity> getFamousCities(Context context) {
        if (context != null) {
            String data = SharedPreference.getString(context, "FAMOUS_CITIES_DATA", "");
            if (!data.isEmpty()) {
                return GsonUtils.parseList(data, FamousCity.class);
            }
        }
        return new ArrayList<>();
    }

    public static List<LocalCity> getLocalCities(Context context) {
        if (context != null) {
            String data = SharedPreference.getString(context, "LOCAL_CITIES_DATA", "");
            if (!data.isEmpty()) {
                return GsonUtils.parseList(data, LocalCity.class);
            }
        }
        return new ArrayList<>();
    }

    /**
     * A null context or unreadable stored text gives an empty object instead of an error.
     */
    private static JSONObject loadWeatherDataJson(Context context) {
        if (context == null) {
            return new JSONObject();
        }

        String weatherData = SharedPreference.getString(context, "WEATHER_DATA", "{}");

        try {
            return new JSONObject(weatherData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Returns null when the key is absent, the context is null or the cache cannot be read.
     */
    public static WeatherEntity getHourlyWeather(Context context, String key) {
        try {
            if (context != null) {
                String rootData = SharedPreference.getString(context, "HOURLY_WEATHER_DATA_BY_TIME", "{}");
                JSONObject jsonData = new JSONObject(rootData);

                if (jsonData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    return GsonUtils.parseObject(String.valueOf(jsonData.get(key)), WeatherEntity.class);
                }
            }
        } catch (Exception e) {
            // Unreadable cache: treated as missing
        }

        return null;
    }

    /**
     * Fills the list in place. The set gathers result keys from both maps, so a place matched both
     * by its name and by a past query is added once.
     */
    private static void loadSearchComponents(Context context, String search, List<AddressComponent> list) {
        try {
            JSONObject rootData = getSearchedAddressesJson(context);
            Set<String> hashSet = new HashSet<>();

            // Lookup maps from address name and search key to stored result key
            String mapAddressName = SharedPreference.getString(context, "ADDRESS_NAME_SEARCH", "{}");
            String mapKeySearch = SharedPreference.getString(context, "ADDRESS_KEY_SEARCH", "{}");
            JSONObject jsonMapAddressName = new JSONObject(mapAddressName);
            JSONObject jsonMapKeySearch = new JSONObject(mapKeySearch);

            Iterator<String> it = jsonMapAddressName.keys();
            while (it.hasNext()) { //Looping to find location
                String name = it.next();
                // Names are stored without diacritics, so the query is stripped the same way
                // before matching.
                if (matchesSearch(name, WeatherUtils.removeDiacritics(search))) {
                    hashSet.add(jsonMapAddressName.getString(name));
                }
            }

            it = jsonMapKeySearch.keys();
            while (it.hasNext()) {
                String name = it.next();
                // optJSONArray gives null for a value that is not an array, and such entries are
                // skipped.
                JSONArray keys = jsonMapKeySearch.optJSONArray(name);
                if (keys != null && matchesSearch(name, WeatherUtils.removeDiacritics(search))) {
                    for (int i = 0; i < keys.length(); i++) {
                        hashSet.add(keys.getString(i));
                    }
                }
            }

            DebugLog.loge("hashSet: " + hashSet);
            // A key with no entry in ADDRESS_SEARCHED throws, and only that item is skipped; the
            // rest still load.
            for (String item : hashSet) {
                try {
                    SearchAddressEntity entity = GsonUtils.parseObject(String.valueOf(rootData.getJSONObject(item)), SearchAddressEntity.class);
                    AddressComponent component = new AddressComponent();
                    component.formatted_address = entity.address_name;
                    component.insertLocation(entity.latitude, entity.longitude);
                    component.insertComponents(entity.country_name);
                    list.add(component);
                } catch (JSONException e) {
                    DebugLog.loge(e);
                }
            }
        } catch (Exception e) {
            // Any other failure ends the scan, leaving whatever was already added to the list.
            DebugLog.loge(e);
        }
    }

    /**
     * A null context or unreadable text gives an empty object.
     */
    public static JSONObject getSearchedAddressesJson(Context context) {
        JSONObject rootData;
        try {
            String settingData = context != null
                    ? SharedPreference.getString(context, "ADDRESS_SEARCHED", "{}")
                    : "{}";
            rootData = new JSONObject(settingData);
            return rootData;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Matches the query at the start of any space-separated word, because both sides get a leading
     * space: "ha" matches "ho ha noi" and "hanoi" but not "chad". Only the query is trimmed, and
     * an empty query becomes " ", which matches every name.
     */
    private static boolean matchesSearch(String addressNames, String search) {
        addressNames = " " + addressNames.toLowerCase();
        search = " " + search.toLowerCase().trim();
        return addressNames.contains(search);
    }

    /**
     * Runs all three lookups synchronously when subscribed, in this order: cached search results,
     * famous cities, then local cities. A place found in more than one source is appended each
     * time.
     */
    private static Observable<List<AddressComponent>> searchAddressesObservable(final Context context, final String search) {
        return Observable.create(new ObservableOnSubscribe<List<AddressComponent>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AddressComponent>> emitter) {
                List<AddressComponent> allAddresses = new ArrayList<>();
                loadSearchComponents(context, search, allAddresses);

                //Search Special City
                List<FamousCity> famousCities = getFamousCities(context);

                //Search local City
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    if (matchesSearch(famousCities.get(i).search_name, WeatherUtils.removeDiacritics(search))) {
                        AddressComponent component = new AddressComponent();
                        component.formatted_address = famousCities.get(i).address_name;
                        component.insertComponents(famousCities.get(i).country_name);
                        component.insertLocation(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        allAddresses.add(component);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (matchesSearch(localCities.get(i).search_name, WeatherUtils.removeDiacritics(search))) {
                        AddressComponent component = new AddressComponent();
                        component.formatted_address = localCities.get(i).address_name;
                        component.insertComponents(localCities.get(i).country_name);
                        component.insertLocation(localCities.get(i).latitude, localCities.get(i).longitude);
                        allAddresses.add(component);
                    }
                }

                // Emits a single list and completes, so searchAddresses gets one callback on
                // success.
                emitter.onNext(allAddresses);
                emitter.onComplete();

            }
        });
    }

    /**
     * Copies the address's name into its weather entry and, when both coordinates are non-zero,
     * its coordinates as well; an address with no weather entry is left alone.
     */
    private static void syncWeatherWithAddress(Context context, Address address) {
        if (context == null || address == null) {
            return;
        }

        WeatherEntity weatherEntity = getWeatherEntity(context, address.id);
        if (weatherEntity != null) {
            weatherEntity.addressFormatted = address.formattedAddress;

            if (address.latitude != 0 && address.longitude != 0) {
                // Positions are compared as text at two decimal places. For example, 21.0285 gives
                // 21.03 and 21.0249 gives 21.02; these differ, so the entry's updated time is
                // reset to 0. Moves that round to the same text keep the time.
                DecimalFormat df = new DecimalFormat("#.00");
                if (!df.format(address.latitude).equals(df.format(weatherEntity.latitude)) || !df.format(address.longitude).equals(df.format(weatherEntity.longitude))) {
                    weatherEntity.updated = 0; //Location moved: reset the update time
                }

                weatherEntity.latitude = address.latitude;
                weatherEntity.longitude = address.longitude;
            }

            // With a non-empty name, saveWeatherData skips its own address lookup; it posts
            // WEATHER_DATA_CHANGED for this id.
            saveWeatherData(context, address.id, weatherEntity);
        }
    }
}
