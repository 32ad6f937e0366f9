/*
 * Shows the stored app settings as buttons and turns taps into changes. onCreate binds the views,
 * loads the unlock type labels and keys, then creates the presenter, attaches this view and asks
 * it to reload; settings passed to showSettings repaint every button and are cached in settings.
 * The setting handlers compare against that cache, so a tap on the value already in effect does
 * nothing, and they ignore taps before the first showSettings. Toggles that need a permission
 * (GPS, ongoing notification, lock screen) check it first and otherwise ask for it; the
 * request-code handlers at the end re-check the permission and complete the change.
 */
package com.valrinor.weatherforecast2018.interfaces.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.notification.SettingDailyNotificationActivity;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.valrinor.weatherforecast2018.ads.ResourceConstants;
import com.valrinor.weatherforecast2018.notification.LockScreenController;

public class SettingsActivity extends BaseActivity implements SettingsView {

    /**
     * Created in onCreate and detached in onDestroy; every setting change made here goes through
     * it except the lock screen unlock type.
     */
    private SettingsPresenter settingsPresenter;
    /**
     * The last AppSettings passed to showSettings. It is null before the first call, and every
     * click handler that reads it does nothing while it is null.
     */
    private AppSettings settings;
    /**
     * Labels shown in the unlock type dialog; they must match optionValues in length and order,
     * because one index picks both the shown label and the saved key.
     */
    private String[] displayNames;
    private String[] optionValues;
    /**
     * Index of the chosen unlock type. It is kept between dialog openings, so if the stored key
     * matches no entry in optionValues, the previous index (0 at first) is preselected.
     */
    private int selectedOption = 0;
    /**
     * Only the unlock type dialog is kept here, for its repeat-open check.
     */
    private MaterialDialog dialog;

    /******************************************************************************
     **                               Buttons
     *******************************************************************************/

    @BindView(R.id.btn_temperature_f)
    TextView btnTemperatureF;

    @BindView(R.id.btn_temperature_c)
    TextView btnTemperatureC;

    @BindView(R.id.btn_wind_mph)
    TextView btnWindMph;

    @BindView(R.id.btn_wind_kmh)
    TextView btnWindKmh;

    @BindView(R.id.btn_time_12)
    TextView btnTime12;

    @BindView(R.id.btn_time_24)
    TextView btnTime24;

    /**
     * The text of this button and the other on/off buttons below is replaced with the on or off
     * label by the update methods.
     */
    @BindView(R.id.btn_using_gps)
    TextView btnUsingGPS;

    @BindView(R.id.btn_lock_screen)
    TextView btnLockScreen;

    @BindView(R.id.btn_live_wallpaper)
    TextView btnLiveWallpaper;

    @BindView(R.id.btn_ongoing_notification)
    TextView btnOngoingNotification;

    @BindView(R.id.btn_rain_snow)
    TextView btnRainSnow;

    @BindView(R.id.btn_temperature)
    TextView btnTemperature;

    @BindView(R.id.btn_weather_news)
    TextView btnWeatherNews;

    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;

    /**
     * Set to this activity in onCreate before any other member uses it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because binding looks up the annotated views in the inflated
        // layout.
        ButterKnife.bind(this);
        context = this;
        // Both arrays are loaded before the presenter starts, so they are ready whenever the
        // unlock type dialog opens.
        displayNames = WeatherUtils.getLockScreenLabels(SettingsActivity.this);
        optionValues = WeatherUtils.getLockScreenKeys();

        // Initial presenter
        settingsPresenter = new SettingsPresenter(context);
        // The view is set first, so any showSettings call made during reloadSettings finds it.
        settingsPresenter.setView(this);
        settingsPresenter.reloadSettings();
    }

    @Override
    protected void onDestroy() {
        // Detached before the activity itself is destroyed.
        settingsPresenter.detach();
        super.onDestroy();
    }

    /******************************************************************************
     **                               Views
     *******************************************************************************/

