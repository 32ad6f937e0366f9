/*
 * Binds the settings screen's views to a SettingsActivity. The constructor looks up each view by
 * id in the given root and stores the text views and the ads container into the activity's fields.
 * It also attaches click listeners that call the matching activity method. Each clickable view is
 * also kept in a private field of this binder, so unbind can later detach its listener.
 * Construction comes before unbind, and unbind may run only once because a second call throws.
 */
package com.valrinor.weatherforecast2018.interfaces.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind; a null value marks the bindings as already
   * cleared.
   */
  private SettingsActivity target;

  /**
   * Each View field keeps a clickable view so unbind can remove its listener. The back, daily
   * notification and lock screen type views have no activity field and are reachable only through
   * these fields.
   */
  private View viewTemperatureF;

  private View viewTemperatureC;

  private View viewWindMph;

  private View viewWindKmh;

  private View viewTime12;

  private View viewTime24;

  private View viewUsingGps;

  private View viewLockScreen;

  private View viewLiveWallpaper;

  private View viewOngoingNotification;

  private View viewTemperature;

  private View viewWeatherNews;

  private View viewRainSnow;

  private View viewBack;

  private View viewDailyNotification;

  private View viewSettingLockScreenType;

  /**
   * Throws if any listed id is missing from source or has the wrong type, and the quoted
   * description names the field or method in the error. A layout change that drops an id therefore
   * fails here, not later as a null field.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The view is looked up once and reused for the activity field, the private reference and the
    // listener, so all three point to the same widget.
    view = Utils.findRequiredView(source, R.id.btn_temperature_f, "field 'btnTemperatureF' and method 'onChangeTemperatureF'");
    target.btnTemperatureF = Utils.castView(view, R.id.btn_temperature_f, "field 'btnTemperatureF'", TextView.class);
    viewTemperatureF = view;
    // The debouncing listener lets one click through and ignores further clicks until it
    // re-enables itself on the main thread, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the final constructor parameter, so the listener keeps the activity
        // reachable until unbind removes it.
        target.onChangeTemperatureF();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_temperature_c, "field 'btnTemperatureC' and method 'onChangeTemperatureC'");
    target.btnTemperatureC = Utils.castView(view, R.id.btn_temperature_c, "field 'btnTemperatureC'", TextView.class);
    viewTemperatureC = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeTemperatureC();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wind_mph, "field 'btnWindMph' and method 'onChangeWindSpeedMph'");
    target.btnWindMph = Utils.castView(view, R.id.btn_wind_mph, "field 'btnWindMph'", TextView.class);
    viewWindMph = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeWindSpeedMph();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wind_kmh, "field 'btnWindKmh' and method 'onChangeWindSpeedKmh'");
    target.btnWindKmh = Utils.castView(view, R.id.btn_wind_kmh, "field 'btnWindKmh'", TextView.class);
    viewWindKmh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeWindSpeedKmh();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_time_12, "field 'btnTime12' and method 'onTimeFormat12'");
    target.btnTime12 = Utils.castView(view, R.id.btn_time_12, "field 'btnTime12'", TextView.class);
    viewTime12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeFormat12();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_time_24, "field 'btnTime24' and method 'onTimeFormat24'");
    target.btnTime24 = Utils.castView(view, R.id.btn_time_24, "field 'btnTime24'", TextView.class);
    viewTime24 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeFormat24();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_using_gps, "field 'btnUsingGPS' and method 'onUsingGPSState'");
    target.btnUsingGPS = Utils.castView(view, R.id.btn_using_gps, "field 'btnUsingGPS'", TextView.class);
    viewUsingGps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUsingGPSState();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock_screen, "field 'btnLockScreen' and method 'onLockScreenState'");
    target.btnLockScreen = Utils.castView(view, R.id.btn_lock_screen, "field 'btnLockScreen'", TextView.class);
    viewLockScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockScreenState();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_live_wallpaper, "field 'btnLiveWallpaper' and method 'onLiveWallpaperState'");
    target.btnLiveWallpaper = Utils.castView(view, R.id.btn_live_wallpaper, "field 'btnLiveWallpaper'", TextView.class);
    viewLiveWallpaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLiveWallpaperState();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ongoing_notification, "field 'btnOngoingNotification' and method 'ongoingNotificationState'");
    target.btnOngoingNotification = Utils.castView(view, R.id.btn_ongoing_notification, "field 'btnOngoingNotification'", TextView.class);
    viewOngoingNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ongoingNotificationState();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_temperature, "field 'btnTemperature' and method 'onTemperature'");
    target.btnTemperature = Utils.castView(view, R.id.btn_temperature, "field 'btnTemperature'", TextView.class);
    viewTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTemperature();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_weather_news, "field 'btnWeatherNews' and method 'onWeatherNews'");
    target.btnWeatherNews = Utils.castView(view, R.id.btn_weather_news, "field 'btnWeatherNews'", TextView.class);
    viewWeatherNews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWeatherNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rain_snow, "field 'btnRainSnow' and method 'onRainSnow'");
    target.btnRainSnow = Utils.castView(view, R.id.btn_rain_snow, "field 'btnRainSnow'", TextView.class);
    viewRainSnow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRainSnow();
      }
    });
    // The ads container gets a typed field but no listener, so no View reference is kept for it
    // and unbind only clears the field.
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    // The back button is needed only for its click, so it has no field on the activity, only the
    // binder's own reference.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_daily_notification, "method 'onDailyNotificationSettings'");
    viewDailyNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDailyNotificationSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_lock_screen_type, "method 'onLockScreenUnlockTypeSettings'");
    viewSettingLockScreenType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockScreenUnlockTypeSettings();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local and clears the field first, so a second call finds null and
    // throws instead of clearing views twice.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound widgets, so it no longer holds them after the
    // view hierarchy is torn down.
    target.btnTemperatureF = null;
    target.btnTemperatureC = null;
    target.btnWindMph = null;
    target.btnWindKmh = null;
    target.btnTime12 = null;
    target.btnTime24 = null;
    target.btnUsingGPS = null;
    target.btnLockScreen = null;
    target.btnLiveWallpaper = null;
    target.btnOngoingNotification = null;
    target.btnTemperature = null;
    target.btnWeatherNews = null;
    target.btnRainSnow = null;
    target.llAdsContainer = null;

    // Each listener is removed before its reference is cleared. The listeners capture the
    // activity, so leaving them set would let the views keep it reachable.
    viewTemperatureF.setOnClickListener(null);
    viewTemperatureF = null;
    viewTemperatureC.setOnClickListener(null);
    viewTemperatureC = null;
    viewWindMph.setOnClickListener(null);
    viewWindMph = null;
    viewWindKmh.setOnClickListener(null);
    viewWindKmh = null;
    viewTime12.setOnClickListener(null);
    viewTime12 = null;
    viewTime24.setOnClickListener(null);
    viewTime24 = null;
    viewUsingGps.setOnClickListener(null);
    viewUsingGps = null;
    viewLockScreen.setOnClickListener(null);
    viewLockScreen = null;
    viewLiveWallpaper.setOnClickListener(null);
    viewLiveWallpaper = null;
    viewOngoingNotification.setOnClickListener(null);
    viewOngoingNotification = null;
    viewTemperature.setOnClickListener(null);
    viewTemperature = null;
    viewWeatherNews.setOnClickListener(null);
    viewWeatherNews = null;
    viewRainSnow.setOnClickListener(null);
    viewRainSnow = null;
    // Views bound only for clicks are cleaned up the same way, since their listener is the only
    // thing this binder set on them.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDailyNotification.setOnClickListener(null);
    viewDailyNotification = null;
    viewSettingLockScreenType.setOnClickListener(null);
    viewSettingLockScreenType = null;
  }
}
