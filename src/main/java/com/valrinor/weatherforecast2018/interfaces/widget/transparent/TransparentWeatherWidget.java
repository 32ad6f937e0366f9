/*
 * Renders a home-screen weather widget with RemoteViews. updateAppWidget resolves the widget's
 * address through the navigator from its saved position, loads the cached weather for it, fills
 * text, icons, time and click actions, and pushes one full update; with no address it swaps in the
 * error views from buildErrorViews. When weather is missing and not already pending, or is at
 * least thirty minutes old, and a network is available, it calls refreshWidgetService.
 * WidgetStateCache's loading flag decides whether the static refresh icon or its animated twin is
 * visible. updateWidget is the light path that only flips those two icons.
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

public class TransparentWeatherWidget extends BaseWidgetProvider {
    
    public TransparentWeatherWidget() {
    }

    @Override
    public Class getWidgetClass() {
        return TransparentWeatherWidget.class;
    }

    /**
     * Builds views from the same layout as the full update but sets only the two refresh icons;
     * partiallyUpdateAppWidget merges them into the widget's current views, so the weather already
     * shown stays.
     */
    @Override
    public void updateWidget(Context context, int widgetID) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if(WidgetStateCache.isLoading(widgetID)) {
            // it is refreshing
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            // it is finished refresh
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetID, remoteViews);
    }

    /**
     * Full rebuild for one widget. The navigator is created on first use, then the position saved
     * for this widget picks the address; a null address replaces the whole view set with the error
     * views and skips every click and refresh step below.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if(navigator == null) {
            navigator = new WidgetAddressController();
        }

        int state = WidgetStateCache.getAddressPosition(context, appWidgetId);

        Address address = navigator.resolveAddress(context, state, appWidgetId);
        WeatherEntity weatherEntity = null;
        boolean isFetching = false;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if(address == null) {
            remoteViews = buildErrorViews(context, appWidgetId);
        } else {
            // Kept for the pending-fetch check in the no-weather branch.
            String addressId = address.id;
            weatherEntity = navigator.loadWeatherEntity(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.formattedAddress);
            // Set from the device zone first; overwritten below with the location's zone when
            // weather exists, or with the device-clock date when it does not.
            remoteViews.setTextViewText(R.id.tv_widget_day,
                    formatDateLabel(context, TimeZone.getDefault().getID()));

            // Stays 0 if the offset cannot be parsed, because the exception then skips both zone
            // branches as well.
            int offsetMillis = 0;
            if(weatherEntity != null) {

                try {
                    // The entity offset is in hours: "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms.
                    // The branches below replace it whenever the zone's current offset differs, so
                    // the zone offset, with daylight saving added when in effect, is the final
                    // value.
                    offsetMillis = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
                    // The current-location address uses the device zone; other addresses use the
                    // entity's zone id, and an id Java does not recognise resolves to GMT, giving
                    // 0.
                    if (address.isCurrentAddress) {
                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offsetMillis != rawOffset)      offsetMillis = rawOffset;
                    } else {

                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.timezone);
                        int rawOffset = tz.getRawOffset();
                        if(tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += tz.getDSTSavings();
                        }
                        if (offsetMillis != rawOffset)      offsetMillis = rawOffset;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                remoteViews.setTextViewText(R.id.tv_widget_day,
                        formatDateLabel(context, weatherEntity.timezone));

                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
                // Humidity is a fraction: 0.62 × 100 rounds to 62, shown as "62%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.currently.humidity * 100)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.currently.uvIndex));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherEntity.currently.summary, weatherEntity.currently.icon));
                // From here daily.data must hold at least one day; an empty list throws out of
                // this method and no update is pushed.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonDrawable(weatherEntity.daily.data.get(0).moonPhase));

                // Entity temperatures are treated as Fahrenheit and converted only for "C"; each
                // value is rounded before conversion and again after, so 71.6 becomes 72 before it
                // is converted.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.currently.temperature)))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMax)))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.daily.data.get(0).temperatureMin)))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.currently.temperature))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.daily.data.get(0).temperatureMin))));
                }

                // The time comes from offsetMillis so it follows the location's zone; the am/pm
                // marker has its own view, cleared in 24-hour mode.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offsetMillis, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offsetMillis, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offsetMillis, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder rainPercentBuilder = new StringBuilder();
                rainPercentBuilder.append("(").append(WeatherUtils.getPrecipName(context, weatherEntity.currently.precipType)).append(")");

                try {
                    // A probability of 0.5 gives (int)(0.5 × 100) = 50, so the text reads
                    // "(<precip name>) 50%"; a parse failure falls back to 0.
                    rainPercentBuilder.append(" ").append((int) (Float.parseFloat(weatherEntity.currently.precipProbability == 0.0d ? "0" : String.valueOf(weatherEntity.currently.precipProbability)) * 100));
                } catch (NumberFormatException nfe) {
                    rainPercentBuilder.append(" ").append(0);
                }
                rainPercentBuilder.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, rainPercentBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.currently.windSpeed));

                // data older than 30 minutes
                boolean outdatedData = System.currentTimeMillis() - weatherEntity.updated >= 1800000L;
                // Stale data is still shown; a refresh is requested only with a network, so an
                // offline widget keeps the old values.
                if (outdatedData && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }

                setRemoteAdapters(context, remoteViews, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            }
            else {
                // An address already in pendingAddresses has a fetch under way, so no second
                // request is sent; isFetching records that this pass started one.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isFetching = true;
                    refreshWidgetService(context, address);
                }

                // With no weather, the date and time come from the device clock and every value
                // shows "--".
                remoteViews.setTextViewText(R.id.tv_widget_day,
                        UtilsLib.getDateTime(System.currentTimeMillis(),"EEEE, MMMM dd"));

                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

            }

            // Both actions are built for this widget id; the daily list gets a template that each
            // row's fill-in intent completes.
            PendingIntent pendingClickIntent = buildActionIntent(context, appWidgetId,
                    "WIDGET_REFRESH");

            PendingIntent pendingDaysIntent = buildActionIntent(context, appWidgetId,
                    "com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingClickIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, pendingDaysIntent);
            // The animated icon gets its own intent with a different action, so tapping it during
            // a refresh does not send WIDGET_REFRESH.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                    buildActionIntent(context, 11 , "fake"));

            if(WidgetStateCache.isLoading(appWidgetId)) {
                // it is refreshing
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                // it is finished refresh
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A fetch started in this pass shows the animation even when WidgetStateCache does not
            // report loading.
            if(isFetching) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }


            // Tapping the widget body opens FirstMenuSettingActivity with this address. The action
            // is set to the widget id because PendingIntents compare actions, not extras: with
            // request code 0 shared by every widget, equal intents would let FLAG_UPDATE_CURRENT
            // overwrite one widget's extras with another's.
            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_MUTABLE is added from API 31, where a mutability flag must be given.
            PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Checks run in order and the first match wins, so a device passing several height tests gets
     * the earliest layout; the plain 5x3 layout is the fallback.
     */
    public int getLayoutId(Context context) {
        if(fitsMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        } else if(fitsLargeHeight(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        } else if(fitsCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x3_hl;
        }

        return R.layout.view_widget_transparent_5x3;
    }

    /**
     * Builds the location-not-found view on the fixed 4x2 layout, whatever getLayoutId would pick,
     * with placeholders, device-clock date and time, and no refresh or list actions. The tap opens
     * FirstMenuSettingActivity with the widget id as extra and as action, keeping one
     * PendingIntent per widget.
     */
    public RemoteViews buildErrorViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        remoteViews.setTextViewText(R.id.tv_widget_day,
                UtilsLib.getDateTime(System.currentTimeMillis(),"EEEE, MMMM dd"));

        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.cloudy_detail);

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intent = new Intent(context, FirstMenuSettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("appWidgetId", widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendIntent);

        return remoteViews;
    }
}
