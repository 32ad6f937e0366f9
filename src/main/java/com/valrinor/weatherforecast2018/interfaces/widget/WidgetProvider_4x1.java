/*
 * Renders a one-row 4x1 weather widget on top of BaseWidgetProvider, which supplies navigator,
 * timeFormat, tempUnit, widgetCount and the helpers used here. updateAppWidget builds the complete
 * view for one id. It resolves the address through WidgetStateCache and WidgetAddressController,
 * fills time, date, summary and temperature, wires the next, previous and refresh broadcasts and
 * the launch activity, and publishes at once. updateWidget is the light path: it only toggles the
 * refresh icon against its animation through a partial update. getLayoutId picks one of four
 * layouts from the inherited height checks, while the empty view always inflates the default
 * layout.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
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

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Widget with size 4x1
 */

public class WidgetProvider_4x1 extends BaseWidgetProvider {

    /**
     * This widget size occupies a single row.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    /**
     * Only the two refresh views are set here. partiallyUpdateAppWidget merges them into the views
     * already shown, so the text and images from the last full update stay in place.
     */
    @Override
    public void updateWidget(Context context, int widgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        boolean isLoading = WidgetStateCache.isLoading(widgetId);
        if (isLoading) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, widgetView);
    }

    /**
     * Builds and publishes the complete widget for one id. The views are filled in two passes:
     * first with device-clock values, then, if a WeatherEntity is cached, with values for the
     * forecast's location.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // navigator, timeFormat, tempUnit and widgetCount are inherited and are not set in
        // this class.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }
        // Get index of the address shown by this widget
        int order = WidgetStateCache.getAddressPosition(context, widgetId);
        // A null result selects the empty layout below.
        Address address = navigator.resolveAddress(context, order, widgetId);
        // Construct remote views
        RemoteViews widgetViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // Create empty views
            widgetViews = createEmptyViews(context, widgetId);
        } else {
            String addressId = address.id;
            WeatherEntity weatherEntity = navigator.loadWeatherEntity(context, address);

            // In 12-hour mode the clock and the AM/PM marker go to separate views, for example
            // "03:45" and "PM". In 24-hour mode the marker view is left empty.
            String defaultTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            String defaultType = "";
            if (timeFormat.equals("12h")) {
                defaultTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                defaultType = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
            }

            String dayOfWeek = formatDateLabel(context, TimeZone.getDefault().getID());

            // Read weather data from local storage
            widgetViews.setTextViewText(R.id.tv_widget_hour, defaultTime);
            widgetViews.setTextViewText(R.id.tv_widget_hour_type, defaultType);
            widgetViews.setTextViewText(R.id.tv_widget_date, dayOfWeek);
            widgetViews.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
            // The background starts as the no-icon variant and is replaced once weather data is
            // present.
            widgetViews.setImageViewResource(R.id.iv_default_background_widget,
                    BackgroundResolver.getWidgetBackground(""));

            boolean shouldRefresh = false;
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // The offset string holds hours and is converted to milliseconds, but it is
                    // then replaced by the zone's current offset. That zone is the device's
                    // default zone for the current-location address, or the entity's timezone id
                    // otherwise. The current offset is the raw offset plus the DST savings while
                    // daylight time is active. For example, a zone at +1 h in summer gives
                    // 3,600,000 + 3,600,000 = 7,200,000 ms.
                    float timezoneOffset = Float.parseFloat(weatherEntity.offset);
                    offset = (int) (timezoneOffset * 60 * 60 * 1000);
                    if (address.isCurrentAddress) {
                        // Android get offset of the location
                        int curOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            curOffset += (TimeZone.getDefault().getDSTSavings());
                        }
                        offset = offset != curOffset ? curOffset : offset;
                    } else {
                        // TimeZone.getTimeZone returns GMT for an id it does not recognize, so an
                        // unknown zone yields an offset of 0.
                        TimeZone current = TimeZone.getTimeZone(weatherEntity.timezone);
                        int curOffset = current.getRawOffset();
                        if (current.inDaylightTime(Calendar.getInstance().getTime())) {
                            curOffset += current.getDSTSavings();
                        }
                        offset = offset != curOffset ? curOffset : offset;
                    }
                } catch (Exception ex) {
                    // If the offset string does not parse, the zone lookup is skipped and offset
                    // stays 0.
                    DebugLog.loge(ex);
                }

                // The date label is recomputed in the forecast's time zone, replacing the
                // device-zone label set above.
                dayOfWeek = formatDateLabel(context, weatherEntity.timezone);
                defaultTime = TimeFormatter.formatTime(offset, "HH:mm");
                defaultType = "";
                if (timeFormat.equals("12h")) {
                    defaultTime = TimeFormatter.formatTime(offset, "hh:mm");
                    defaultType = TimeFormatter.formatTime(offset, "a");
                }

                widgetViews.setTextViewText(R.id.tv_widget_date, dayOfWeek);
                widgetViews.setTextViewText(R.id.tv_widget_hour, defaultTime);
                widgetViews.setTextViewText(R.id.tv_widget_hour_type, defaultType);
                widgetViews.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
                widgetViews.setTextViewText(R.id.tv_widget_summary,
                        WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
                widgetViews.setImageViewResource(R.id.iv_widget_summary,
                        getWeatherIconRes(weatherEntity.currently.summary, weatherEntity.currently.icon));
                widgetViews.setImageViewResource(R.id.iv_default_background_widget,
                        BackgroundResolver.getWidgetBackground(weatherEntity.currently.icon));
                // Set temperature
                if (tempUnit.equals("C")) {
                    widgetViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.currently.temperature)))));
                    widgetViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    widgetViews.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(weatherEntity.currently.temperature)));
                    widgetViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                widgetViews.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder builder = new StringBuilder();
                builder.append("(");
                builder.append(WeatherUtils.getPrecipName(context, weatherEntity.currently.precipType));
                builder.append(")");
                try {
                    builder.append(" ");
                    float _probability = Float.parseFloat(weatherEntity.currently.precipProbability == 0.0
                            ? "0"
                            : String.valueOf(weatherEntity.currently.precipProbability)
                    );
                    builder.append((int) (_probability * 100));
                } catch (NumberFormatException nfe) {
                    builder.append(" 0");
                }
                builder.append("%");

                // A refresh is requested only when the data is 30 minutes old or more and a
                // network is connected. Without a connection, the cached values stay and no
                // request is made.
                if (System.currentTimeMillis() - weatherEntity.updated >=
                        30 * DateUtils.MINUTE_IN_MILLIS) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                    }
                }
            } else {
                // Request weather data
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    shouldRefresh = true;
                }
                widgetViews.setTextViewText(R.id.tv_widget_address_name, "--");
                widgetViews.setTextViewText(R.id.tv_widget_summary, "--");
                widgetViews.setImageViewResource(R.id.iv_widget_summary,
                        WeatherUtils.getWeatherIcon("", false));
                widgetViews.setImageViewResource(R.id.iv_default_background_widget,
                        BackgroundResolver.getWidgetBackground(""));
                widgetViews.setTextViewText(R.id.tv_widget_temperature, "--");
                widgetViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Config button click action
            PendingIntent nextPendingIntent = buildActionIntent(context, widgetId,
                    "WIDGET_NEXT");
            PendingIntent backPendingIntent = buildActionIntent(context, widgetId,
                    "WIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = buildActionIntent(context, widgetId,
                    "WIDGET_REFRESH");
            PendingIntent refreshAnimationPendingIntent = buildActionIntent(context,
                    11, "fake");

            // set event for buttons
            widgetViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.iv_previous_widget, backPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                    refreshAnimationPendingIntent);

            // Check size of current address list
            if (widgetCount <= 1) {
                widgetViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            boolean isRefreshing = WidgetStateCache.isLoading(widgetId);
            if (isRefreshing) {
                widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A request started during this same draw forces the loading animation on, even if
            // WidgetStateCache does not yet report this widget as loading.
            if (shouldRefresh) {
                widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Open the app when the widget is clicked
            Intent launchIntent = new Intent(context, FirstMenuSettingActivity.class);
            // Using the widget id as the action keeps the launch intents distinct per widget. The
            // location name travels in the KEY_LOCATION_WIDGET extra.
            launchIntent.setAction(String.valueOf(widgetId));
            launchIntent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // From API 31 this launch intent also needs FLAG_MUTABLE; FLAG_UPDATE_CURRENT gives a
            // matching existing intent this place's extras.
            PendingIntent pendingIntent
                    = PendingIntent.getActivity(context, 0, launchIntent,
                    Build.VERSION.SDK_INT >= 31
                            ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT);
            widgetViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // Publish remote views
        appWidgetManager.updateAppWidget(widgetId, widgetViews);
    }

    /**
     * Builds the placeholder used when no address resolves: "--" texts and a cloudy icon. It
     * inflates view_widget_4x1 directly, not through getLayoutId, and a tap opens
     * FirstMenuSettingActivity with the widget id.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);
        // The date is formatted as "EEE, " followed by the pattern TimeFormatter returns for this
        // context and time.
        remoteViews.setTextViewText(R.id.tv_widget_date,
                UtilsLib.getDateTime(System.currentTimeMillis(),
                        "EEE, " + TimeFormatter.getDatePattern(context, System.currentTimeMillis())));
        remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
        remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
        remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
        remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
        remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
        remoteViews.setImageViewResource(R.id.iv_widget_summary, R.drawable.cloudy);

        // In 12-hour mode, this placeholder puts the AM/PM marker inside the hour text and leaves
        // the marker view empty.
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // App launched by widget click
        Intent launchIntent = new Intent(context, FirstMenuSettingActivity.class);
        launchIntent.setAction(String.valueOf(widgetId));
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent
                = PendingIntent.getActivity(context, 0, launchIntent,
                Build.VERSION.SDK_INT >= 31
                        ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return remoteViews;
    }

    /**
     * The checks run in the order medium, large, compact, so a context that matches more than one
     * gets the first match. When none match, the plain 4x1 layout is used.
     */
    public int getLayoutId(Context context) {
        return fitsMediumHeight(context) ?
                R.layout.view_widget_4x1_note8 :
                fitsLargeHeight(context) ?
                        R.layout.view_widget_4x1_s8 : fitsCompactHeight(context) ?
                        R.layout.view_widget_4x1_hl :
                        R.layout.view_widget_4x1;
    }
}
