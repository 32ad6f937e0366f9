/*
 * Renders the two-row transparent weather widget. Besides location, date, summary icon,
 * temperatures and clock, it also fills humidity, UV label, moon phase, precipitation type with
 * probability, and wind. updateAppWidget resolves the widget's address through a
 * WidgetAddressController, reads the cached WeatherEntity and either fills the views from it or
 * shows dashes. It calls refreshWidgetService when the cache is 30 minutes old or missing,
 * provided the device is online. updateWidget only toggles the static and animated refresh icons
 * from WidgetStateCache, while buildEmptyViews supplies the view set used when no address
 * resolves.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {

    /**
     * Two rows, matching the taller layout family returned by getLayoutId.
     */
    @Override
    public int getRowCount(){
        return 2;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    /**
     * A partial update that merges only the two icons' visibility into the widget's current views.
     * It leaves every text and image from the last full update in place, and the animated icon
     * shows exactly while WidgetStateCache reports loading.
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
     * Full rebuild for one widget. The address position stored for this widget id selects the
     * address, a null address falls back to buildEmptyViews, and otherwise cached data or
     * placeholders are written, followed by refresh handlers and the tap intent. updateAppWidget
     * then replaces the widget's whole view set.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {


        // Lazily created and reused through the inherited navigator field.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }
        int type = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, type, appWidgetId);
        RemoteViews views =
                new RemoteViews(context.getPackageName(), getLayoutId(context));

        WeatherEntity weatherEntity = null;


        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = address.id;
            // Becomes true only when this call starts a refresh because nothing is cached. It
            // forces the animated icon below even if WidgetStateCache has not yet marked the
            // widget as loading.
            boolean refreshBefore = false;
            weatherEntity = navigator.loadWeatherEntity(context, address);


            views.setTextViewText(R.id.tv_address_name, address.formattedAddress);
            // Device-zone date used as the default. The cached-data branch overwrites it with the
            // forecast's timezone, and the no-data branch with a plain date pattern.
            views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {
                int offset = 0;
                // Current location follows the device zone, other locations the forecast's zone
                try {
                    // The forecast offset is in hours, e.g. "-4" → -4 × 3,600,000 = -14,400,000
                    // ms. When no exception occurs, the zone-based value computed next always ends
                    // up in offset, because the ternary yields temp in both of its cases.
                    offset = (int) (Float.parseFloat(weatherEntity.offset) * 60L * 60L * 1000L);
                    if (address.isCurrentAddress) {
                        int temp = TimeZone.getDefault().getRawOffset();
                        // Daylight saving counts only if the current instant is inside it. For
                        // example, a raw -5 h zone in summer gives -18,000,000 + 3,600,000 =
                        // -14,400,000 ms.
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            temp = temp + TimeZone.getDefault().getDSTSavings();
                        }
                        offset = (offset != temp) ? temp : offset;
                    }else{
                        // An unknown timezone ID yields GMT from TimeZone.getTimeZone, giving an
                        // offset of 0 instead of an error.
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


                views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context,weatherEntity.timezone));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
                // Humidity is stored as a fraction: 0.65 × 100 rounds to 65 and shows "65%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.currently.humidity * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.currently.uvIndex));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherEntity.currently.summary,weatherEntity.currently.icon));
                // The moon phase, like the high and low below, reads the first entry of
                // daily.data, so that list must not be empty.
                views.setImageViewResource(R.id.iv_moon_phases,  WeatherUtils.getMoonDrawable(weatherEntity.daily.data.get(0).moonPhase));

                // Unit "C" rounds the stored temperature, converts it with fahrenheitToCelsius and
                // rounds again, e.g. 50.4 → 50 → 10. Other units show the rounded stored value.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.currently.temperature)))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.currently.temperature))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMin))));
                }

                // "12h" splits the time into "hh:mm" plus a separate AM/PM field. Any other
                // setting uses "HH:mm" and clears that field.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offset, "a"));
                }else{
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds "(<precip name>) <percent>%". A probability of 0.5 gives 0.5 × 100 = 50,
                // so the text is "(name) 50%".
                StringBuilder builder = new StringBuilder();

                builder.append("(");
                builder.append(WeatherUtils.getPrecipName(context, weatherEntity.currently.precipType));
                builder.append(")");

                //Probability
                try {
                    double temp = weatherEntity.currently.precipProbability;
                    builder.append(" ");
                    // The float product is cast to int, which truncates instead of rounding. An
                    // exact 0 takes the "0" literal and gives 0.
                    builder.append((int) (Float.parseFloat((weatherEntity.currently.precipProbability == 0) ?
                    "0" : String.valueOf(temp)) * 100));
                }catch (NumberFormatException ex){
                    builder.append(" 0");
                }

                builder.append("%");

                views.setTextViewText(R.id.tv_rain_probability, builder.toString());

                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.currently.windSpeed));

                // Refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherEntity.updated >= 1800000L) {
                    boolean internetConnection = UtilsLib.isNetworkConnect(context);
                    if (internetConnection) {
                        refreshWidgetService(context, address);
                    }
                }


            } else {
                // A refresh is started only when this address id is not already in
                // pendingAddresses and the device is online. This keeps repeated updates from
                // calling refreshWidgetService again for the same address.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    refreshBefore = true;
                }
                // The same weekday, month and two-digit-day pattern as buildEmptyViews, in the
                // device's time zone.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                views.setTextViewText(R.id.tv_summary, "--");

                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");

                views.setImageViewResource(R.id.iv_summary,  R.drawable.cloudy_detail);

                // Without forecast data the clock uses the device's current time, not a forecast
                // offset.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                }else{
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The static icon posts WIDGET_REFRESH for this widget id. The animated icon is bound
            // to a separate "fake" action with the fixed value 11, so taps while it shows never
            // post WIDGET_REFRESH.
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
            // Overrides the cached loading state when this call has just started a refresh.
            if (refreshBefore) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            // Intent matching ignores extras, and the request code is 0 for every widget. Setting
            // the widget id as the action keeps each widget's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT cannot overwrite another widget's location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = null;
            // Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is added
            // there. Earlier releases use FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }


            views.setOnClickPendingIntent(R.id.rl_widget,pendingIntent);
        }
        // Also pushes the result of buildEmptyViews when the address was null.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * View set shown when no address resolves. It always uses the base 4x2 layout rather than
     * getLayoutId, fills every field with a not-found label, dashes or the device's time, and sets
     * no refresh-icon handlers. Its tap intent carries EXTRA_APPWIDGET_ID and omits
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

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
     * The first matching height check decides the layout, so the order of these conditions matters
     * when more than one holds. The base layout is used when none holds.
     */
    public int getLayoutId(Context context) {
        if (fitsMediumHeight(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        } else if(fitsLargeHeight(context)){
            return R.layout.view_widget_transparent_4x2_s8;
        }
        else if(fitsCompactHeight(context)){
            return R.layout.view_widget_transparent_4x2_hl;
        }
        else{
            return R.layout.view_widget_transparent_4x2;
        }
    }
}