    /* (non-Javadoc)
     * @see com.valrinor.weatherforecast2018.interfaces.settings.SettingsView#showSettings(com.valrinor.weatherforecast2018.core.models.AppSettings)
     */
    @Override
    public void showSettings(AppSettings settings) {
        // Temperature
        updateTemperatureUnitButtons(settings.temperature);

        // Wind Speed
        updateWindSpeedButtons(settings.windSpeed);

        // Time Format
        updateTimeFormatButtons(settings.timeFormat);

        // Using GPS
        updateUsingGpsButton(settings.isUsingGPS);

        // Lock Screen
        updateLockScreenButton(settings.isLockScreen);

        // Live Wallpaper
        updateLiveWallpaperButton(settings.isLiveWallpaper);

        // Ongoing Notification
        updateOngoingNotificationButton(settings.isOngoingNotification);

        //update rain/snow
        updateRainSnowButton(settings.isDailyRain);

        //update temperature
        updateTemperatureButton(settings.isDailyTemperature);

        //update weather news
        updateWeatherNewsButton(settings.isWeatherNews);

        // Cached only after every button is repainted; the click handlers compare against this
        // copy to skip taps on the option already in effect.
        this.settings = settings;
    }

    private void startNotificationService() {
        // Called each time the ongoing notification is turned on, both from the toggle and after
        // the notification-settings result.
        Intent intnet = new Intent(context, OngoingNotificationService.class);
        startService(intnet);
    }

    private void updateTemperatureUnitButtons(String tempUnit) {
        // Both backgrounds are cleared first, so only the matching unit stays highlighted. A value
        // other than exactly "C" or "F" leaves neither highlighted; the match is case-sensitive
        // and tempUnit must be non-null.
        btnTemperatureF.setBackground(null);
        btnTemperatureC.setBackground(null);

        if (tempUnit.equals("C")) {
            btnTemperatureC.setBackgroundResource(R.drawable.btn_on);
        }

        if (tempUnit.equals("F")) {
            btnTemperatureF.setBackgroundResource(R.drawable.btn_on);
        }
    }

    private void updateWindSpeedButtons(String windSpeed) {
        // Same pattern as the temperature pair, matching only "Mph" or "Kmh".
        btnWindMph.setBackground(null);
        btnWindKmh.setBackground(null);

        if (windSpeed.equals("Mph")) {
            btnWindMph.setBackgroundResource(R.drawable.btn_on);
        }

        if (windSpeed.equals("Kmh")) {
            btnWindKmh.setBackgroundResource(R.drawable.btn_on);
        }
    }

    private void updateTimeFormatButtons(String timeFormat) {
        // Same pattern again; only "12h" and "24h" highlight a button.
        btnTime12.setBackground(null);
        btnTime24.setBackground(null);

        if (timeFormat.equals("12h")) {
            btnTime12.setBackgroundResource(R.drawable.btn_on);
        }

        if (timeFormat.equals("24h")) {
            btnTime24.setBackgroundResource(R.drawable.btn_on);
        }
    }

