/*
 * Launch screen that chooses between first-run setup and going straight on. Returning users are
 * sent to MainScreen before any layout is set. New users get a list of settings, each toggled
 * through FirstMenuPresenter, which reports the current values back through onSettingsLoaded. The
 * done button records that first use is over and opens MainScreen, passing on any address a widget
 * or notification sent.
 */
package com.valrinor.weatherforecast2018.interfaces.firstmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;

/**
 * The launcher, and the screen every widget and notification opens. On first use it runs the
 * first-run steps and shows the settings to choose; afterwards it goes straight on to MainScreen,
 * handing on the address a widget or notification sent.
 */
public class FirstMenuSettingActivity extends BaseActivity implements FirstMenuSettingView, View.OnClickListener {
    private FirstMenuPresenter presenter;
    private AppSettings settings;
    private TextView tvTemperature, tvWindSpeed, tvTimeFormat, tvDailyNotification, tvOngoingNotification, tvLockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FirstMenuPresenter(this);
        presenter.setView(this);
        // Runs on every launch, before the first-use check, so returning users start this load
        // too.
        presenter.loadFamousCities();
        if (!AppPreferences.isFirstTimeUseApp(this)) {
            // Returning here leaves the text views unbound and settings null, and nothing below
            // runs on this path.
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_first_menu_setting);
        tvTemperature = findViewById(R.id.tv_first_temperature);
        tvWindSpeed = findViewById(R.id.tv_first_wind_speed);
        tvTimeFormat = findViewById(R.id.tv_first_time_format);
        tvDailyNotification = findViewById(R.id.tv_first_daily_notification);
        tvOngoingNotification = findViewById(R.id.tv_first_ongoing_notification);
        tvLockScreen = findViewById(R.id.tv_first_lock_screen);
        for (View view : new View[]{tvTemperature, tvWindSpeed, tvTimeFormat, tvDailyNotification,
                tvOngoingNotification, tvLockScreen, findViewById(R.id.btn_first_done)}) {
            view.setOnClickListener(this);
        }
        // These first-use calls come last, once every view that onSettingsLoaded writes to has
        // been found.
        presenter.enableGpsIfNeeded();
        presenter.requestLocation();
        presenter.fetchCountryCode();
        presenter.reloadSettings();
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {
        // Kept for onClick, which reads the current values to choose each opposite, so clicks rely
        // on settings having arrived here first.
        this.settings = settings;
        tvTemperature.setText(getString(R.string.lbl_temperature) + ": °" + settings.temperature);
        tvWindSpeed.setText(getString(R.string.lbl_wind_speed) + ": " + getString(settings.windSpeed.equals("Kmh") ? R.string.lbl_kmh : R.string.lbl_mph));
        tvTimeFormat.setText(getString(R.string.lbl_time_format) + ": " + settings.timeFormat);
        tvDailyNotification.setText(getString(R.string.lbl_daily_notification) + ": " + onOff(settings.isDailyNotification));
        tvOngoingNotification.setText(getString(R.string.lbl_ongoing_notification) + ": " + onOff(settings.isOngoingNotification));
        tvLockScreen.setText(getString(R.string.lbl_lock_screen) + ": " + onOff(settings.isLockScreen));
    }

    private String onOff(boolean on) {
        return getString(on ? R.string.lbl_on : R.string.lbl_off);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_first_temperature) {
            // Each toggle only asks the presenter; the text changes when onSettingsLoaded brings
            // new settings. Any temperature value other than C becomes C.
            presenter.setTemperatureUnit(settings.temperature.equals("C") ? "F" : "C");
        } else if (id == R.id.tv_first_wind_speed) {
            // Any wind value other than Kmh becomes Kmh.
            presenter.setWindUnit(settings.windSpeed.equals("Kmh") ? "Mph" : "Kmh");
        } else if (id == R.id.tv_first_time_format) {
            // Any time format other than 24h becomes 24h.
            presenter.setTimeFormat(settings.timeFormat.equals("24h") ? "12h" : "24h");
        } else if (id == R.id.tv_first_daily_notification) {
            presenter.setDailyNotification(!settings.isDailyNotification);
        } else if (id == R.id.tv_first_ongoing_notification) {
            presenter.setOngoingNotification(!settings.isOngoingNotification);
        } else if (id == R.id.tv_first_lock_screen) {
            presenter.setLockScreen(!settings.isLockScreen);
        } else if (id == R.id.btn_first_done) {
            // The first-use flag is cleared before leaving, so the next launch takes the early
            // path to MainScreen.
            presenter.clearFirstSettings();
            AppPreferences.setFirstTimeUseApp(this, false);
            openMainScreen();
        }
    }

    /**
     * A widget or notification names its address as KEY_LOCATION_WIDGET; MainScreen reads it as
     * address_name.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainScreen.class);
        String address = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        if (address != null) {
            // Only a non-null address is copied, so a plain launch sends no extra.
            intent.putExtra("address_name", address);
        }
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from MainScreen does not return
        // to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs on both paths, because the presenter is created before the first-use check. It is
        // detached before super.onDestroy.
        presenter.detach();
        super.onDestroy();
    }
}
