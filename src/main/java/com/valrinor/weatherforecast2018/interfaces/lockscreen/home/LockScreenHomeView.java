/*
 * Drives the first lock-screen page: clock, date, current weather, today's range, wind speed, an
 * hourly strip, the unlock control and a settings menu. The constructor reads the unlock type,
 * binds the views and shows the matching unlock control. Two seconds later it registers a
 * minute-tick receiver, but only while the LockScreen service is running, so the clock refreshes
 * each minute. bindWeather stores the settings and entity, refreshes the clock and fills the
 * weather views; setDataTemperatureAndWindSpeed can redo the unit-dependent part alone. User
 * actions go out through the LockScreenListener: unlocking, button clicks and the choices made in
 * the settings dialog.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomScrollView;
import com.valrinor.weatherforecast2018.interfaces.customviews.UnlockBar;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters.AdapterWeatherHour;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreen;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreenListener;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class LockScreenHomeView extends BaseSubView implements View.OnClickListener {
    private View rootView;
    private UnlockBar unlockBar;
    private TextView minTemperatureView, maxTemperatureView, windSpeedView;
    private TextView temperatureView, addressView, summaryView, hourView, dateView;
    private ImageView appButton, settingsButton, iconView;
    private RecyclerView hourlyList;
    private RainbowTextView slideRightText, slideUpText;
    private ViewGroup adsContainer;
    private CustomScrollView scrollView;

    /**
     * Starts with defaults so updateTime works before any bind. bindWeather and
     * setDataTemperatureAndWindSpeed replace it, bindWeather may set it to null, and
     * releaseDialogs always sets it to null, which makes updateTime return at once.
     */
    private AppSettings settings = new AppSettings();
    private WeatherEntity weatherEntity;
    private LockScreenListener lockScreen;
    private Context context;
    /**
     * Timezone offset of the weather location in milliseconds, handed to the hourly adapter. It
     * keeps its last value, initially 0, when the offset fails to parse.
     */
    private int timeOffsetMillis = 0;

    /**
     * Pending choices from the settings dialog; they reach the listener only when Done is tapped.
     */
    private boolean lockScreenEnabled = true;
    private boolean dailyNotification;
    private boolean ongoingNotification;
    private Dialog settingsDialog;
    /**
     * Overwritten in the constructor from AppPreferences. configureUnlock compares it with
     * "unlockButton", "slideUpward" and "slideRight".
     */
    private String unlockType = "unlockButton";
    /**
     * Color set given to whichever slide hint text is shown.
     */
    private int[] slideColors = new int[]{ Color.parseColor("#FFFFFF"), Color.parseColor("#a4e8e8e0"),
            Color.parseColor("#7d7d7d") };

    /**
     * unlockType is read before init because bindViews calls configureUnlock, which depends on it.
     */
    public LockScreenHomeView(Context context, View rootView, LockScreenListener lockScreen) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.lockScreen = lockScreen;
        this.unlockType = AppPreferences.getUnlockType(context);
        init();
    }

    /**
     * Updates the clock on each ACTION_TIME_TICK broadcast, which the system sends once a minute.
     * Errors are logged instead of escaping onReceive.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateTime();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    };

    /**
     * All three controls are hidden first and then at most one is shown, so an unknown unlock type
     * leaves none of them visible.
     */
    private void configureUnlock() {
        unlockBar.setVisibility(View.GONE);
        slideRightText.setVisibility(View.GONE);
        slideUpText.setVisibility(View.GONE);
        if (unlockType.equals("unlockButton")) {
            unlockBar.setVisibility(View.VISIBLE);
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    lockScreen.onUnlock();
                }
            });
            // A touch asks the listener to stop parents from intercepting the gesture; returning
            // false still lets the unlock bar handle the event itself.
            unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lockScreen.disallowTouchIntercept();
                    return false;
                }
            });
        } else if(unlockType.equals("slideUpward")) {
            // Slide-upward mode also turns off scrolling in the page's scroll view.
            scrollView.setEnableScrolling(false);
            slideUpText.setColors(slideColors);
            slideUpText.setVisibility(View.VISIBLE);
        } else if(unlockType.equals("slideRight")) {
            slideRightText.setColors(slideColors);
            slideRightText.setVisibility(View.VISIBLE);
        }
    }

    private void registerTimeTick() {
        // Registers only while the LockScreen service is running. Both calls swallow failures,
        // including the unregister of a receiver that was never registered.
        if (WeatherUtils.isServiceRunning(context, LockScreen.class)) {
            // Unregister first so the receiver is never registered twice.
            try {
                context.unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
            }
            try {
                context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            } catch (Exception e) {
            }
        }
    }

    private void showMenu() {
        // By operator precedence this reads (the dialog exists and is showing) or (there is no
        // context); in either case the method returns without doing anything.
        if (settingsDialog != null && settingsDialog.isShowing() || context == null) {
            return;
        }
        // Any failure while building or showing the dialog is swallowed, so the menu simply does
        // not appear.
        try {
            // The dialog is built once and reused; later calls only refresh the toggles and their
            // listeners.
            if (settingsDialog == null) {
                View menuView = LayoutInflater.from(context).inflate(R.layout.dialog_menu_lock_screen, null);
                settingsDialog = new Dialog(context);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // A Dialog created from a non-activity context needs an overlay window type to be
                // shown.
                settingsDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                settingsDialog.setContentView(menuView);
                settingsDialog.setCancelable(true);
                WeatherUtils.setViewSize(context,menuView, 90 , -1);
            }
            ToggleButton lockScreenEnabledBtn = settingsDialog.findViewById(R.id.tg_lock_screen_menu);
            ToggleButton dailyNotificationBtn = settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
            ToggleButton ongoingNotificationBtn = settingsDialog.findViewById(R.id.tg_ongoing_menu);

            lockScreenEnabledBtn.setChecked(settings.isLockScreen);
            dailyNotificationBtn.setChecked(settings.isDailyNotification);
            ongoingNotificationBtn.setChecked(settings.isOngoingNotification);

            // The pending notification values restart from settings on every open;
            // lockScreenEnabled keeps whatever value it last had.
            dailyNotification = settings.isDailyNotification;
            ongoingNotification = settings.isOngoingNotification;

            // The listeners only record the pending state; nothing is applied until Done is
            // tapped.
            lockScreenEnabledBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    lockScreenEnabled = isChecked;
                }
            });
            dailyNotificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dailyNotification = isChecked;
                }
            });
            ongoingNotificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ongoingNotification = isChecked;
                }
            });
            TextView doneSettingsBtn = settingsDialog.findViewById(R.id.tv_done_lock);
            // Done pushes all three pending values to the listener, forwards the click, and then
            // dismisses the dialog.
            doneSettingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockScreen.setLockScreenEnabled(lockScreenEnabled);
                    lockScreen.setDailyNotificationEnabled(dailyNotification);
                    lockScreen.setOngoingNotificationEnabled(ongoingNotification);
                    lockScreen.onClick(v);
                    settingsDialog.dismiss();
                }
            });
            settingsDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Besides finding views, this also sets up the unlock control, so unlockType must already be
     * set.
     */
    protected void bindViews() {
        scrollView = rootView.findViewById(R.id.scroll_lock_screen);
        adsContainer = rootView.findViewById(R.id.ll_ads_lock_home);
        slideRightText = rootView.findViewById(R.id.tv_slide_right_to_unlock);
        slideUpText = rootView.findViewById(R.id.tv_slide_upward_to_unlock);
        addressView = rootView.findViewById(R.id.tv_title_address_lock_home);
        hourView = rootView.findViewById(R.id.tv_time_hour_lock_home);
        dateView = rootView.findViewById(R.id.tv_time_day_lock_home);
        summaryView = rootView.findViewById(R.id.tv_summary_lock_home);
        TextView typeTemperate = rootView.findViewById(R.id.tv_type_temperate_lock_home);
        temperatureView = rootView.findViewById(R.id.tv_temperature_lock_home);
        maxTemperatureView = rootView.findViewById(R.id.tv_temperature_max_lock_home);
        minTemperatureView = rootView.findViewById(R.id.tv_temperature_min_lock_home);
        windSpeedView = rootView.findViewById(R.id.tv_wind_speed_home);
        iconView = rootView.findViewById(R.id.iv_thumbnail_weather_home);
        settingsButton = rootView.findViewById(R.id.iv_setting_lock_home);
        appButton = rootView.findViewById(R.id.iv_application_lock_home);
        unlockBar = rootView.findViewById(R.id.iv_unlock_home);
        hourlyList = rootView.findViewById(R.id.rv_hour_weather_lock_home);
        loadAd();
        configureUnlock();
    }

    public void loadAd() {
        NativeExpressAdView ad = AdHolder.expressAdView;
    }

    /**
     * Receiver registration is delayed 2000 ms through a Handler on the calling thread, so that
     * thread needs a Looper.
     */
    public void init() {
        bindViews();
        settingsButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerTimeTick();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Both buttons forward the click to the listener when it is set; the settings button then
        // also opens the menu.
        switch (v.getId()) {
            case R.id.iv_setting_lock_home:
                if (lockScreen != null) {
                    lockScreen.onClick(v);
                }
                showMenu();
                break;
            case R.id.iv_application_lock_home:
                if (lockScreen != null) {
                    lockScreen.onClick(v);
                }
                break;
        }
    }

    /**
     * updateTime runs before the null check, so the clock refreshes even without weather, as long
     * as settings is non-null. Any exception is swallowed, and the views keep their previous
     * content.
     */
    public void bindWeather(AppSettings settings, WeatherEntity weatherEntity) {
        try {
            this.weatherEntity = weatherEntity;
            this.settings = settings;
            updateTime();
            if (weatherEntity == null || settings == null) {
                return;
            }
            Currently weather = weatherEntity.currently;
            addressView.setText(weatherEntity.addressFormatted);
            unlockBar.refresh();
            unlockBar.setContentDescription("Gif");
            summaryView.setText(WeatherUtils.translateSummary(weather.summary, context));
            iconView.setImageResource(WeatherUtils.getWeatherIcon(weather.icon, true));
            setDataTemperatureAndWindSpeed(settings);
        } catch (Exception e) {
        }
    }

    /**
     * The receiver is unregistered while context is still set. settings becomes null, so a tick
     * that arrives later does nothing in updateTime.
     */
    @Override
    public void releaseDialogs() {
        adsContainer.removeAllViews();
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }
        context = null;
        settings = null;
        weatherEntity = null;
        super.releaseDialogs();
    }

    public void updateTime() {
        if(settings == null) {
            return;
        }
        try {
            // The 24-hour time is written first and is replaced by a lowercased 12-hour form when
            // timeFormat is "12h"; any other value keeps the 24-hour form.
            hourView.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "HH:mm"));
            if(settings.timeFormat.equals("12h")) {
                hourView.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "hh:mm a").toLowerCase());
            }
            String s = UtilsLib.getDateTime(System.currentTimeMillis(), "EEE MM/dd/yyyy");
            dateView.setText(s);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns early when settings, entity or context is missing; otherwise it stores the settings
     * and redraws the unit-dependent views and the hourly strip. Any error after that point is
     * swallowed, so the views already set stay as they are.
     */
    public void setDataTemperatureAndWindSpeed(AppSettings settings) {
        if (settings == null || weatherEntity == null || context == null) {
            return;
        }
        this.settings = settings;
        try {
            // Example: an offset of "-5" gives -5 × 3600 × 1000 = -18,000,000 ms, and "5.5" gives
            // 19,800,000 ms.
            try {
                // Timezone offset is given in hours.
                timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.offset) * 60.0F * 60.0F * 1000.0F);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            Currently weather = weatherEntity.currently;
            DataDay today = weatherEntity.daily.data.get(0);

            // Keeps one decimal place: 12.34 becomes "12.3" and 7 becomes "7.0". Any wind unit
            // other than "Kmh" is shown as miles per hour, without conversion.
            NumberFormat df = new DecimalFormat("#0.0");
            if(settings.windSpeed.equals("Kmh")) {
                windSpeedView.setText(df.format(WeatherUtils.milesToKm(weather.windSpeed)) + " km/h");
            } else {
                windSpeedView.setText(df.format(weather.windSpeed) + " mi/h");
            }

            // Only "F" shows raw entity values; every other unit is converted with
            // fahrenheitToCelsius. Unlike the current temperature, min and max get a localized
            // label prefix and no degree sign.
            if (settings.temperature.equals("F")) {
                temperatureView.setText(Math.round(weather.temperature) + "°");
                minTemperatureView.setText(context.getString(R.string.lbl_min) + " " + WeatherUtils.padZeroLong(Math.round(today.temperatureMin)));
                maxTemperatureView.setText(context.getString(R.string.lbl_max) + " " + WeatherUtils.padZeroLong(Math.round(today.temperatureMax)));
            } else {
                temperatureView.setText(WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(weather.temperature))) + "°");
                minTemperatureView.setText(context.getString(R.string.lbl_min) + " " + WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(today.temperatureMin))));
                maxTemperatureView.setText(context.getString(R.string.lbl_max) + " " + WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(today.temperatureMax))));
            }

            // Every call copies the hourly data into a new list and sets a new adapter and a
            // horizontal layout manager.
            ArrayList hourDegrees = new ArrayList<>(weatherEntity.hourly.data);
            AdapterWeatherHour adapterWeatherHour = new AdapterWeatherHour(context, hourDegrees, weatherEntity.timezone,
                timeOffsetMillis, settings, null, lockScreen, null, null);
            hourlyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            hourlyList.setAdapter(adapterWeatherHour);
            adapterWeatherHour.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


}
