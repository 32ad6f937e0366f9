/*
 * Renders the 5x3 weather widget from cached data for the address assigned to each widget
 * instance. updateAppWidget resolves that address through WidgetAddressController and reads its
 * cached WeatherEntity. It then fills the views with current conditions, today's sunrise, sunset
 * and temperature range, and click intents for navigation, refresh, the hourly and daily lists,
 * and the body. When the cache is missing, or is 30 minutes old or older, it starts
 * refreshWidgetService if a network is connected. updateWidget is a lighter partial update that
 * only swaps the refresh icon and its animation using WidgetStateCache's loading state. navigator,
 * timeFormat, tempUnit and widgetCount are inherited state shared across calls.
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
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.provider.BaseWidgetProvider;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class<?> getWidgetClass() {
        return WidgetProvider_5x3.class;
    }

    /**
     * The height checks run in a fixed order: medium, then large, then compact, then the default
     * layout. If more than one check is true, the first one wins.
     */
    public int getLayoutId(Context context) {
        if (fitsMediumHeight(context)){
            return R.layout.view_widget_5x3_note8;
        }else if (fitsLargeHeight(context)){
            return R.layout.view_widget_5x3_s8;
        } else if (fitsCompactHeight(context)) {
            return R.layout.view_widget_5x3_hl;
        } else {
            return R.layout.view_widget_5x3;
        }
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * A partial update changes only these two visibilities and leaves everything else on the
     * rendered widget as it was. The spinner shows while a non-empty loading state is stored for
     * this id.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetStateCache.isLoading(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Set only when this pass itself starts a fetch for an address that has no cache. It
        // forces the spinner on before WidgetStateCache marks the widget as loading.
        boolean pendingRefresh = false;

        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        // Returns -1 when the widget has no stored entry; resolveAddress then clamps it to 0 and
        // saves that.
        int addressPosition = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, addressPosition, appWidgetId);

        // Built before the null check, and replaced entirely by the empty layout when there is no
        // address.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        } else {
            String addressId = address.id;
            WeatherEntity cachedWeather = navigator.loadWeatherEntity(context, address);

            // Placeholder time from the device clock and device zone. The cached branch overwrites
            // it with the address's local time.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
            views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));

            if (cachedWeather != null) {
                // Index 0 of the daily list is taken as today, so at least one daily entry must
                // exist.
                DataDay data = cachedWeather.daily.data.get(0);
                int offsetByAddress = 0;

                // Độ lệch múi giờ (ms): dùng độ lệch thực tế (kể cả giờ mùa hè) nếu khác dữ liệu đã lưu
                try {
                    // offset is a string of hours; "7" gives 25,200,000 ms and "-3.5" gives
                    // -12,600,000. Both branches below then replace it with the zone's actual
                    // offset, including daylight saving. If parsing throws, offsetByAddress stays
                    // 0.
                    float offset = Float.parseFloat(cachedWeather.offset) * 60 * 60 * 1000;
                    offsetByAddress = (int) offset;

                    // The device's current address uses the device's default zone. For example,
                    // raw +1 h with daylight time active gives 3,600,000 + 3,600,000 = 7,200,000
                    // ms. The inequality check means the result is simply the computed zone
                    // offset.
                    if (address.isCurrentAddress) {
                        TimeZone tz = TimeZone.getDefault();
                        int zoneOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset = zoneOffset + tz.getDSTSavings();
                        }
                        if (offsetByAddress != zoneOffset) {
                            offsetByAddress = zoneOffset;
                        }
                    } else {
                        // TimeZone.getTimeZone returns GMT for an ID it cannot parse, so an
                        // unrecognised cached timezone gives offset 0.
                        TimeZone tz = TimeZone.getTimeZone(cachedWeather.timezone);
                        int zoneOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset = zoneOffset + tz.getDSTSavings();
                        }
                        if (offsetByAddress != zoneOffset) {
                            offsetByAddress = zoneOffset;
                        }
                    }
                } catch (Exception ignored) {
                    DebugLog.loge(ignored);
                }

                views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, cachedWeather.timezone));
                // Humidity is a fraction, so 0.63 becomes "63%".
                views.setTextViewText(R.id.tv_humidity, Math.round(cachedWeather.currently.humidity * 100) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, cachedWeather.currently.uvIndex));
                views.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(cachedWeather.currently.summary, context));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(cachedWeather.currently.summary, cachedWeather.currently.icon));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(cachedWeather.currently.icon));

                String sunriseTime;
                String sunsetTime;
                String currentTime;

                // Sunrise and sunset are in seconds and are multiplied by 1000 into milliseconds.
                // In 12-hour mode the clock is split into the "hh:mm" view and the am/pm marker
                // view; in 24-hour mode the marker is blanked.
                if (timeFormat.equals("12h")) {
                    sunriseTime = TimeFormatter.formatTime(data.sunriseTime * 1000L, offsetByAddress, "hh:mm a");
                    views.setTextViewText(R.id.tv_sunrise, sunriseTime);

                    sunsetTime = TimeFormatter.formatTime(data.sunsetTime * 1000L, offsetByAddress, "hh:mm a");
                    views.setTextViewText(R.id.tv_sunset, sunsetTime);

                    currentTime = TimeFormatter.formatTime(offsetByAddress, "hh:mm");
                    views.setTextViewText(R.id.tv_widget_hour, currentTime);

                    currentTime = TimeFormatter.formatTime(offsetByAddress, "a");
                    views.setTextViewText(R.id.tv_widget_hour_type, currentTime);
                } else {
                    sunriseTime = TimeFormatter.formatTime(data.sunriseTime * 1000L, offsetByAddress, "HH:mm");
                    views.setTextViewText(R.id.tv_sunrise, sunriseTime);

                    sunsetTime = TimeFormatter.formatTime(data.sunsetTime * 1000L, offsetByAddress, "HH:mm");
                    views.setTextViewText(R.id.tv_sunset, sunsetTime);

                    currentTime = TimeFormatter.formatTime(offsetByAddress, "HH:mm");
                    views.setTextViewText(R.id.tv_widget_hour, currentTime);

                    views.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Stored temperatures are treated as Fahrenheit. For Celsius, each value is
                // rounded to whole Fahrenheit before fahrenheitToCelsius and then rounded again,
                // so 71.6 is converted as 72.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cachedWeather.currently.temperature)))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");

                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cachedWeather.daily.data.get(0).temperatureMax)))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cachedWeather.daily.data.get(0).temperatureMin)))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(cachedWeather.currently.temperature)));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(cachedWeather.daily.data.get(0).temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(cachedWeather.daily.data.get(0).temperatureMin))));
                }

                // Clears any bitmap left on the background image view from earlier renders.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder rainInfoCache = new StringBuilder();
                // The text is built as "(precip name) N%". A probability of 0.5 goes through
                // String.valueOf and parseFloat, then ×100 and the int cast, giving 50. A zero
                // probability is passed as the string "0".
                rainInfoCache.append("(").append(WeatherUtils.getPrecipName(context, cachedWeather.currently.precipType)).append(")");

                try {
                    rainInfoCache.append(" ").append((int) (Float.parseFloat(cachedWeather.currently.precipProbability == 0 ? "0" : String.valueOf(cachedWeather.currently.precipProbability)) * 100));

                } catch (NumberFormatException e) {
                    rainInfoCache.append(" ").append(0);
                }

                rainInfoCache.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainInfoCache.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, cachedWeather.currently.windSpeed));

                // updated is compared with currentTimeMillis, so it is treated as epoch
                // milliseconds. Cached values stay on screen while the refresh runs.
                if (System.currentTimeMillis() - cachedWeather.updated >= 30 * 60 * 1000
                        && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }

                // List views are wired only when cached weather exists; the no-cache branch leaves
                // them unset.
                setRemoteAdapters(context, views, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // pendingAddresses stops a second fetch from starting for an address already being
                // loaded. Only a fetch started here sets pendingRefresh.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    pendingRefresh = true;
                }

                // Without cache every field shows "--", including the address name that was set
                // above.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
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

            // Each action goes through buildActionIntent with this widget's id. The two list
            // templates are completed by each list row's fill-in intent, as RemoteViews
            // collections require.
            PendingIntent nextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent previousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent refreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");

            PendingIntent hourlyIntent = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_HOURLY_NEXT");
            PendingIntent dailyIntent = buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

            // The spinner gets its own intent with a fixed code and a different action, so tapping
            // it while loading does not send the refresh action.
            PendingIntent callback = buildActionIntent(context, 11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, callback);

            // The next and previous arrows are hidden when widgetCount is 1 or less.
            if (widgetCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (WidgetStateCache.isLoading(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Applied last, so it overrides the stored loading state for this render.
            if (pendingRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The widget id is used as the action, so intents from different widgets are not equal
            // under Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, they
            // therefore do not overwrite each other's extras. FLAG_MUTABLE is added on Android 12
            // and later, where mutability must be stated.
            Intent intent = new Intent(context, FirstMenuSettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // A full update that replaces the whole widget view, including the empty layout when no
        // address exists.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shown when no address is saved. It displays the device date and time, and a tap opens the
     * settings activity with the widget id as both the action and the "appWidgetId" extra.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        emptyViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + TimeFormatter.getDatePattern(context, System.currentTimeMillis())));
        emptyViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);

        if (timeFormat.equals("12h")) {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent configIntent = new Intent(context, FirstMenuSettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        emptyViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, configIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        return emptyViews;
    }


}
