/*
 * Reads and writes the app's stored preferences through static methods, so callers need no
 * instance and no state lives in this class. Simple flags and strings go straight to the
 * SharedPreference helper, with a default per key. The daily notification times share one JSON
 * object with morning and afternoon entries. Every reader and writer of that object first fills it
 * with defaults when it is empty, then parses it, and each writer rewrites the whole object. The
 * location lists are JSON string arrays, and the removal helpers filter both lists; JSON failures
 * are caught and logged rather than thrown.
 */
package com.valrinor.weatherforecast2018.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static accessors over the SharedPreference helper. Scalar settings use plain keys; notification
 * times, the last location and notification location lists are stored as JSON strings under one
 * key each.
 */
public class AppPreferences {
    /**
     * Holds nothing; every member is static.
     */
    public AppPreferences() {
    }

    public static boolean isFirstTimeUseApp(Context context) {
        // Defaults to true, so a device with nothing stored counts as a first use until
        // setFirstTimeUseApp(false) runs.
        return SharedPreference.getBoolean(context, "FIRST_TIME_USE_APP", true);
    }

    public static void setFirstTimeUseApp(Context context, boolean value) {
        SharedPreference.setBoolean(context, "FIRST_TIME_USE_APP", value);
    }

    public static void setFirstSettings(Context context, boolean value) {
        // Only written here; no reader of this key exists in this class.
        SharedPreference.setBoolean(context, "FIRST_SETTINGS", value);
    }

    public static void setScreenHeight(Context context, int height) {
        // Stored under SCREEN_HEIGHT; this class never reads it back.
        SharedPreference.setInt(context, "SCREEN_HEIGHT", height);
    }

