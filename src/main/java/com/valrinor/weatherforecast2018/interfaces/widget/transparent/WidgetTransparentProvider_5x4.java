/*
 * Renders the transparent widget in its four-row form from the address chosen for each widget and
 * the weather cached for it. updateAppWidget resolves the address and fills in current conditions,
 * today's range and a clock in the location's offset. It then wires the refresh button, the hourly
 * and daily list templates and a tap that opens the settings menu, and pushes the full view to
 * AppWidgetManager. Weather older than thirty minutes, or no weather at all, triggers a background
 * refresh when the device is online. updateWidget only swaps the refresh icon for its animation,
 * and getLayoutId picks one of four layouts by height checks.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.transparent;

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
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetAddressController;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.interfaces.widget.provider.BaseWidgetProvider;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The controller is created on first use and kept in the inherited field for later
        // updates.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }
        int lastAddressIndex = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, lastAddressIndex, appWidgetId);
        // The layout depends on the height checks in getLayoutId.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // With no address, the whole view is replaced by the not-found layout and nothing
            // below is wired.
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            String addressId = address.id;
            WeatherEntity weatherEntity = navigator.loadWeatherEntity(context, address);
            views.setTextViewText(R.id.tv_address_name, address.formattedAddress);
            // Starts with the date in the device zone, which is replaced by the location's date
            // once weather is present.
            views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
            boolean onLaunched = false;
            if (weatherEntity != null) {
                int offsetTimeZone = 0;
                try {
                    // The offset arrives as hours in text, so "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms. If parsing fails, the offset stays 0 and the zone checks
                    // below are skipped.
                    offsetTimeZone = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
                    // The actual offset of the device or location time zone wins over the reported one
                    if (address.isCurrentAddress) {
                        // The device's offset at this moment is the raw offset plus the DST saving
                        // while DST is in effect. A one-hour zone in summer gives 3,600,000 +
                        // 3,600,000 = 7,200,000 ms.
                        int deVal = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            deVal += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offsetTimeZone != deVal) {
                            offsetTimeZone = deVal;
                        }
                    } else {
                        // The same sum is made for the location's named zone. Because it is taken
                        // at the current instant, the clock follows DST changes made after the
                        // forecast was fetched.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.timezone);
                        int zoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += timeZone.getDSTSavings();
                        }
                        if (offsetTimeZone != zoneOffset) {
                            offsetTimeZone = zoneOffset;
                        }
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                views.setTextViewText(R.id.tv_widget_day,
                        formatDateLabel(context, weatherEntity.timezone));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
                // Humidity is stored as a fraction, so 0.63 shows as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((weatherEntity.currently.humidity * 100))) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.currently.uvIndex));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherEntity.currently.summary, weatherEntity.currently.icon));
                // The moon phase and today's max and min all come from the first daily entry.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonDrawable(weatherEntity.daily.data.get(0).moonPhase));
                if (tempUnit.equals("C")) {
                    // The Fahrenheit value is rounded, converted, then rounded again: 71.6 becomes
                    // 72, then 22.2, shown as 22.
                    views.setTextViewText(R.id.tv_temp,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.currently.temperature)))));
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_temp,
                            String.valueOf(Math.round(Math.round(weatherEntity.currently.temperature))));
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMin))));
                }
                // The clock is formatted with offsetTimeZone. In 12h mode the AM/PM marker goes to
                // its own view; in 24h mode that view is emptied.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offsetTimeZone, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offsetTimeZone, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offsetTimeZone, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // Builds text such as "(name) 40%" for a probability of 0.4, where the name comes
                // from getPrecipName.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("(");
                stringBuilder.append(WeatherUtils.getPrecipName(context, weatherEntity.currently.precipType));
                stringBuilder.append(")");
                try {
                    stringBuilder.append(" ");
                    float probably = Float.parseFloat(weatherEntity.currently.precipProbability == 0 ? "0" : String.valueOf(weatherEntity.currently.precipProbability));
                    int preProbable = (int) (probably * 100);
                    stringBuilder.append(preProbable);
                } catch (NumberFormatException exception) {
                    // A probability that fails to parse is shown as 0.
                    stringBuilder.append(" 0");
                }
                views.setTextViewText(R.id.tv_rain_probability, stringBuilder.append("%").toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.currently.windSpeed));

                // Thirty minutes is 1,000 × 60 × 30 = 1,800,000 ms, compared against the time of
                // the last update in milliseconds.
                long moment30MIn = 1000 * 60 * 30;
                if (System.currentTimeMillis() - weatherEntity.updated >= moment30MIn) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                    }
                }
                // The lists are attached and told to reload only when weather exists.
                setRemoteAdapters(context, views, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
                WeatherUtils.refreshDailyList(context, appWidgetId);
            } else {
                // A refresh starts only when this address is not already pending and the device is
                // online. onLaunched then forces the loading animation further down.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    onLaunched = true;
                    refreshWidgetService(context, address);
                }
                // Without weather, the date and the clock use the device's own time.
                views.setTextViewText(R.id.tv_widget_day,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            PendingIntent pendingRefresh = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
            PendingIntent pendingHourly = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_HOURLY_NEXT");
            PendingIntent pendingDaily = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
            // Clicks inside the hourly and daily lists use these templates, and each row's fill-in
            // intent is merged into them.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourly);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDaily);
            PendingIntent dummyPending = buildActionIntent(context, 11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, dummyPending);
            // The animation replaces the refresh icon while a load for this widget is under way.
            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Shows the animation for a refresh started in this pass, even if the cache does not
            // yet report loading.
            if (onLaunched) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent openApp = new Intent(context, FirstMenuSettingActivity.class);
            // Using the widget id as the action keeps each widget's intent distinct. All of them
            // use request code 0, and extras do not count when PendingIntents are matched.
            openApp.setAction(String.valueOf(appWidgetId));
            // The location name is passed to the settings menu.
            openApp.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            openApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // On Android 12 (S) and later FLAG_MUTABLE is added. FLAG_UPDATE_CURRENT gives a
            // matching existing intent this place's extras.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openApp, flag);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the view for a widget with no resolvable address: the four-by-two transparent layout
     * with a not-found label, dashes, a clock in device time and a tap that opens the settings
     * menu. No refresh button or list intents are wired here.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day,
                UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent openApp = new Intent(context, FirstMenuSettingActivity.class);
        openApp.setAction(String.valueOf(appWidgetId));
        // Passes the widget id rather than a location name, and unlike the found case it does not
        // clear the task.
        openApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openApp, flag);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Only the visibility actions set below are applied by the partial update. The rest of the
        // widget stays as it was last drawn.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetStateCache.isLoading(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * The checks run in order and the first match wins, so a height that passes several tests gets
     * the earlier layout. The plain layout is the fallback.
     */
    public int getLayoutId(Context context) {
        if (fitsMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        }

        if (fitsLargeHeight(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        }

        if (fitsCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        }

        return R.layout.view_widget_transparent_5x4;
    }
}
