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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {

    @Override public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    /**
     * Two rows for this 5x2 variant.
     */
    @Override public int getRowCount() {
        return 2;
    }

    /**
     * Partial update touching only the two refresh views. Text and images from the last full
     * updateAppWidget stay as they are, and exactly one of the icon and the animation is visible.
     */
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
        // Created on first use and kept in the field for later updates.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        int addressPosition = WidgetStateCache.getAddressPosition(context, appWidgetId);
        // A null result means no usable address at the stored position, which leads to the
        // not-found view.
        final Address address = this.navigator.resolveAddress(context, addressPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // Replaces the views just built, so none of the found-address wiring below is applied
            // to them.
            views = buildNotFoundViews(context, appWidgetId);
        } else {
            final String addressId = address.id;
            boolean fetchData = false;
            WeatherEntity weatherModel = this.navigator.loadWeatherEntity(context, address);
            views.setTextViewText(R.id.tv_address_name, address.formattedAddress);
            // The date is first set for the device zone. It is overwritten with the weather zone
            // when data exists, and with a plain local date when it does not.
            views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));

            if (weatherModel != null) {
                int offset = 0;

                // Use the zone's current offset, including daylight saving
                try {
                    // The offset text is in hours and becomes milliseconds: "-3.5" gives -3.5 ×
                    // 3,600,000 = -12,600,000. If parsing throws, offset stays 0 and the zone
                    // checks below are skipped.
                    offset = (int) (Float.parseFloat(weatherModel.offset) * 60.0F * 60.0F * 1000.0F);

                    // The zone's offset at this moment replaces the parsed value: the device zone
                    // for the current-location address, the model's zone ID otherwise. Example:
                    // raw +1 h plus 1 h daylight savings in summer gives 7,200,000 ms.
                    if (address.isCurrentAddress) {
                        int mTimeZoneDifference = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            mTimeZoneDifference += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset != mTimeZoneDifference) {
                            offset = mTimeZoneDifference;
                        }

                    } else {
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, which
                        // makes the offset 0.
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
                // Humidity is stored as a fraction, so 0.63 × 100 rounds to 63 and shows as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherModel.currently.humidity * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherModel.currently.uvIndex));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherModel.currently.summary, weatherModel.currently.icon));

                // The moon icon and the high/low below come from the first daily entry, so that
                // list must not be empty.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonDrawable(weatherModel.daily.data.get(0).moonPhase));

                // Model temperatures are taken as Fahrenheit. In Celsius mode each is rounded to
                // whole degrees, converted, then rounded again; otherwise the rounded Fahrenheit
                // value is shown.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.currently.temperature)))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherModel.currently.temperature))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherModel.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherModel.daily.data.get(0).temperatureMin))));
                }

                // 12-hour mode splits the clock into hh:mm plus the AM/PM marker. 24-hour mode
                // clears the marker view so earlier text does not linger.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text such as "(<precip name>) 50%" from the precipitation type and the
                // probability fraction.
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                sb.append(WeatherUtils.getPrecipName(context, weatherModel.currently.precipType));
                sb.append(")");

                try {
                    double temp = weatherModel.currently.precipProbability;
                    sb.append(" ");
                    // A probability of 0.5 goes through its string form to 0.5f × 100 = 50, and
                    // the int cast drops any fraction. Zero is passed as "0". A parse failure
                    // falls back to " 0".
                    sb.append((int) (Float.parseFloat((temp == 0 ? "0" : String.valueOf(temp))) * 100));
                } catch (NumberFormatException e) {
                    sb.append(" ");
                    sb.append(0);
                }
                sb.append("%");

                views.setTextViewText(R.id.tv_rain_probability, sb.toString());

                // Wind speed is formatted by the inherited formatWindSpeed.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherModel.currently.windSpeed));

                // Data at least 30 minutes old (1,800,000 ms) starts a background refresh when the
                // device is online. This render still shows the old values.
                if (System.currentTimeMillis() - weatherModel.updated >= DateUtils.MINUTE_IN_MILLIS * 30 && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }
            } else {
                // A fetch starts only if this address is not already pending and the device is
                // online. fetchData records it so the spinner appears at once.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    fetchData = true;
                }
                // Placeholders cover every text field the found branch fills. The summary icon is
                // reset to a default drawable.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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

            // The refresh icon carries this widget's id. The animation view gets a fixed request
            // code 11 and the action "fake", so it is not tied to any one widget.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, buildActionIntent(context, appWidgetId, "WIDGET_REFRESH"));
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));

            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Runs after the cache check, so a fetch started just now shows the spinner even if
            // the cache has not marked the widget loading yet.
            if (fetchData) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            // The widget id is used as the action so each widget gets its own PendingIntent.
            // Matching ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT widgets
            // would otherwise share one intent and overwrite each other's address extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is added
            // there; older versions get FLAG_UPDATE_CURRENT only.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        // Every branch ends in this full update, which replaces the widget's previous content.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the not-found view on the fixed transparent 4x2 layout, with a localized label, local
     * date and time, and placeholders. Its tap intent passes the widget id as EXTRA_APPWIDGET_ID
     * and leaves out FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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

    /**
     * Checks run in order (medium, large, compact) and the first that passes picks the layout. If
     * none pass, the default 5x2 layout is kept.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x2;
        if (fitsMediumHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_note8;
        } else if (fitsLargeHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_s8;
        } else if (fitsCompactHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_hl;
        }
        return layoutId;
    }
}