    private void updateUsingGpsButton(boolean isUsingGps) {
        // Each boolean toggle sets both the on/off drawable and the matching label, so the two
        // always agree; the update methods below follow the same pattern.
        if (isUsingGps) {
            btnUsingGPS.setBackgroundResource(R.drawable.btn_on);
            btnUsingGPS.setText(context.getString(R.string.lbl_on));
        } else {
            btnUsingGPS.setBackgroundResource(R.drawable.btn_off);
            btnUsingGPS.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateLockScreenButton(boolean isLockScreen) {
        if (isLockScreen) {
            btnLockScreen.setBackgroundResource(R.drawable.btn_on);
            btnLockScreen.setText(context.getString(R.string.lbl_on));
        } else {
            btnLockScreen.setBackgroundResource(R.drawable.btn_off);
            btnLockScreen.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateLiveWallpaperButton(boolean isLiveWallpaper) {
        if (isLiveWallpaper) {
            btnLiveWallpaper.setBackgroundResource(R.drawable.btn_on);
            btnLiveWallpaper.setText(context.getString(R.string.lbl_on));
        } else {
            btnLiveWallpaper.setBackgroundResource(R.drawable.btn_off);
            btnLiveWallpaper.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateOngoingNotificationButton(boolean isNotification) {
        if (isNotification) {
            btnOngoingNotification.setBackgroundResource(R.drawable.btn_on);
            btnOngoingNotification.setText(context.getString(R.string.lbl_on));
        } else {
            btnOngoingNotification.setBackgroundResource(R.drawable.btn_off);
            btnOngoingNotification.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateRainSnowButton(boolean isRainSnow) {
        if (isRainSnow) {
            btnRainSnow.setBackgroundResource(R.drawable.btn_on);
            btnRainSnow.setText(context.getString(R.string.lbl_on));
        } else {
            btnRainSnow.setBackgroundResource(R.drawable.btn_off);
            btnRainSnow.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateTemperatureButton(boolean isTemperature) {
        if (isTemperature) {
            btnTemperature.setBackgroundResource(R.drawable.btn_on);
            btnTemperature.setText(context.getString(R.string.lbl_on));
        } else {
            btnTemperature.setBackgroundResource(R.drawable.btn_off);
            btnTemperature.setText(context.getString(R.string.lbl_off));
        }
    }

    private void updateWeatherNewsButton(boolean isWeatherNews) {
        if (isWeatherNews) {
            btnWeatherNews.setBackgroundResource(R.drawable.btn_on);
            btnWeatherNews.setText(context.getString(R.string.lbl_on));
        } else {
            btnWeatherNews.setBackgroundResource(R.drawable.btn_off);
            btnWeatherNews.setText(context.getString(R.string.lbl_off));
        }
    }

    /******************************************************************************
     **                               Actions
     *******************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.btn_daily_notification)
    void onDailyNotificationSettings() {
        Intent intent = new Intent(context, SettingDailyNotificationActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_temperature_f)
    void onChangeTemperatureF() {
        // A tap on the unit already in effect does nothing. For example, with settings.temperature
        // at "C", tapping F animates the button, stores "F" and refreshes the widgets, while
        // tapping C is ignored.
        if (settings != null && !settings.temperature.equals("F")) {
            btnTemperatureF.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setTemperatureUnit("F");

            // Update widget
            WeatherUtils.updateWidgets(context);
        }
    }

    @OnClick(R.id.btn_temperature_c)
    void onChangeTemperatureC() {
        if (settings != null && !settings.temperature.equals("C")) {
            btnTemperatureC.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setTemperatureUnit("C");

            // Update widget
            WeatherUtils.updateWidgets(context);
        }
    }

    @OnClick(R.id.btn_wind_mph)
    void onChangeWindSpeedMph() {
        // Wind unit changes store the unit but do not call updateWidgets, unlike the temperature
        // and time format handlers.
        if (settings != null && !settings.windSpeed.equals("Mph")) {
            btnWindMph.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setWindSpeedUnit("Mph");
        }
    }

    @OnClick(R.id.btn_wind_kmh)
    void onChangeWindSpeedKmh() {
        if (settings != null && !settings.windSpeed.equals("Kmh")) {
            btnWindKmh.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setWindSpeedUnit("Kmh");
        }
    }

    @OnClick(R.id.btn_time_12)
    void onTimeFormat12() {
        // Same no-op rule as the units: only a change away from "24h" triggers the animation, the
        // store and the widget refresh.
        if (settings != null && !settings.timeFormat.equals("12h")) {
            btnTime12.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setTimeFormat("12h");

            // Update widget
            WeatherUtils.updateWidgets(context);
        }
    }

    @OnClick(R.id.btn_time_24)
    void onTimeFormat24() {
        if (settings != null && !settings.timeFormat.equals("24h")) {
            btnTime24.startAnimation(ResourceConstants.fadeAnimation);
            settingsPresenter.setTimeFormat("24h");

            // Update widget
            WeatherUtils.updateWidgets(context);
        }
    }

    @OnClick(R.id.btn_setting_lock_screen_type)
    void onLockScreenUnlockTypeSettings() {
        showLockScreenUnlockTypeDialog();
    }

    @OnClick(R.id.btn_using_gps)
    void onUsingGPSState() {
        if (settings != null) {
            // When turning on with location permission, the flag is stored and either location
            // starts (if GPS is on) or the location settings screen opens. Without permission,
            // only the request is made.
            if (!settings.isUsingGPS) {
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    settingsPresenter.setUsingGps(true);
                    if (WeatherUtils.isGpsEnabled(context)) {
                        WeatherUtils.startLocationService(context);
                    } else {
                        PermissionHelper.getInstance().openLocationSettings(context);
                    }
                } else {
                    PermissionHelper.getInstance().requestLocationPermission(context);
                }
                // Runs on both branches above, so the flag is stored as on even while the
                // permission request is pending; a denial that arrives under code 1004 sets it
                // back off in onRequestPermissionsResult.
                settingsPresenter.setUsingGps(true);
            } else {
                settingsPresenter.setUsingGps(false);
            }
        }
    }

    @OnClick(R.id.btn_ongoing_notification)
    void ongoingNotificationState() {
        if (settings != null) {
            if (!settings.isOngoingNotification) {
                // If notifications are not enabled, the flag is not stored; the dialog offers the
                // app settings screen instead.
                if (PermissionHelper.getInstance().isNotificationEnabled(context)) {
                    settingsPresenter.setOngoingNotification(true);
                    startNotificationService();
                } else {
                    showNotificationPermissionDialog();
                }
            } else {
                settingsPresenter.setOngoingNotification(false);
            }
        }
    }

    @OnClick(R.id.btn_rain_snow)
    void onRainSnow() {
        if (settings != null) {
            // A plain toggle: the stored value is the inverse of the cached one, with no
            // permission or widget work. The rain/snow, daily temperature and weather news
            // handlers all follow this shape.
            if (!settings.isDailyRain) {
                settingsPresenter.setDailyRain(true);
            } else {
                settingsPresenter.setDailyRain(false);
            }
        }
    }

    @OnClick(R.id.btn_temperature)
    void onTemperature() {
        if (settings != null) {
            if (!settings.isDailyTemperature) {
                settingsPresenter.setDailyTemperature(true);
            } else {
                settingsPresenter.setDailyTemperature(false);
            }
        }
    }

    @OnClick(R.id.btn_weather_news)
    void onWeatherNews() {
        if (settings != null) {
            if (!settings.isWeatherNews) {
                settingsPresenter.setWeatherNews(true);
            } else {
                settingsPresenter.setWeatherNews(false);
            }
        }
    }

    /**
     * As the page's lock toggle: on, with overlay permission, stores it and starts the lock
     * screen, else asks for the permission (1002, handled in onActivityResult); off stores it and
     * stops the lock screen.
     */
    @OnClick(R.id.btn_lock_screen)
    void onLockScreenState() {
        if (settings != null) {
            if (!settings.isLockScreen) {
                if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                    settingsPresenter.setLockScreen(true);
                    LockScreenController.startLockScreen(context);
                } else {
                    PermissionHelper.getInstance().requestOverlayPermission(context);
                }
            } else {
                settingsPresenter.setLockScreen(false);
                LockScreenController.stopLockScreen(context);
            }
        }
    }

    @OnClick(R.id.btn_live_wallpaper)
    void onLiveWallpaperState() {
        // Both directions refresh the widgets after the new value is stored.
        if (settings != null) {
            if (!settings.isLiveWallpaper) {
                settingsPresenter.setLiveWallpaper(true);
            } else {
                settingsPresenter.setLiveWallpaper(false);
            }
            //update Widget UI
            WeatherUtils.updateWidgets(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 1004 and 1010 are acted on; every result, handled or not, is then passed to
        // super.
        switch (requestCode) {
            // location permission
            case 1004:
                // An empty grantResults array counts as a denial. On a grant the flag is not
                // written here, because onUsingGPSState has already stored it as on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //GPS start
                    if (WeatherUtils.isGpsEnabled(context)) {
                        WeatherUtils.startLocationService(context);
                    } else {
                        PermissionHelper.getInstance().openLocationSettings(context);
                    }
                } else {
                    // A denial rolls back the flag that onUsingGPSState stored as on, and tells
                    // the user why.
                    settingsPresenter.setUsingGps(false);
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_location_permission_denied));
                }
                break;

            // phone state permission
            case 1010:
                // Only a denial is reported; no setting changes either way.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The choice is written straight to AppPreferences rather than through the presenter, so
     * showSettings does not show it.
     */
    private void showLockScreenUnlockTypeDialog() {
        // prevent open dialog more than once time
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The stored key is matched against optionValues to choose the preselected item. If
        // optionValues held three keys and the stored one were the second, the loop would stop at
        // i = 1 and selectedOption would become 1.
        String selectedValue = AppPreferences.getUnlockType(context);

        // The break makes the first match win if a key appears twice.
        for (int i = 0; i < optionValues.length; i++) {
            if (optionValues[i].equals(selectedValue)) {
                selectedOption = i;
                break;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        // The items are the display labels, so the index the dialog reports also indexes
        // optionValues.
        builder.items(displayNames);

        // This callback only records the index. Nothing is saved until the callback passed to
        // builder.onPositive runs.
        builder.itemsCallbackSingleChoice(selectedOption, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                selectedOption = which;
                // Returning true lets the tapped choice become checked.
                return true;
            }
        });

        // Makes the single-choice callback run on every tap rather than only on confirm, which
        // keeps selectedOption current before Done is pressed.
        builder.alwaysCallSingleChoiceCallback();

        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_done));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Saves the key at the last tapped index. Cancel saves nothing, but selectedOption
                // keeps the tapped index until a later opening matches the stored key again.
                AppPreferences.setUnlockType(context, optionValues[selectedOption]);
            }
        });

        // Kept in the field so the repeat-open check above can see whether it is still showing.
        dialog = builder.build();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // overlay permission
        if (requestCode == 1002) {
            // resultCode is not consulted; the overlay permission is read again directly, so the
            // outcome depends only on what the user left enabled.
            if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                // Same steps as turning the lock screen on in onLockScreenState, plus a phone
                // state permission request when that permission is missing.
                settingsPresenter.setLockScreen(true);
                LockScreenController.startLockScreen(context);
                if (!PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
                    PermissionHelper.getInstance().requestPhoneStatePermission(context);
                }

            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_overlay_permission_denied));
            }
        }

        // notification settings
        if (requestCode == 1009) {
            // Re-checks whether notifications are now enabled, again ignoring resultCode; on
            // success it stores the flag and starts the service, the steps
            // ongoingNotificationState skipped.
            if (PermissionHelper.getInstance().isNotificationEnabled(context)) {
                settingsPresenter.setOngoingNotification(true);
                startNotificationService();
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_push_notification_disable));
            }
        }

        // Reached for every request code, after the checks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showNotificationPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.content(context.getString(R.string.lbl_require_notification_enable));
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_enable));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Only opens the app's system settings; nothing is stored here.
                PermissionHelper.getInstance().openAppSettings(context);
            }
        });

        // Held in a local variable, so unlike the unlock type dialog it has no check against
        // opening twice.
        MaterialDialog dialog = builder.build();
        dialog.show();
    }
}
