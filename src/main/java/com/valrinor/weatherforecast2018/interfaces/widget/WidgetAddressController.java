/*
 * Keeps track of which saved address each home-screen widget shows, and moves that choice forward
 * or backward with wraparound at both ends. Every method reads the current address list fresh from
 * AppDataStore. The chosen id and index are saved through WidgetStateCache.saveWidgetAddress, so
 * resolveAddress and the two move methods all work from the same stored index. After a move,
 * notifyWidgetsUpdated broadcasts an update to every placed instance of the given widget class so
 * each one redraws from the new index.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressController {

    /**
     * Clamps position into the list range and writes the result back. A stored -1 (what
     * getAddressPosition returns when there is no entry) becomes 0, and 5 with three addresses
     * becomes 2. With no addresses it stores an empty id at position 0 and returns null, which
     * callers render as the empty widget.
     */
    public Address resolveAddress(Context context, int position, int appWidgetId) {
        List<Address> addresses = AppDataStore.getUserAddresses(context);
        if (!addresses.isEmpty()) {
            position = Math.max(0, position);
            position = Math.min(position, addresses.size() - 1);
            Address target = addresses.get(position);
            WidgetStateCache.saveWidgetAddress(context, appWidgetId, target.id, position);
            return target;
        }
        WidgetStateCache.saveWidgetAddress(context, appWidgetId, "", 0);
        return null;
    }

    /**
     * address must be non-null, because its id is read directly.
     */
    public WeatherEntity loadWeatherEntity(Context context, Address address) {
        return AppDataStore.getWeatherEntity(context, address.id);
    }

    /**
     * Wraps to index 0 from the last index or beyond, so with three addresses 2 goes to 0. A
     * missing entry reads as -1 and goes to 0. With an empty list nothing is saved, but widgets
     * are still told to redraw.
     */
    public void moveToNextAddress(Context context, int appWidgetId, Class<?> widgetClass) {
        List<Address> addresses = AppDataStore.getUserAddresses(context);
        int position = WidgetStateCache.getAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            if (position >= addresses.size() - 1) {
                WidgetStateCache.saveWidgetAddress(context, appWidgetId, addresses.get(0).id, 0);
            } else {
                position++;
                WidgetStateCache.saveWidgetAddress(context, appWidgetId, addresses.get(position).id, position);
            }
        }
        notifyWidgetsUpdated(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStateCache.getAddressPosition(context, appWidgetId));
    }

    public void moveToPreviousAddress(Context context, int appWidgetId, Class<?> widgetClass) {
        List<Address> addresses = AppDataStore.getUserAddresses(context);
        int position = WidgetStateCache.getAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            // Index 0 or below, or past the end, wraps to the last address. With three addresses,
            // 0 or 7 becomes 2, while 2 becomes 1.
            if (position <= 0 || position > addresses.size() - 1) {
                WidgetStateCache.saveWidgetAddress(context, appWidgetId, addresses.get(addresses.size() - 1).id, addresses.size() - 1);
            } else {
                position--;
                WidgetStateCache.saveWidgetAddress(context, appWidgetId, addresses.get(position).id, position);
            }
        }
        notifyWidgetsUpdated(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStateCache.getAddressPosition(context, appWidgetId));
    }

    /**
     * The explicit APPWIDGET_UPDATE broadcast carries every current id of widgetClass. If none are
     * placed, no broadcast is sent.
     */
    public void notifyWidgetsUpdated(Context context, Class<?> widgetClass) {
        Intent intent = new Intent(context, widgetClass);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            intent.putExtra("appWidgetIds", appWidgetIds);
            context.sendBroadcast(intent);
        }
    }
}
