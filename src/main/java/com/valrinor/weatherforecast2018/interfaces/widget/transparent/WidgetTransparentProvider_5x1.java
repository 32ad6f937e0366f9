/*
 * Draws a two-row transparent weather widget through RemoteViews. updateAppWidget maps the
 * widget's stored position to an Address through the navigator and loads that address's cached
 * weather. It then fills in the address, date, local clock, condition, temperatures, humidity, UV
 * label, moon phase, precipitation chance and wind. With no cached weather it shows placeholders
 * and may start a fetch; with no address it swaps in a not-found view. updateWidget is a cheap
 * partial update that only switches between the refresh icon and its loading animation, following
 * the flag held in WidgetStateCache. The inherited navigator, tempUnit and timeFormat fields are
 * shared across these calls.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.transparent;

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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override public int getRowCount() {
        return 1;
    }

    @Override public void updateWidget(Context context, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetStateCache.isLoading(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        int addressPosition = WidgetStateCache.getAddressPosition(context, appWidgetId);
        final Address address = this.navigator.resolveAddress(context, addressPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            final String addressId = address.id;
            boolean fetchData = false;
            WeatherEntity weatherModel = this.navigator.loadWeatherEntity(context, address);
            views.setTextViewText(R.id.tv_address_name, address.formattedAddress);
            views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
            if (weatherModel != null) {
                int offset = 0;

                // Use the zone's current offset, including daylight saving
                try {
                    offset = (int) (Float.parseFloat(weatherModel.offset) * 60.0F * 60.0F * 1000.0F);

                    if (address.isCurrentAddress) {
                        int mTimeZoneDifference = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            mTimeZoneDifference += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset != mTimeZoneDifference) {
                            offset = mTimeZoneDifference;
                        }

                    } else {
                        TimeZone mTimeZone = TimeZone.getTimeZone(weatherModel.timezone);
                        int mTimeZoneDifference = mTimeZone.getRawOffset();
                        if (mTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            mTimeZoneDifference += mTimeZone.getDSTSavings();
                        }
                        if (offset != mTimeZoneDifference){
                            offset = mTimeZoneDifference;
                        }
                    }

                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }

                views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, weatherModel.timezone));

                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherModel.currently.summary, context));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherModel.currently.summary, weatherModel.currently.icon));

                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.currently.temperature)))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherModel.currently.temperature))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherModel.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherModel.daily.data.get(0).temperatureMin))));
                }

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                if (System.currentTimeMillis() - weatherModel.updated >= DateUtils.MINUTE_IN_MILLIS * 30 && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }
            } else {
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    fetchData = true;
                }
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, buildActionIntent(context, appWidgetId, "WIDGET_REFRESH"));
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));

            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (fetchData) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, FirstMenuSettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }

    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x1;
        if (fitsMediumHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_note8;
        } else if (fitsLargeHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_s8;
        } else if (fitsCompactHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_hl;
        }
        return layoutId;
    }
}
