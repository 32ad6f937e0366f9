/*
 * Draws the 4x3 transparent home-screen weather widget from cached forecast data, using the
 * navigator, tempUnit, timeFormat and helper methods inherited from BaseWidgetProvider.
 * updateAppWidget resolves the widget's saved address, loads that address's WeatherEntity and
 * fills a full RemoteViews. It calls refreshWidgetService when the cache is missing or stale.
 * updateWidget only swaps the refresh icon and its spinner, based on WidgetStateCache.isLoading.
 * With no address, buildPlaceholderViews supplies a dashed layout instead.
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
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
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

public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {
  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_4x3.class;
  }

  @Override
  public void updateWidget(Context context, int appWidgetId) {
    // Only the two refresh views are set, and partiallyUpdateAppWidget merges them into what is
    // already shown, so the weather text stays. The layout comes from getLayoutResId, the same
    // source updateAppWidget uses.
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutResId(context));
    if (WidgetStateCache.isLoading(appWidgetId)) {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
  }

  @Override
  public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    // Created lazily and kept on the provider, so later updates reuse the same controller.
    if (navigator == null) {
      navigator = new WidgetAddressController();
    }

    // The saved position picks which stored address this widget shows; a null result sends control
    // to the placeholder branch.
    int addressPosition = WidgetStateCache.getAddressPosition(context, appWidgetId);
    Address address = navigator.resolveAddress(context, addressPosition, appWidgetId);
    String addressId = null;
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutResId(context));
    // Sets a day label from the device zone first; the cache branch overwrites it with the
    // location's zone, and the placeholder branch discards these views entirely.
    String date = TimeZone.getDefault().getID();
    date = formatDateLabel(context, date);
    remoteViews.setTextViewText(R.id.tv_widget_day, date);
    if (address == null) {
      remoteViews = this.buildPlaceholderViews(context, appWidgetId);
    } else {
      boolean requestedRefresh = false;
      addressId = address.id;
      // Null when nothing is cached for this address; the else branch below handles that case.
      WeatherEntity cache = navigator.loadWeatherEntity(context, address);
      remoteViews.setTextViewText(R.id.tv_address_name, address.formattedAddress);
      if (cache != null) {
        int offset = 0;

        // Use the zone's current offset (including DST) instead of the cached one
        try {
          // cache.offset holds hours as text, so "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. A
          // null or non-numeric value throws, is logged, and leaves offset at 0 with no zone
          // override.
          offset = (int) (Float.parseFloat(cache.offset) * 60.0F * 60.0F * 1000.0F);
          // The device's own location uses the live default zone, while other addresses use the
          // zone ID stored with the forecast. DST savings are added only when the current instant
          // is in daylight time, e.g. -18,000,000 + 3,600,000 = -14,400,000 ms.
          if (address.isCurrentAddress) {
            int zoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              zoneOffset += TimeZone.getDefault().getDSTSavings();
            }

            if (offset != zoneOffset) {
              offset = zoneOffset;
            }
          } else {
            // TimeZone.getTimeZone returns GMT for an unknown ID, so a bad cache.timezone gives
            // offset 0 rather than an exception.
            TimeZone tz = TimeZone.getTimeZone(cache.timezone);
            int zoneOffset = tz.getRawOffset();
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
              zoneOffset += tz.getDSTSavings();
            }

            if (offset != zoneOffset) {
              offset = zoneOffset;
            }
          }
        } catch (Exception ex) {
          DebugLog.loge(ex);
        }

        date = cache.timezone;
        remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, date));
        remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(cache.currently.summary, context));
        // Humidity is a 0–1 fraction: 0.63 × 100 rounds to "63%".
        remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(cache.currently.humidity * 100.0D)) + "%");
        remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, cache.currently.uvIndex));
        Currently currently = cache.currently;
        remoteViews.setImageViewResource(R.id.iv_summary, this.getWeatherIconRes(currently.summary, currently.icon));
        // Moon phase and today's max/min read index 0 of daily.data, so this path needs at least
        // one daily entry; an empty list throws here, outside any try block.
        remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonDrawable(cache.daily.data.get(0).moonPhase));
        if (tempUnit.equals("C")) {
          // Cached temperatures are Fahrenheit; for Celsius they are rounded, converted, then
          // rounded again: 71.6 → 72 → about 22.2 → "22".
          remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cache.currently.temperature)))));
          remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cache.daily.data.get(0).temperatureMax)))));
          remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(cache.daily.data.get(0).temperatureMin)))));
        } else {
          remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(cache.currently.temperature))));
          remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(cache.daily.data.get(0).temperatureMax))));
          remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(cache.daily.data.get(0).temperatureMin))));
        }

        // Both branches format the same offset; the 24-hour branch clears the AM/PM field.
        if (timeFormat.equals("12h")) {
          remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "hh:mm"));
          remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(offset, "a"));
        } else {
          remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(offset, "HH:mm"));
          remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        // Produces "(name) N%": the 0–1 probability times 100, truncated to int, so 0.5 gives 50.
        // Zero is passed as "0", and a parse failure falls back to " 0".
        StringBuilder probability = new StringBuilder();
        probability.append("(").append(WeatherUtils.getPrecipName(context, cache.currently.precipType)).append(")");

        try {
          probability.append(" ").append((int) (Float.parseFloat(cache.currently.precipProbability == 0.0D ? "0" : String.valueOf(cache.currently.precipProbability)) * 100.0F));
        } catch (NumberFormatException ex) {
          probability.append(" 0");
        }

        remoteViews.setTextViewText(R.id.tv_rain_probability, probability.append("%").toString());
        remoteViews.setTextViewText(R.id.tv_wind, this.formatWindSpeed(context, cache.currently.windSpeed));
        // Refresh data older than 30 minutes
        if (System.currentTimeMillis() - cache.updated >= 1800000L && UtilsLib.isNetworkConnect(context)) {
          this.refreshWidgetService(context, address);
        }

        // The hourly and daily lists are bound and reloaded only when a cache exists.
        this.setRemoteAdapters(context, remoteViews, appWidgetId);
        WeatherUtils.refreshWidgetLists(context, appWidgetId);
      } else {
        // Skips the request when the address is already in pendingAddresses, so downloads are not
        // duplicated; requestedRefresh records that one started here.
        if (!WidgetStateCache.pendingAddresses.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          requestedRefresh = true;
          this.refreshWidgetService(context, address);
        }

        // With no location offset known, the clock falls back to device time and all weather
        // fields show "--".
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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
          remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
      }

      // setPendingIntentTemplate gives each list's items a shared base intent that their fill-in
      // intents complete.
      remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, this.buildActionIntent(context, appWidgetId, "WIDGET_REFRESH"));
      PendingIntent hourlyNext = this.buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_HOURLY_NEXT");
      PendingIntent dailyNext = this.buildActionIntent(context, appWidgetId, "com.valrinor.weatherforecast2018.WIDGET_DAILY_NEXT");
      remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNext);
      remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyNext);
      // The spinner gets its own intent, built with a fixed id and action instead of this widget's
      // id.
      remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, this.buildActionIntent(context, 11, "fake"));
      if (WidgetStateCache.isLoading(appWidgetId)) {
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }

      // Forces the spinner on for a request just started above, even when isLoading reported
      // false.
      if (requestedRefresh) {
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }

      // The widget id as action keeps each widget's PendingIntent distinct, since request code 0
      // is shared and extras are ignored when intents are matched. FLAG_UPDATE_CURRENT replaces
      // the location extra, and API 31 and later require mutability to be stated.
      Intent intent = new Intent(context, FirstMenuSettingActivity.class);
      intent.setAction(String.valueOf(appWidgetId));
      intent.putExtra("KEY_LOCATION_WIDGET", address.formattedAddress);
      intent.setFlags(872448000);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    }

    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
  }

  /**
   * Shows the not-found label, device date and time, dashes and a cloudy icon, inflating the 4x2
   * transparent layout. Its tap passes appWidgetId rather than a location name, and it sets no
   * refresh or list intents.
   */
  public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
    String notFound = context.getString(R.string.lbl_location_not_found);
    remoteViews.setTextViewText(R.id.tv_address_name, notFound);
    remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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
      remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      remoteViews.setTextViewText(R.id.tv_time_type, "");
    }
    Intent intent = new Intent(context, FirstMenuSettingActivity.class);
    intent.setAction(String.valueOf(appWidgetId));
    intent.putExtra("appWidgetId", appWidgetId);
    intent.setFlags(872415232);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    return remoteViews;
  }

  /**
   * The first matching check wins, so a context passing both fitsMediumHeight and fitsLargeHeight
   * gets the note8 layout. Each layout needs the view ids set in updateAppWidget.
   */
  public int getLayoutResId(Context context) {
    if (this.fitsMediumHeight(context)) {
      return R.layout.view_widget_transparent_4x3_note8;
    } else if (this.fitsLargeHeight(context)) {
      return R.layout.view_widget_transparent_4x3_s8;
    } else {
      return this.fitsCompactHeight(context) ? R.layout.view_widget_transparent_4x3_hl : R.layout.view_widget_transparent_4x3;
    }
  }

  @Override
  public int getRowCount() {
    // Row count reported to the base class; the 4x4 provider reports 4.
    return 3;
  }
}
