/*
 * Renders a two-row home-screen weather widget that adds humidity, UV index, wind, rain
 * probability, sunrise and sunset to the clock, temperature and condition row. updateAppWidget
 * resolves the address for this widget id through WidgetStateCache and the lazily created
 * navigator, and loads that address's cached weather. It fills both rows using an offset that puts
 * times in the location's zone, wires the navigation, refresh and open-app taps, and pushes the
 * full RemoteViews. If no address resolves, it pushes a placeholder. Missing or stale weather
 * triggers refreshWidgetService, and updateWidget later toggles only the refresh icon and its
 * spinner.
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
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.provider.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Uses the base provider's navigator, timeFormat, tempUnit and widgetCount fields and helpers, and
 * reports its own class and a row count of 2 through the overridden hooks.
 */
public class WidgetProvider_5x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Uses the same layout as the full update so the view ids match what is already on screen.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetStateCache.isLoading(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A partial update changes only the two refresh views and leaves the weather values from
        // the last full update untouched.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Becomes true only when this call starts a fetch for missing weather, and then forces the
        // spinner on below.
        boolean isShowLoading = false;
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }
        // The position stored for this widget id picks the saved address; a null result from
        // resolveAddress falls through to the placeholder.
        int position = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address targetAddress = navigator.resolveAddress(context, position, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (targetAddress == null) {
            views = buildPlaceholderViews(context, appWidgetId);
        } else {
            String addressId = targetAddress.id;
            WeatherEntity weatherData = navigator.loadWeatherEntity(context, targetAddress);
            // Device time is written first so the row has a value even without weather; with data
            // it is replaced by the location's time.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The date starts in the device zone and is rewritten in the location's zone once data
            // is known.
            views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, targetAddress.formattedAddress);
            views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));
            if (weatherData != null) {
                // today is the first daily entry. It feeds sunrise, sunset, max and min, and
                // get(0) throws if the daily list is empty.
                DataDay today = weatherData.daily.data.get(0);
                //Today information
                int offset = 0;
                try {
                    offset = (int) (Float.parseFloat(weatherData.offset) * 60F * 60F * 1000F);
                    if (targetAddress.isCurrentAddress) {

                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        // DST savings are added only while the zone is currently in daylight time,
                        // matching today's wall clock.
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset != rawOffset) {
                            offset = rawOffset;
                        }
                    } else {
                        // An unrecognized timezone ID gives GMT from TimeZone.getTimeZone, hence
                        // an offset of 0.
                        TimeZone tz = TimeZone.getTimeZone(weatherData.timezone);
                        int rawOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += tz.getDSTSavings();
                        }
                        if (offset != rawOffset) {
                            offset = rawOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, weatherData.timezone));
                // Humidity is a fraction, so 0.62 × 100 = 62.0, which rounds to 62 and shows as
                // "62%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherData.currently.humidity * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherData.currently.uvIndex));
                views.setTextViewText(R.id.tv_widget_address_name, targetAddress.formattedAddress);
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherData.currently.summary, context));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherData.currently.summary, weatherData.currently.icon));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(weatherData.currently.icon));

                // Sunrise and sunset are epoch seconds, multiplied by 1,000 into milliseconds and
                // formatted with the same offset as the clock, so they read in the location's
                // local time. In 12h mode they include the AM/PM marker inline, while the clock
                // keeps it in a separate view.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(today.sunriseTime * 1_000L, offset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(today.sunsetTime * 1_000L, offset, "hh:mm a"));

                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(offset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(today.sunriseTime * 1_000L, offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(today.sunsetTime * 1_000L, offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Temperatures are treated as Fahrenheit. For Celsius, each value is rounded,
                // converted and rounded again, so 71.6 is converted as 72.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.currently.temperature)))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherData.currently.temperature)));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.daily.data.get(0).temperatureMin))));
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                //--rain probability--
                StringBuilder rainProbability = new StringBuilder();
                String rainType = weatherData.currently.precipType;
                // The precipitation type name is wrapped in parentheses ahead of the percentage.
                rainProbability.append("(").append(WeatherUtils.getPrecipName(context, rainType)).append(")");
                try {
                    // A probability of exactly 0 parses from the literal "0"; otherwise its string
                    // form is parsed, scaled by 100 and truncated to int. For example, 0.5 gives
                    // 50, shown as "(name) 50%". A NumberFormatException falls back to 0.
                    rainProbability.append(" ").append((int) (Float.parseFloat(weatherData.currently.precipProbability == 0 ? "0" : String.valueOf(weatherData.currently.precipProbability)) * 100f));
                } catch (NumberFormatException e) {
                    rainProbability.append(" ").append(0);
                }
                rainProbability.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());

                // Wind speed goes through the base helper formatWindSpeed with the current raw
                // value.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherData.currently.windSpeed));

                // 30 × 60 × 1,000 = 1,800,000 ms. Once updated is thirty minutes or more in the
                // past, a refresh starts if there is a network connection, while the old values
                // remain visible.
                if (System.currentTimeMillis()-weatherData.updated>=(30*60*1_000L)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, targetAddress);
                    }
                }
            } else {
                // weather null
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // With no cached weather, a fetch starts only if this address id is not
                    // already in pendingAddresses, so repeated updates do not queue duplicate
                    // fetches.
                    refreshWidgetService(context, targetAddress);
                    isShowLoading = true;
                }
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                // Second-row fields also get dashes, so every value view has defined text while
                // data is missing.
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIcon("", false));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Navigation and refresh taps carry this widget id. The spinner is bound to a separate
            // intent with id 11 and action "fake" rather than the refresh action.
            PendingIntent pendingNext = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent pendingPre = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent pendingRefresh = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPre);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));

            // The arrows appear only when widgetCount is above 1.
            if (widgetCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // The cache decides visibility first, and isShowLoading then overrides it to the
            // spinner. Reordering these blocks would let the cache hide a fetch this call just
            // started.
            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isShowLoading){
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            //On click widget
            Intent nextClick = new Intent(context, FirstMenuSettingActivity.class);
            // All open-app PendingIntents share request code 0 and are matched by action, not
            // extras. Using the widget id as the action keeps one intent per widget, and
            // FLAG_UPDATE_CURRENT replaces its location extra.
            nextClick.setAction(String.valueOf(appWidgetId));
            nextClick.putExtra("KEY_LOCATION_WIDGET", targetAddress.formattedAddress);
            // CLEAR_TASK together with NEW_TASK clears any existing task of the app before the
            // activity opens.
            nextClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Android 12 (API level S) and later require an explicit mutability flag, so
            // FLAG_MUTABLE is added only there.
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0,
                    nextClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

        }

        // Pushes the complete view set, replacing what the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Placeholder for when no address resolves, built on the same size-dependent layout as the
     * filled view. The weather text shows dashes with a fixed cloudy icon, and the date and clock
     * come from the device.
     */
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The date is the abbreviated weekday followed by TimeFormatter's date pattern for the
        // current time.
        views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + TimeFormatter.getDatePattern(context, System.currentTimeMillis())));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        views.setTextViewText(R.id.tv_widget_temp_unit, "");

        views.setTextViewText(R.id.tv_widget_address_name, "--");
        views.setTextViewText(R.id.tv_widget_temperature, "--");
        views.setTextViewText(R.id.tv_widget_summary, "--");
        views.setImageViewResource(R.id.iv_widget_summary, R.drawable.cloudy_detail);
        // In 12h mode the marker is part of the hour text, and the separate marker view was
        // cleared above.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        //On click widget
        Intent nextClick = new Intent(context, FirstMenuSettingActivity.class);
        nextClick.setAction(String.valueOf(appWidgetId));
        // The tap intent passes the widget id as an extra instead of a location and leaves out
        // CLEAR_TASK.
        nextClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0,
                nextClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    public int getLayoutId(Context context) {
        // The first matching check wins in the order medium, large, compact; if none match, the
        // plain 5x2 layout is used.
        return fitsMediumHeight(context) ? R.layout.view_widget_5x2_note8 : fitsLargeHeight(context) ? R.layout.view_widget_5x2_s8 : fitsCompactHeight(context) ? R.layout.view_widget_5x2_hl : R.layout.view_widget_5x2;
    }
}
