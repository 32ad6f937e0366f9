/*
 * Shared base for the app's home-screen weather widgets: subclasses supply the layout row count,
 * the widget class and the drawing methods, and this class handles broadcasts, size tracking and
 * formatting. On a size change, the new maximum height is stored under a key chosen by the row
 * count, and the fits*Height checks later read that stored height back. Clicks come in as
 * broadcasts built by buildActionIntent and reach onReceive, which moves between addresses, starts
 * a data refresh through WidgetService, or marks the hourly and daily lists for refresh. onUpdate
 * loads the user's unit settings into the shared fields before each subclass draws its widgets.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetAddressController;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentDailyService;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.WidgetHourlyService;
import com.valrinor.weatherforecast2018.services.WidgetService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Abstract widget provider that all widget providers should extend from.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Either "C" or "F"; loadSettings overwrites it from the app settings, and onUpdate calls
     * loadSettings before any widget is drawn.
     */
    protected String tempUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Created on the first custom action that onReceive handles, then reused by later actions on
     * the same provider instance.
     */
    protected WidgetAddressController navigator;
    /**
     * Number of saved user addresses, set at the start of onUpdate.
     */
    protected int widgetCount = 0;

    public abstract Class getWidgetClass();

    /**
     * Row count of the subclass layout; it picks which APPWIDGET_MAX_HEIGHT_* key is written and
     * read, and any value outside 1 to 4 makes every fits check return false.
     */
    public abstract int getRowCount();

    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    public abstract void updateWidget(Context context, int appWidgetId);

    /**
     * Walks the saved address list in order and returns the first entry whose id equals addressId,
     * so duplicate ids resolve to the earliest one.
     */
    protected Address findAddress(Context context, String addressId) {
        try {
            List<Address> addresses = AppDataStore.getUserAddresses(context);

            for (int i = 0; i < addresses.size(); i++) {
                try {
                    Address address = addresses.get(i);

                    // Addresses are matched on their id. An entry that throws is skipped. The
                    // method returns null when nothing matches or the store fails.
                    if (address.id.equals(addressId)) return address;

                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }

    /**
     * The short weekday name is prefixed only when the localized date does not already start with
     * it, so it never appears twice. For example, weekDay "Tue" and a monthDay not starting with
     * "Tue" give "Tue, " followed by monthDay.
     */
    protected String formatDateLabel(Context context, String timeZone) {
        StringBuilder dateLabel = new StringBuilder();
        String weekDay = WeatherUtils.formatNow(timeZone, "EEE");
        String monthDay = WeatherUtils.formatLocalDate(context, System.currentTimeMillis(), timeZone);

        if (!monthDay.startsWith(weekDay)) dateLabel.append(weekDay).append(", ");
        dateLabel.append(monthDay);

        return dateLabel.toString().trim();
    }

    /**
     * The action string is carried both as an extra and in the intent action, with the widget id
     * appended. Because PendingIntent matching ignores extras and the request code is always 0,
     * the id in the action keeps each widget's intents distinct.
     */
    protected PendingIntent buildActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.valrinor.weatherforecast2018WIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any description containing "Humid" replaces the icon-based drawable with the humidity one; a
     * null description would throw.
     */
    protected int getWeatherIconRes(String description, String icon) {
        int iconRes = WeatherUtils.getWeatherIcon(icon, true);

        if (description.contains("Humid"))
            iconRes = R.drawable.humidity;

        return iconRes;
    }

    /**
     * The input speed is treated as mph, because every branch other than Mph converts from it. For
     * example, 12.6 under "Mph" rounds to 13 and becomes "13 " plus the mph label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder formattedSpeed = new StringBuilder();
        // The settings are read again for each comparison. The final else covers any other setting
        // and prints the unconverted value with the miles label.
        if (AppDataStore.getAppSettings(context).windSpeed.equals("Kmh")) {
            formattedSpeed.append(String.valueOf(Math.round(WeatherUtils.milesToKm(windSpeed))))
                    .append(" ").append(context.getString(R.string.lbl_kmh));

        } else if (AppDataStore.getAppSettings(context).windSpeed.equals("Mph")) {
            formattedSpeed.append(String.valueOf(Math.round(windSpeed)))
                    .append(" ").append(context.getString(R.string.lbl_mph));

        } else if (AppDataStore.getAppSettings(context).windSpeed.equals("Knot")) {
            formattedSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKnots(windSpeed))))
                    .append(" ").append(context.getString(R.string.distance_knot));

        } else if (AppDataStore.getAppSettings(context).windSpeed.equals("Fts")) {
            formattedSpeed.append(String.valueOf(Math.round(WeatherUtils.scaleSpeed(windSpeed))))
                    .append(" ").append(context.getString(R.string.distance_fts));

        } else {
            formattedSpeed.append(String.valueOf(Math.round(windSpeed)))
                    .append(" ").append(context.getString(R.string.distance_mi));
        }

        return formattedSpeed.toString().trim();
    }

    /**
     * Whether the max height stored for this widget's row count reaches the
     * lowest layout threshold. Model SM-G950F always passes for one and two rows.
     */
    protected boolean fitsCompactHeight(Context context) {
        // When no height is stored, the default of 1 fails every threshold, so only the SM-G950F
        // model prefix can pass for one or two rows.
        String deviceName = Build.MODEL;
        if (getRowCount() == 1) {
            // For a one-row widget with a stored height of 95, this returns true (95 >= 89), while
            // fitsLargeHeight (100) and fitsMediumHeight (125) both return false.
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        return false;
    }

    /**
     * Same check as {@link #fitsCompactHeight} with the highest thresholds.
     */
    protected boolean fitsMediumHeight(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    /**
     * Same check as {@link #fitsCompactHeight} with the thresholds that
     * {@link #onAppWidgetOptionsChanged} also uses.
     */
    protected boolean fitsLargeHeight(Context context) {
        // These four thresholds match the ones onAppWidgetOptionsChanged uses, so this check
        // agrees with the large-resolution flag it stored for the same row count.
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }

    /**
     * A null address throws when address.id is read; the catch block logs that and the service is
     * not started.
     */
    protected void refreshWidgetService(Context context, Address address) {
        try {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
            serviceIntent.putExtra("address_id", address.id);
            WidgetService.start(context, serviceIntent);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The time format is copied as stored, while the temperature unit is reduced to a single
     * letter.
     */
    protected void loadSettings(Context context) {
        timeFormat = AppDataStore.getAppSettings(context).timeFormat;
        if (WeatherUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
    }

    @SuppressLint("ResourceType")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setRemoteAdapters(Context context, RemoteViews rv, final int appWidgetId) {
        Intent dailyIntent = new Intent(context, WidgetTransparentDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI is set as its data so that intents differing only in the widget id
        // extra do not compare equal; each widget then gets its own list adapter.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        // The empty view is shown while the adapter reports no rows.
        rv.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        // Same setup as the daily list, but bound to the hourly list and its hourly service.
        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        rv.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The maximum width is read here only for the log output below.
        int maxWidth = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Only the row count of this subclass decides which key is written, so widgets sharing a
        // row count share one stored height. The large-resolution flag is set from the same
        // thresholds as fitsLargeHeight.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetStateCache.setLargeResolution(context, true);
            } else {
                WidgetStateCache.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetStateCache.setLargeResolution(context, true);
            } else {
                WidgetStateCache.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetStateCache.setLargeResolution(context, true);
            } else {
                WidgetStateCache.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetStateCache.setLargeResolution(context, true);
            } else {
                WidgetStateCache.setLargeResolution(context, false);
            }
        }

        // All widgets are redrawn so they pick up the new stored height and flag.
        WeatherUtils.updateWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts, such as update and
        // options changed, to the callbacks in this class.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) return;

        Bundle extras = intent.getExtras();
        // Only intents carrying the custom action extra, as set by buildActionIntent, go past the
        // empty check below.
        String action = (extras.containsKey("com.valrinor.weatherforecast2018WIDGET_ACTION")) ? String.valueOf(extras.getString("com.valrinor.weatherforecast2018WIDGET_ACTION", "")) : "";
        // The id is -1 when the extra is missing, and 0 when the key is present with a value that
        // is not an int.
        int appWidgetId = (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : -1;

        if (action.isEmpty()) return;

        DebugLog.loge("[" + appWidgetId + "]: " + action);

        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        if (action.equals("WIDGET_NEXT")) {
            navigator.moveToNextAddress(context, appWidgetId, getWidgetClass());
        }
        if (action.equals("WIDGET_PREVIOUS")) {
            navigator.moveToPreviousAddress(context, appWidgetId, getWidgetClass());
        }
        if (action.equals("WIDGET_REFRESH")) {
            // Without a network, a toast is shown and no refresh is attempted.
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.no_network_connection));
                return;
            }

            String addressId = WidgetStateCache.getAddressId(context, appWidgetId);

            // The address id is removed from the pending set before the refresh is requested.
            if (WidgetStateCache.pendingAddresses.contains(addressId)) {
                WidgetStateCache.pendingAddresses.remove(addressId);
            }

            DebugLog.loge("address_id: " + addressId);
            Address address = findAddress(context, addressId);
            // A refresh happens only when the id resolves to a saved address. The widget state is
            // recorded first, then the service is started, then the widget is redrawn right away.
            if (address != null) {
                if (UtilsLib.isNetworkConnect(context)) {
                    WidgetStateCache.setWidgetState(appWidgetId, addressId);
                    refreshWidgetService(context, address);
                    updateWidget(context, appWidgetId);
                }
            }
        }

        // The widget id, as a string, is added to a WidgetStateCache set before its lists are
        // refreshed. The daily action below does the same with a different set.
        if (action.equals("com.valrinor.weatherforecast2018.WIDGET_HOURLY_NEXT")) {
            WidgetStateCache.addressIds.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidgetLists(context, appWidgetId);
        }

        if (action.equals("com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT")) {
            WidgetStateCache.unusedIds.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidgetLists(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The address list must be non-null here, because unlike findAddress this call has no
        // try/catch.
        widgetCount = AppDataStore.getUserAddresses(context).size();
        loadSettings(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            // Each widget is drawn in its own try/catch, so an exception in one widget does not
            // stop the widgets after it.
            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
