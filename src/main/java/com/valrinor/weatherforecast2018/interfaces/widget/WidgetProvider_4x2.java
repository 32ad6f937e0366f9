/*
 * Renders a two-row home-screen weather widget through RemoteViews. updateAppWidget looks up the
 * address stored for the widget id through a lazily created navigator and loads that address's
 * cached weather. It then fills the clock, date, place, conditions, temperatures, rain chance and
 * humidity, and wires the button and tap intents. When no address resolves, createEmptyViews
 * builds placeholder views instead. A stale or missing cache starts refreshWidgetService while the
 * network is up. updateWidget only swaps the refresh button and its animation through a partial
 * update, using the loading flag kept in WidgetStateCache.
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

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Relies on the inherited timeFormat, tempUnit, widgetCount and navigator fields, and on the base
 * class's height checks and intent helpers.
 */
public class WidgetProvider_4x2 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        // Reports the widget height to the base provider as two rows.
        return 2;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Uses the same layout the full update picks, so the partial update targets views that
        // already exist.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // The static refresh icon and its animated twin are kept mutually exclusive: exactly one
        // of them is visible.
        if (WidgetStateCache.isLoading(appWidgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // A partial update applies only these two visibility changes and leaves the rest of the
        // widget's content as it was.
        widgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and kept for later updates.
        if (navigator == null) {
            navigator = new WidgetAddressController();
        }

        // Each widget id stores its own position in the address list; a null result from
        // resolveAddress selects the empty layout below.
        int addressIndex = WidgetStateCache.getAddressPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, addressIndex, appWidgetId);

        boolean isNeedRefresh = false;
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // The empty views always use the plain 4x2 layout, whatever the screen height checks
            // would pick.
            rv = createEmptyViews(context, appWidgetId);
        } else {
            WeatherEntity weatherCache = navigator.loadWeatherEntity(context, address);
            String addressId = address.id;

            // The device-local clock is written first as a fallback and is overwritten below when
            // cached weather exists. In 12h mode the AM/PM marker goes into its own view; in 24h
            // mode that view is cleared.
            rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                rv.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            String dateFormat = formatDateLabel(context, TimeZone.getDefault().getID());
            rv.setTextViewText(R.id.tv_widget_date, dateFormat);
            rv.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
            // An empty icon string gives the default background until the cache supplies a real
            // icon.
            rv.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));

            if (weatherCache != null) {
                // The offset is in milliseconds and is built in two steps. First the cached offset
                // in hours is parsed, so "5.5" gives 5.5 × 3,600,000 = 19,800,000. Then it is
                // replaced by the offset of a zone that is live right now. If parsing throws, the
                // catch skips that replacement and the offset stays 0.
                int newOffset = 0;
                try {
                    newOffset = (int) (Float.parseFloat(weatherCache.offset) * 60 * 60 * 1000);
                    // For the device's current location, the device zone wins: the raw offset plus
                    // the DST savings, but only while DST is in effect now. For example, a +1h
                    // zone in summer time with 1h savings gives 7,200,000.
                    if (address.isCurrentAddress) {
                        int deviceRawOffset = TimeZone.getDefault().getRawOffset();
                        int deviceDSTSavings = 0;
                        boolean isDeviceDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                        if (isDeviceDaylightTime) {
                            deviceDSTSavings = TimeZone.getDefault().getDSTSavings();
                        }
                        if (newOffset != deviceRawOffset + deviceDSTSavings) {
                            newOffset = deviceRawOffset + deviceDSTSavings;
                        }
                    } else {
                        // For other places, the cached zone id is used the same way. Java maps an
                        // unrecognised id to GMT, which gives an offset of 0.
                        TimeZone timezone = TimeZone.getTimeZone(weatherCache.timezone);
                        int rawOffset = timezone.getRawOffset();
                        int dstSavings = 0;
                        boolean isTimezoneDaylightTime = timezone.inDaylightTime(Calendar.getInstance().getTime());
                        if (isTimezoneDaylightTime) {
                            dstSavings = timezone.getDSTSavings();
                        }
                        if (newOffset != rawOffset + dstSavings) {
                            newOffset = rawOffset + dstSavings;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Date and hour are re-rendered for the location's zone. The hour text is
                // formatted from the computed offset rather than from the device clock.
                dateFormat = formatDateLabel(context, weatherCache.timezone);
                rv.setTextViewText(R.id.tv_widget_date, dateFormat);
                rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(newOffset, "HH:mm"));
                rv.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(newOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(newOffset, "a"));
                }

                rv.setTextViewText(R.id.tv_widget_address_name, address.formattedAddress);
                rv.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherCache.currently.summary, context));
                // The icon is picked from both the summary and the icon code, while the background
                // depends on the icon code alone.
                rv.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherCache.currently.summary, weatherCache.currently.icon));
                rv.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(weatherCache.currently.icon));

                // Cached temperatures are treated as Fahrenheit. For "C" they are rounded to a
                // whole Fahrenheit degree first, then converted and rounded again. Any unit other
                // than "C" shows the raw Fahrenheit values.
                if (tempUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.currently.temperature))))));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "C");

                    // Today's high and low come from the first daily entry, so daily data must
                    // hold at least one item. They are filled only when the compact-height check
                    // passes.
                    if (fitsCompactHeight(context)) {
                        rv.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.daily.data.get(0).temperatureMax))))));
                        rv.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weatherCache.daily.data.get(0).temperatureMin))))));
                    }
                } else {
                    rv.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round((weatherCache.currently.temperature))));
                    rv.setTextViewText(R.id.tv_widget_temp_unit, "F");

                    if (fitsCompactHeight(context)) {
                        rv.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherCache.daily.data.get(0).temperatureMax)));
                        rv.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherCache.daily.data.get(0).temperatureMin)));
                    }
                }

                // Clears any bitmap previously set on this image view.
                rv.setImageViewBitmap(R.id.iv_background_widget, null);
                // Builds text of the form "(<precip name>) NN%". The probability is a fraction
                // that is scaled by 100 and truncated by the int cast: 0.5 gives "50", and 0.999
                // gives "99".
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
                // Humidity is also a fraction, but it is rounded rather than truncated: 0.645
                // gives "65%".
                rv.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(100 * weatherCache.currently.humidity)) + "%");
                // Refresh when the cached data is at least 30 minutes old
                if (System.currentTimeMillis() - weatherCache.updated >= 1800000L) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                    }
                }
            } else {
                // With no cache, a fetch starts only if none is already pending for this address
                // id and the network is up. isNeedRefresh then forces the spinner below. The
                // fields fall back to placeholders.
                if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    isNeedRefresh = true;
                }
                rv.setTextViewText(R.id.tv_widget_address_name, "--");
                rv.setTextViewText(R.id.tv_widget_summary, "--");
                rv.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIcon("", false));
                rv.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getWidgetBackground(""));
                rv.setTextViewText(R.id.tv_widget_temperature, "--");
                rv.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The next, previous and refresh buttons send actions that carry this widget id, so
            // the handler knows which instance to move or refresh.
            PendingIntent pendingNextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent pendingPreviousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent pendingRefreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
            rv.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
            rv.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            // The animated icon gets its own "fake" action, so tapping it while loading does not
            // send another refresh.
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

            // The action is set to the widget id so each widget's intent differs by action. With
            // the shared request code 0, FLAG_UPDATE_CURRENT then updates only this widget's
            // pending intent, not another widget's extras.
            Intent startActivity = new Intent(context, FirstMenuSettingActivity.class);
            startActivity.setAction(String.valueOf(appWidgetId));
            startActivity.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
            startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending;
            // Android S and later require an explicit mutability flag on pending intents, so
            // FLAG_MUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pending = PendingIntent.getActivity(context, 0, startActivity, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pending = PendingIntent.getActivity(context, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            rv.setOnClickPendingIntent(R.id.rl_widget, pending);
        }

        // Pushes the full view set, replacing whatever the widget showed before, including the
        // empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    public int getLayoutId(Context context) {
        // The checks are tried in order and the first match wins, so a screen passing several
        // checks gets the earliest layout. The plain layout is the fallback.
        if (fitsMediumHeight(context)) {
            return R.layout.view_widget_4x2_note8;
        } else if (fitsLargeHeight(context)) {
            return R.layout.view_widget_4x2_s8;
        } else if (fitsCompactHeight(context)) {
            return R.layout.view_widget_4x2_hl;
        } else {
            return R.layout.view_widget_4x2;
        }
    }

    /**
     * Shows date and time with "--" placeholders and sends a tap to the settings activity. The tap
     * intent carries the widget id extra instead of a location name and omits CLEAR_TASK.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x2);

        rv.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + TimeFormatter.getDatePattern(context, System.currentTimeMillis())));
        rv.setTextViewText(R.id.tv_widget_hour_type, "");
        rv.setTextViewText(R.id.tv_widget_temp_unit, "");
        rv.setTextViewText(R.id.tv_widget_address_name, "--");
        rv.setTextViewText(R.id.tv_widget_temperature, "--");
        rv.setTextViewText(R.id.tv_widget_summary, "--");
        rv.setImageViewResource(R.id.iv_widget_summary, R.drawable.cloudy_mini);

        // The hour and AM/PM marker share one text here because the separate marker view was
        // cleared above.
        if (timeFormat.equals("12h"))
            rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        Intent startActivityIntent = new Intent(context, FirstMenuSettingActivity.class);
        startActivityIntent.setAction(String.valueOf(appWidgetId));
        startActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return rv;
    }
}
