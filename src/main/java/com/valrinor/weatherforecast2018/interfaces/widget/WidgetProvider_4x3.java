/*
 * Renders a three-row home-screen weather widget through RemoteViews. Beyond the current
 * conditions, it binds hourly and daily list views. updateAppWidget resolves the widget's stored
 * address through a lazily created navigator, loads cached weather and fills the header fields. It
 * then attaches the list adapters and refreshes the list data, and wires button, list-item and tap
 * intents. Without an address, createEmptyViews switches to a separate empty layout. A stale or
 * missing cache starts refreshWidgetService while online. updateWidget only swaps the refresh icon
 * and its animation through a partial update, based on the loading flag in WidgetStateCache.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.provider.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x3 extends BaseWidgetProvider {
    @Override
    public int getRowCount() {
        // Reports the widget height to the base provider as three rows.
        return 3;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x3.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Reuses the full-update layout so that the partial update hits views that exist.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Exactly one of the static refresh icon and the animated one is visible.
        if (WidgetStateCache.isLoading(appWidgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // A partial update changes only these visibilities and keeps the rest of the widget.
        widgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is built on first use and kept for later updates.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        // The address position is stored per widget id; a null address leads to the empty layout.
        int addressIndex = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, addressIndex, appWidgetId);

        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        boolean isNeedRefresh = false;
        if (address == null) {
            // The empty views replace this layout with a different one that has its own view ids.
            rv = createEmptyViews(context, appWidgetId);
        } else {
            WeatherEntity weatherCache = navigator.loadWeatherEntity(context, address);
            String addressId = address.id;

            // The device-local time and date serve as fallbacks until cached data overwrites them.
            // In 12h mode the AM/PM marker has its own view.
            rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")){
                rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                rv.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            String dateFormat =  formatDateLabel(context, TimeZone.getDefault().getID());
            rv.setTextViewText(R.id.tv_widget_date, dateFormat);
            rv.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
            // A fixed default background is shown until the cache supplies an icon.
            rv.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (weatherCache != null) {
                // The offset here is only the parsed cached hours converted to milliseconds: "-3"
                // gives -10,800,000. No zone lookup corrects it. If parsing fails, the offset
                // stays 0.
                int offset = 0;
                try {
                    offset = (int) (60 * 60 * 1000 * Float.parseFloat(weatherCache.offset));
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // The date is relabelled for the location's zone, and the hour text is formatted
                // from the parsed offset.
                dateFormat = formatDateLabel(context, weatherCache.timezone);
                rv.setTextViewText(R.id.tv_widget_date, dateFormat);
                rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "HH:mm"));
                rv.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(offset, "a"));
                }
                rv.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
                rv.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherCache.currently.summary, context));
                // The icon depends on both summary and icon code, while the background depends on
                // the icon code only.
                rv.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherCache.currently.summary, weatherCache.currently.icon));

                rv.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(weatherCache.currently.icon));
                // Values are cached in Fahrenheit. For "C" each one is rounded, converted and
                // rounded again, and any other unit shows Fahrenheit. Today's high and low read
                // the first daily entry, which must exist. Unlike the two-row widget, they are
                // always written.
                if (tempUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.daily.data.get(0).temperatureMax))))));
                    rv.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.daily.data.get(0).temperatureMin))))));
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.currently.temperature))))));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    rv.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round((weatherCache.daily.data.get(0).temperatureMax))));
                    rv.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round((weatherCache.daily.data.get(0).temperatureMin))));
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round((weatherCache.currently.temperature))));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap previously set on this image view.
                rv.setImageViewBitmap(R.id.iv_background_widget, null);
                // Produces "(<precip name>) NN%", with the probability fraction scaled by 100 and
                // truncated by the int cast: 0.5 gives "50" and 0.999 gives "99".
                StringBuilder chanceOfRainStr = new StringBuilder();
                chanceOfRainStr.append("(");
                chanceOfRainStr.append(WeatherUtils.getPrecipName(context, weatherCache.currently.precipType));
                chanceOfRainStr.append(")");
                try {
                    chanceOfRainStr.append(" ");
                    chanceOfRainStr.append(((int) (Float.parseFloat(((weatherCache.currently.precipProbability) == 0 ? "0" : String.valueOf(weatherCache.currently.precipProbability))) * 100)));
                } catch (NumberFormatException e) {
                    chanceOfRainStr.append(" 0");
                }
                chanceOfRainStr.append("%");
                rv.setTextViewText(R.id.tv_widget_chance_of_rain, chanceOfRainStr.toString());
                // Humidity is rounded rather than truncated: 0.645 gives "65%".
                rv.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(100 * weatherCache.currently.humidity)) + "%");
                // Refresh when the cached data is at least 30 minutes old
                if (System.currentTimeMillis() - weatherCache.updated >= 1800000L) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                    }
                }
                // Adapters are bound only when cached weather exists, and the list data is
                // refreshed afterwards.
                setRemoteAdapters(context, rv, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // A fetch starts only when none is pending for this address id and the network is
                // up. isNeedRefresh forces the spinner below. The lists are still refreshed while
                // the fields show placeholders.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    isNeedRefresh = true;
                }
                rv.setTextViewText(R.id.tv_widget_address_name, "--");
                rv.setTextViewText(R.id.tv_widget_summary, "--");
                rv.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIcon("", false));
                rv.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));
                rv.setTextViewText(R.id.tv_widget_temperature, "");
                rv.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            // Each action carries the widget id. The hourly and daily actions use fully qualified
            // names.
            PendingIntent pendingNextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent pendingPreviousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent pendingRefreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
            PendingIntent pendingHourItemIntent = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_HOURLY_NEXT");
            PendingIntent pendingDailyItemIntent = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT");

            rv.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
            rv.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            // List rows share these templates as their click base, so a tap on any hourly or daily
            // row sends the matching next action for this widget.
            rv.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourItemIntent);
            rv.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyItemIntent);

            // Taps on the animated icon go to the "fake" action, so no second refresh starts while
            // one is loading.
            PendingIntent fakeIntent = buildActionIntent(context, 11, "fake");
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeIntent);

            //Set visible arrow left and right
            if (widgetCount <= 1) {
                rv.setViewVisibility(R.id.iv_next_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                rv.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            //Set visible refresh icon with animation
            final boolean isRefreshWidget = WidgetStateCache.isLoading(appWidgetId);
            if (isRefreshWidget) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isNeedRefresh) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The widget id is used as the action, so intents for different widgets differ and
            // FLAG_UPDATE_CURRENT with request code 0 does not overwrite another widget's extras.
            // Android S and later need the explicit FLAG_MUTABLE.
            Intent startActivity = new Intent(context, FirstMenuSettingActivity.class);
            startActivity.setAction(String.valueOf(appWidgetId));
            startActivity.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pending = PendingIntent.getActivity(context, 0, startActivity, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pending = PendingIntent.getActivity(context, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            rv.setOnClickPendingIntent(R.id.ll_widget, pending);
        }
        // Pushes the full views, replacing the widget's previous content, including the empty
        // layout.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }


    public int getLayoutId(Context context) {
        // The first matching height check wins, so order matters; the plain layout is the
        // fallback.
        if (fitsMediumHeight(context)) {
            return R.layout.view_widget_4x3_note8;
        } else if (fitsLargeHeight(context)) {
            return R.layout.view_widget_4x3_s8;
        } else if (fitsCompactHeight(context)) {
            return R.layout.view_widget_4x3_hl;
        } else {
            return R.layout.view_widget_4x3;
        }
    }

    /**
     * Uses a dedicated empty layout with its own ids, showing only the date, the time and a fixed
     * background. A tap opens the settings activity with the widget id extra and without
     * CLEAR_TASK.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        //Create empty Weather Widget
        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        rv.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + TimeFormatter.getDatePattern(context, System.currentTimeMillis())));
        rv.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);

        // In 12h mode the AM/PM marker is appended to the same text, since this layout has no
        // separate marker view.
        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            rv.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent startActivityIntent = new Intent(context, FirstMenuSettingActivity.class);
        startActivityIntent.setAction(String.valueOf(appWidgetId));
        startActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rv.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return rv;
    }

}