    /**
     * Returns null for a null context, unlike getAfternoonNotification. If the stored JSON cannot
     * be read, the DailyNotification comes back as constructed, without the stored hours and
     * minutes.
     */
    public static DailyNotification getMorningNotification(Context context) {
        if (context == null) {
            return null;
        } else {
            // Built before the try, so an object is still returned after any failure.
            DailyNotification notification = new DailyNotification();

            try {
                String settings = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
                // An empty value means nothing has been saved yet. Defaults are written first and
                // then read back, so the parse below always sees a JSON object.
                if (settings.isEmpty()) {
                    setDefaultDailyNotification(context);
                    settings = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
                }

                // getJSONObject and getInt throw when a key is missing, so a partial object lands
                // in the catch, and hours and minutes keep their constructed values.
                JSONObject morning = (new JSONObject(settings)).getJSONObject("morning");
                notification.hours = morning.getInt("hours");
                notification.minutes = morning.getInt("minutes");
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            return notification;
        }
    }

    public static DailyNotification getAfternoonNotification(Context context) {
        // There is no null-context guard here; anything thrown inside the try is logged and the
        // bare object is returned.
        DailyNotification notification = new DailyNotification();

        try {
            // Same fallback as the morning getter: write the defaults, then read them back.
            String settings = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            if (settings.isEmpty()) {
                // Same key and same defaults as the morning getter, so whichever runs first
                // creates both entries.
                setDefaultDailyNotification(context);
                settings = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            }

            // With the defaults this yields hours 18 and minutes 0, that is 18:00.
            JSONObject afternoon = (new JSONObject(settings)).getJSONObject("afternoon");
            notification.hours = afternoon.getInt("hours");
            notification.minutes = afternoon.getInt("minutes");
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return notification;
    }

    /**
     * Overwrites the whole key with
     * {"morning":{"hours":8,"minutes":0},"afternoon":{"hours":18,"minutes":0}}. It is only called
     * when the stored value is empty, so a saved time is never reset.
     */
    private static void setDefaultDailyNotification(Context context) {
        try {
            JSONObject settings = new JSONObject();
            JSONObject morning = new JSONObject();
            JSONObject afternoon = new JSONObject();
            morning.put("hours", 8);
            morning.put("minutes", 0);
            afternoon.put("hours", 18);
            afternoon.put("minutes", 0);
            settings.put("morning", morning);
            settings.put("afternoon", afternoon);
            // If building or writing fails, the key stays empty, so the caller's re-read gets an
            // empty string again and its JSON parse throws into its own catch.
            SharedPreference.setString(context, "DAILY_NOTIFICATION_SETTINGS", settings.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Read, modify, write: the whole object is reloaded so that the morning entry survives. Hours
     * and minutes are stored without any range check.
     */
    public static void setAfternoonNotificationTime(Context context, int hours, int minutes) {
        try {
            // The empty check runs here too, so setting the afternoon first still creates a
            // morning entry of 8:00.
            String settingsJson = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            if (settingsJson.isEmpty()) {
                setDefaultDailyNotification(context);
                settingsJson = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject settings = new JSONObject(settingsJson);
            JSONObject afternoon = settings.getJSONObject("afternoon");
            // put replaces the two numbers in place, so (14, 30) stores hours 14 and minutes 30
            // while any other fields of the entry remain.
            afternoon.put("hours", hours);
            afternoon.put("minutes", minutes);
            settings.put("afternoon", afternoon);
            SharedPreference.setString(context, "DAILY_NOTIFICATION_SETTINGS", settings.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Mirror of setAfternoonNotificationTime. The afternoon entry is kept because the full object
     * is rewritten.
     */
    public static void setMorningNotificationTime(Context context, int hours, int minutes) {
        try {
            String settingsJson = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            if (settingsJson.isEmpty()) {
                setDefaultDailyNotification(context);
                settingsJson = SharedPreference.getString(context, "DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject settings = new JSONObject(settingsJson);
            JSONObject morning = settings.getJSONObject("morning");
            // Example: (7, 45) leaves morning at hours 7, minutes 45 and the afternoon entry as it
            // was; values such as 25 or -1 go in unchanged.
            morning.put("hours", hours);
            morning.put("minutes", minutes);
            settings.put("morning", morning);
            SharedPreference.setString(context, "DAILY_NOTIFICATION_SETTINGS", settings.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    public static String getUnlockType(Context context) {
        // Returns any value saved by setUnlockType as it was stored; with none saved, the answer
        // is "slideRight".
        return SharedPreference.getString(context, "UNLOCK_TYPE", "slideRight");
    }

    public static void setUnlockType(Context context, String unlockType) {
        SharedPreference.setString(context, "UNLOCK_TYPE", unlockType);
    }

    public static String getRadarType(Context context) {
        // Defaults to "TEMPERATURE" when unset; the string is not checked against any set of
        // types.
        return SharedPreference.getString(context, "RADAR_TYPE", "TEMPERATURE");
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreference.setString(context, "RADAR_TYPE", radarType);
    }

    public static void setApiKey(Context context, String apiKey) {
        // Kept as a plain string under API_KEY; getApiKey returns it unchanged.
        SharedPreference.setString(context, "API_KEY", apiKey);
    }

    public static String getApiKey(Context context) {
        return SharedPreference.getString(context, "API_KEY", "");
    }

    /**
     * A null context returns before anything is stored or sent.
     */
    public static void setCurrentLocationEnable(Context context, boolean enabled) {
        if (context == null) {
            return;
        }

        SharedPreference.setBoolean(context, "CURRENT_LOCATION_ENABLE", enabled);
        // Both events go out only after the flag is saved, so receivers read the new value. The
        // list-change event is sent first.
        EventBus.getDefault().post(new AddressEvent(AddressEventType.ADDRESS_LIST_CHANGED));
        EventBus.getDefault().post(new AddressEvent(AddressEventType.CURRENT_LOCATION_ENABLE));
    }

    public static void setCountryCode(Context context, String countryCode) {
        // Write-only here; nothing in this class reads KEY_COUNTRY_CODE.
        SharedPreference.setString(context, "KEY_COUNTRY_CODE", countryCode);
    }

    /**
     * A null context gives true, the same as the stored default, so callers see one answer either
     * way.
     */
    public static boolean isCurrentLocationEnabled(Context context) {
        if (context == null) {
            return true;
        }

        return SharedPreference.getBoolean(context, "CURRENT_LOCATION_ENABLE", true);
    }

    /**
     * Besides lat and lng, the entry records an "updated" time in epoch milliseconds; nothing in
     * this class reads it.
     */
    public static void setCurrentLatLng(Context context, double lat, double lng) {
        try {
            JSONObject location = new JSONObject();
            location.put("updated", System.currentTimeMillis());
            location.put("lat", lat);
            location.put("lng", lng);
            // Each call replaces the previous entry entirely, so only one location is ever kept.
            SharedPreference.setString(context, "CURRENT_LAT_LNG", location.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Returns {lat, lng}, or null when nothing is stored. The "{}" default parses to an object
     * with neither field. Unreadable JSON also gives null.
     */
    public static double[] getCurrentLatLng(Context context) {
        try {
            String locationJson = SharedPreference.getString(context, "CURRENT_LAT_LNG", "{}");
            JSONObject location = new JSONObject(locationJson);
            // Both fields are required; an object with only one of them also returns null.
            if (location.has("lat") && location.has("lng")) {
                // Index 0 is latitude and index 1 longitude, in the order setCurrentLatLng wrote
                // them.
                double[] latLng = new double[]{location.getDouble("lat"), location.getDouble("lng")};
                return latLng;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }

    /**
     * A missing key reads as "[]" and gives an empty list. If an element fails to read, the
     * entries collected up to that point are returned.
     */
    public static ArrayList<String> getMorningNotificationLocations(Context context) {
        ArrayList<String> locations = new ArrayList<>();
        try {
            String jsonData = SharedPreference.getString(context, "MORNING_NOTIFICATION_LOCATIONS", "[]");
            // Each call parses a new array, so the returned list belongs to the caller, and edits
            // to it are not stored until a setter runs.
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                locations.add(jsonArray.getString(i));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return locations;
    }

    /**
     * Stores entries in list order and keeps duplicates. A null list throws inside the try, so
     * nothing is written.
     */
    public static void setMorningNotificationLocations(Context context, ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }
            // The whole key is replaced, so an empty list stores "[]" and clears all morning
            // locations.
            SharedPreference.setString(context, "MORNING_NOTIFICATION_LOCATIONS", jsonArray.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static ArrayList<String> getAfternoonNotificationLocations(Context context) {
        ArrayList<String> locations = new ArrayList<>();
        try {
            // This key ends with a space. Every reader, writer and remover of afternoon locations
            // uses that exact string, and changing it in one place alone would split the data.
            String jsonData = SharedPreference.getString(context, "AFTERNOON_NOTIFICATION_LOCATIONS ", "[]");
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                locations.add(jsonArray.getString(i));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return locations;
    }

    public static void setAfternoonNotificationLocations(Context context, ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Same encoding as the morning writer: list order and duplicates are kept, and a null
            // list leaves the key as it was.
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }
            SharedPreference.setString(context, "AFTERNOON_NOTIFICATION_LOCATIONS ", jsonArray.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Uses PreferenceManager's default preferences directly, not the SharedPreference helper.
     * commit() writes synchronously; its result is ignored.
     */
    public static void saveInt(String key, int value, Context context) {
        // getIntPreference reads the same default preferences, so the two go together for any key.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPreference(String key, Context context, int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defaultValue when the key was never saved through saveInt.
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static boolean isShowLocationConfirmDialog(Context context) {
        // Defaults to true, so the confirmation shows until setShowLocationConfirmDialog(false) is
        // saved.
        return SharedPreference.getBoolean(context, "SHOW_DIALOG_CONFIRM_LOCATION_CORRECT", true);
    }

    public static void setShowLocationConfirmDialog(Context context, boolean show) {
        SharedPreference.setBoolean(context, "SHOW_DIALOG_CONFIRM_LOCATION_CORRECT", show);
    }

    /**
     * Removes the location from both lists. The key strings must match the getters exactly,
     * including the afternoon key's trailing space.
     */
    public static void removeNotificationLocation(Context context, String location) {
        removeLocationFromKey(context, location, "MORNING_NOTIFICATION_LOCATIONS");
        removeLocationFromKey(context, location, "AFTERNOON_NOTIFICATION_LOCATIONS ");
    }

    /**
     * Rebuilds the array without every entry equal to location, so duplicates go too. The result
     * is written back even when nothing matched. Unreadable JSON leaves the stored value
     * untouched.
     */
    private static void removeLocationFromKey(Context context, String location, String key) {
        try {
            // A missing key reads as "[]", so the rewrite stores an empty array even for a list
            // never saved.
            String jsonData = SharedPreference.getString(context, key, "[]");
            JSONArray jsonArray = new JSONArray(jsonData);
            JSONArray updatedArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Example: stored ["x","y","x"] with location "x" becomes ["y"]; removing "z"
                // rewrites ["x","y","x"] unchanged.
                if (!jsonArray.getString(i).equals(location)) {
                    updatedArray.put(jsonArray.getString(i));
                }
            }
            SharedPreference.setString(context, key, updatedArray.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Each list is filtered and written separately, so a failure on one key leaves the other key's
     * result in place.
     */
    public static void removeNotificationLocations(Context context, List<String> locations) {
        removeLocationsFromKey(context, locations, "MORNING_NOTIFICATION_LOCATIONS");
        removeLocationsFromKey(context, locations, "AFTERNOON_NOTIFICATION_LOCATIONS ");
    }

    /**
     * Same as removeLocationFromKey, but filters by list membership. An empty or missing array is
     * rewritten as "[]".
     */
    private static void removeLocationsFromKey(Context context, List<String> locations, String key) {
        try {
            String jsonData = SharedPreference.getString(context, key, "[]");
            JSONArray jsonArray = new JSONArray(jsonData);
            JSONArray updatedArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                // contains compares with equals, so matching is exact and case-sensitive. A null
                // locations list throws here only when the stored array has entries; an empty
                // array is still rewritten as "[]".
                if (!locations.contains(jsonArray.getString(i))) {
                    updatedArray.put(jsonArray.getString(i));
                }
            }
            SharedPreference.setString(context, key, updatedArray.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
