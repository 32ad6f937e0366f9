/*
 * Renders the one-row transparent weather widget. updateAppWidget resolves the widget's saved
 * address through a WidgetAddressController, loads its cached WeatherEntity, and fills a
 * RemoteViews with location, date, summary icon, current, high and low temperature and a local
 * clock, or with dashes when nothing is cached. When the cache is at least half an hour old, or is
 * missing and not already pending, it calls refreshWidgetService while the device is online.
 * updateWidget is a light partial update that only swaps the static refresh icon and its animated
 * counterpart according to WidgetStateCache. getLayoutId picks the layout, and buildEmptyViews
 * covers widgets whose address resolves to null.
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
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetAddressController;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.interfaces.widget.provider.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    /**
     * Reports a single row to the base provider; the 4x2 variant reports two.
     */
    @Override
    public int getRowCount(){
        return 1;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    /**
     * Sends only the visibility of the two refresh icons. partiallyUpdateAppWidget merges these
     * into the views the widget already shows instead of replacing them, so text and images set by
     * updateAppWidget stay. Exactly one icon is visible: the animated one while WidgetStateCache
     * marks this widget as loading, otherwise the static one.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetStateCache.isLoading(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId,views);
    }

    /**
     * Builds and pushes the full view set. A null address switches to buildEmptyViews. Otherwise
     * the cached weather fills the views, or placeholders do, and a refresh is requested when
     * needed. The final updateAppWidget call replaces everything the widget showed before.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {


        // Created on first use and kept in the inherited navigator field for later updates.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }
        int type = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, type, appWidgetId);
        RemoteViews views =
                new RemoteViews(context.getPackageName(), getLayoutId(context));

        WeatherEntity weatherEntity = null;

        // Written before the address check. When the address is null the views object is replaced
        // by buildEmptyViews, so this label appears only in the address branch.
        views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context,TimeZone.getDefault().getID()));

        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = address.id;
            // Set only when this call itself starts a refresh for missing data. It makes the
            // animated icon show at once, without waiting for WidgetStateCache to report loading.
            boolean refreshBefore = false;
            weatherEntity = navigator.loadWeatherEntity(context, address);

            views.setTextViewText(R.id.tv_address_name, address.formattedAddress);

            if (weatherEntity != null) {
                // Milliseconds added to UTC for the clock text. It stays 0 if the forecast's
                // offset string cannot be parsed.
                int offset = 0;
                // Current location follows the device zone, other locations the forecast's zone
                try {
                    // The forecast's offset is in hours, so "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms. Whenever the zone lookup below completes, the ternary yields
                    // temp whether or not the two values differ, so the zone's value is what
                    // remains.
                    offset = (int) (Float.parseFloat(weatherEntity.offset) * 60L * 60L * 1000L);
                    if (address.isCurrentAddress) {
                        int temp = TimeZone.getDefault().getRawOffset();
                        // Daylight saving is added only when the current instant falls inside it.
                        // For example, a raw +1 h zone in summer gives 3,600,000 + 3,600,000 =
                        // 7,200,000 ms.
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            temp = temp + TimeZone.getDefault().getDSTSavings();
                        }
                        offset = (offset != temp) ? temp : offset;
                    }else{
                        // TimeZone.getTimeZone returns GMT for an unknown ID, so an unrecognised
                        // forecast timezone produces a 0 offset rather than an exception.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.timezone);
                        int temp = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            temp = temp + timeZone.getDSTSavings();
                        }
                        offset = (offset != temp) ? temp : offset;
                    }
                }catch (Exception ex){
                    DebugLog.loge(ex);
                }

                // Replaces the device-zone date written earlier with one formatted for the
                // forecast's timezone.
                views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, weatherEntity.timezone));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.currently.summary, context));

                views.setImageViewResource(R.id.iv_summary,  getWeatherIconRes(weatherEntity.currently.summary,weatherEntity.currently.icon));

                // With unit "C" the stored value is rounded, converted by fahrenheitToCelsius,
                // then rounded again, e.g. 71.6 → 72 → about 22.2 → 22. Any other unit shows the
                // rounded stored value.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.currently.temperature)))));
                    // The high and low come from the first entry of daily.data, so this code needs
                    // that list to hold at least one entry.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMin)))));
                } else {

                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.currently.temperature))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMin))));
                }

                // Any value other than "12h" selects the 24-hour pattern with an empty AM/PM
                // field.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offset, "a"));
                }else{
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherEntity.updated >= 1800000L) {
                    // updated is compared as a millisecond timestamp. When offline, nothing is
                    // requested and the old values stay on screen until a later update.
                    boolean internetConnection = UtilsLib.isNetworkConnect(context);
                    if (internetConnection) {
                        refreshWidgetService(context, address);
                    }
                }


            } else {
                // Skips the call when this address id is already listed in pendingAddresses or
                // when there is no network, so repeated updates don't call refreshWidgetService
                // again for the same address.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    refreshBefore = true;
                }

                views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context,TimeZone.getDefault().getID()));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");


                views.setImageViewResource(R.id.iv_summary,  R.drawable.cloudy_detail);

                if (timeFormat.equals("12h")) {
                    // Without forecast data the clock shows the device's current time, not an
                    // offset-adjusted one.
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                }else{
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The static icon sends a WIDGET_REFRESH action built for this widget id. The animated
            // icon gets a separate "fake" action with the fixed value 11, so tapping it while
            // loading never sends WIDGET_REFRESH.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget,
                    buildActionIntent(context, appWidgetId, "WIDGET_REFRESH"));

            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                    buildActionIntent(context, 11, "fake"));

            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }else{
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // A refresh started in this call overrides the cached loading state and forces the
            // animated icon.
            if (refreshBefore) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            // PendingIntents are matched by action, not extras, and every one here uses request
            // code 0. Using the widget id as the action keeps each widget's intent separate. With
            // a shared action, FLAG_UPDATE_CURRENT would let one widget overwrite another's
            // location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = null;
            // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
            // there. Older releases get FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The whole widget area opens FirstMenuSettingActivity with this widget's location.
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Placeholder views for a widget whose address resolved to null: a not-found label, the
     * device's date and time, dashes for weather, and no refresh-icon handlers. Its tap intent
     * carries EXTRA_APPWIDGET_ID instead of a location name and omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views =
                new RemoteViews(context.getPackageName(), getLayoutId(context));

        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        // The pattern gives the full weekday name, the full month name and a two-digit day.
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        views.setTextViewText(R.id.tv_summary, "--");

        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");


        views.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }else{
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, FirstMenuSettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }


    /**
     * The checks run in order and the first that holds wins, so a device passing both
     * fitsMediumHeight and fitsLargeHeight gets the medium-height layout. The plain layout is the
     * fallback when none match.
     */
    public int getLayoutId(Context context) {
        if (fitsMediumHeight(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if(fitsLargeHeight(context)){
            return R.layout.view_widget_transparent_4x1_s8;
        }
        else if(fitsCompactHeight(context)){
            return R.layout.view_widget_transparent_4x1_hl;
        }
        else{
            return R.layout.view_widget_transparent_4x1;
        }
    }
}
