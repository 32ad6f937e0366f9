/*
 * Holds widget state for the whole process in static fields. The assignment of widget to address
 * is kept as one JSON string in SharedPreference under WIDGET_APP_IDS, shaped like
 * {"12":{"address_id":"x","address_position":1}}, so it survives restarts. Loading states, bitmaps
 * and the id lists live only in memory and are lost with the process. Each read parses the whole
 * JSON string and returns a fallback on any error, while saveWidgetAddress rewrites it one entry
 * at a time.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateCache {
    /**
     * Trạng thái tải của widget
     */
    private static Map<Integer, String> widgetStates = new HashMap<>();
    /**
     * Ánh xạ nền widget đã tải
     */
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Danh sách các ID đang chờ tải dữ liệu thời tiết
     */
    public static List<String> pendingAddresses = new ArrayList<>();

    public static List<String> addressIds = new ArrayList<>();

    public static List<String> unusedIds = new ArrayList<>();

    /**
     * Xoá dữ liệu widget đã lưu và dọn dẹp bộ nhớ đệm
     */
    public static void clearCache(Context context) {
        // After this, every widget reads position -1 and an empty id until resolveAddress saves a
        // new entry. Any error is silently ignored.
        try {
            SharedPreference.setString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            widgetStates.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "" and logs when the stored text is empty, malformed, or lacks this widget's entry.
     */
    public static String getAddressId(Context context, int appWidgetID) {
        try {
            String appIds = SharedPreference.getString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", "");
            if (appIds.isEmpty()) {
                appIds = "{}";
            }
            JSONObject json = new JSONObject(appIds);
            return json.getJSONObject(String.valueOf(appWidgetID)).getString("address_id");
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
            return "";
        }
    }

    /**
     * Returns -1 when there is no entry or parsing fails; resolveAddress clamps this to 0.
     */
    public static int getAddressPosition(Context context, int appWidgetID) {
        try {
            String appIds = SharedPreference.getString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", "");
            if (appIds.isEmpty()) {
                appIds = "{}";
            }
            JSONObject json = new JSONObject(appIds);
            return json.getJSONObject(String.valueOf(appWidgetID)).getInt("address_position");
        } catch (Exception ignored) {
            return -1;
        }
    }

    public static Bitmap getBitmap(String key) {
        if (bitmapCache.containsKey(key)) {
            return bitmapCache.get(key);
        } else {
            return null;
        }
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.valrinor.weatherforecast2018LARGE_RESOLUTION", Boolean.FALSE);
    }

    /**
     * A state counts as loading only when it is non-empty. clearWidgetState stores "" instead of
     * removing the key, which reads as not loading.
     */
    public static boolean isLoading(int appWidgetId) {
        return widgetStates.containsKey(appWidgetId) && !widgetStates.get(appWidgetId).isEmpty();
    }

    /**
     * The cache key joins the widget id and the url, so 12 and "a.png" give "12a.png". When the
     * image arrives it is cached and all widgets are redrawn.
     */
    public static void loadBitmap(Context context, int appWidgetId, String url) {
        if (bitmapCache.containsKey(appWidgetId + url)) {
            return;
        }

        WeatherUtils.loadBitmap(context, url, R.drawable.background1, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bitmapCache.put(appWidgetId + url, resource);
                WeatherUtils.updateWidgets(context);
            }
        });
    }

    /**
     * Redraws all widgets if the address id appears anywhere in the raw stored JSON text. No
     * parsing is done here.
     */
    public static void refreshWidgetsUsing(Context context, String addressId) {
        if (context != null && addressId != null) {
            String ids = SharedPreference.getString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", "");
            if (ids.contains(addressId)) {
                WeatherUtils.updateWidgets(context);
            }
        }
    }

    /**
     * Lưu ID và vị trí của địa chỉ cho một widget cụ thể
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        // Parses the stored object, replaces only this widget's entry, and writes the whole object
        // back, so other widgets' entries are kept. Failures are dropped without logging.
        try {
            String appIds = SharedPreference.getString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", "");
            if (appIds.isEmpty()) {
                appIds = "{}";
            }
            JSONObject json = new JSONObject(appIds);
            JSONObject appWidgetJson = new JSONObject();
            appWidgetJson.put("address_id", addressId);
            appWidgetJson.put("address_position", addressPosition);
            json.put(String.valueOf(appWidgetId), appWidgetJson);
            SharedPreference.setString(context, "com.valrinor.weatherforecast2018.WIDGET_APP_IDS", json.toString());
        } catch (Exception ignored) {
        }
    }

    public static void setLargeResolution(Context context, boolean isLargeResolution) {
        SharedPreference.setBoolean(context, "com.valrinor.weatherforecast2018LARGE_RESOLUTION", isLargeResolution);
    }

    /**
     * Gỡ bỏ trạng thái của một widget đang tải
     */
    public static void clearWidgetState(String currentWidgetId) {
        // Blanks only the first widget whose state equals the given value, even if several widgets
        // hold that same value.
        for (Integer appWidgetId : widgetStates.keySet()) {
            if (widgetStates.get(appWidgetId).equals(currentWidgetId)) {
                widgetStates.put(appWidgetId, "");
                break;
            }
        }
    }

    /**
     * Thiết lập trạng thái của widget đang tải
     */
    public static void setWidgetState(int appWidgetId, String loadingState) {
        // Any non-empty loadingState makes isLoading true for this id.
        widgetStates.put(appWidgetId, loadingState);
    }
}
