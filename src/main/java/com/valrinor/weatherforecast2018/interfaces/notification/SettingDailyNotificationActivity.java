/*
 * Screen where the user turns daily weather notifications on or off and picks a morning time, an
 * afternoon time and the locations for each. It implements DailyNotificationView: the presenter
 * pushes stored state into it on creation, and choices made in the time pickers and location
 * dialogs go back to the presenter to be saved. The toggle field enabled changes only through
 * setEnabledState, so a tap stores the new flag and the screen updates only when the presenter
 * calls that method. Morning times must fall in hours 0–11 and afternoon times in 12–23; any other
 * pick shows an alert and is not saved.
 */
package com.valrinor.weatherforecast2018.interfaces.notification;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.interfaces.notification.adapter.LocationSelectAdapter;
import com.valrinor.weatherforecast2018.interfaces.notification.model.LocationItem;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.notification.NotificationRouter;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;

import java.util.ArrayList;

public class SettingDailyNotificationActivity extends BaseActivity implements DailyNotificationView {
    @BindView(R.id.btn_daily_notification_enable)
    TextView btnDailyNotificationEnable;
    @BindView(R.id.tv_morning_time)
    TextView tvMorningTime;
    @BindView(R.id.view_morning_disable)
    TextView viewMorningDisable;
    @BindView(R.id.tv_afternoon_time)
    TextView tvAfternoonTime;
    @BindView(R.id.view_afternoon_disable)
    TextView viewAfternoonDisable;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;

    private Context context;
    /**
     * Mirrors the stored on/off flag. The toggle click reads it to decide which way to switch.
     */
    private boolean enabled = true;
    private TimePickerDialog timePickerDialog;
    /**
     * Records which time the open picker edits. The click handler sets it before showTimeDialog,
     * and it is read when a time is chosen.
     */
    private boolean isMorningTime = true;
    private DailyNotificationPresenter presenter;
    /**
     * Hold the displayed times so the picker opens at them. setMorningTime and setAfternoonTime
     * fill them.
     */
    private DailyNotification morningNotification = new DailyNotification();
    private DailyNotification afternoonNotification = new DailyNotification();

    private MaterialDialog selectDialog;
    /**
     * Selects which list the location dialog edits and which one its Set button saves.
     */
    private boolean isMorningLocation = true;
    private LocationSelectAdapter locationAdapter;
    /**
     * These list objects are kept for the life of the screen and only refilled, because the
     * location adapter is built on them directly.
     */
    private ArrayList<LocationItem> morningLocations = new ArrayList<>();
    private ArrayList<LocationItem> afternoonLocations = new ArrayList<>();

    private boolean is24HourFormat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_daily_notification);
        // Views must be bound before loadViewState, which writes into them through the view
        // methods.
        ButterKnife.bind(this);
        context = this;
        presenter = new DailyNotificationPresenter(this);
        presenter.setView(this);
        presenter.loadViewState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateScrollMargin();
    }

    // Keeps the scroll content clear of the banner ad when one is shown
    private void updateScrollMargin() {
        ViewGroup adView = AdHolder.otherBannerAd;
        if (adView != null && adView.isEnabled()) {
            // The cast assumes the scroll view sits in a LinearLayout. When no enabled ad exists,
            // the margin is left as it was.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.bottomMargin = AdHolder.otherBannerAd.getHeight();
            scrollView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the presenter from the event bus before the activity is destroyed.
        presenter.detach();
        super.onDestroy();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.btn_daily_notification_enable)
    void onDailyNotificationState() {
        // Switching off only stores the flag. Switching on first checks that the app may post
        // notifications. If it may not, a dialog offers the system settings and nothing is stored;
        // otherwise both alarms are scheduled and the flag is stored.
        if (enabled) {
            //Disable
            presenter.setNotificationEnabled(false);
        } else {
            //Enable alarm
            if (!PermissionHelper.getInstance().isNotificationEnabled(getContext())) {
                showEnableDialog();
                return;
            } else {
                presenter.scheduleNotifications();
            }

            presenter.setNotificationEnabled(true);
        }
    }

    @OnClick(R.id.btn_morning_location)
    void onMorningLocationSetting() {
        isMorningLocation = true;
        showLocationDialog();
    }

    @OnClick(R.id.btn_afternoon_location)
    void onAfternoonLocationSetting() {
        isMorningLocation = false;
        showLocationDialog();
    }

    @OnClick(R.id.btn_setting_morning_time)
    void onMorningTimeSetting() {
        isMorningTime = true;
        showTimeDialog(morningNotification);
    }

    @OnClick(R.id.btn_setting_afternoon_time)
    void onAfternoonTimeSetting() {
        isMorningTime = false;
        showTimeDialog(afternoonNotification);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Applied on every call, so the stored state shows when the screen opens.
        this.enabled = enabled;
        if (enabled) {
            btnDailyNotificationEnable.setBackgroundResource(R.drawable.btn_on);
            btnDailyNotificationEnable.setText(context.getString(R.string.lbl_on));
            viewMorningDisable.setVisibility(View.GONE);
            viewAfternoonDisable.setVisibility(View.GONE);
        } else {
            btnDailyNotificationEnable.setBackgroundResource(R.drawable.btn_off);
            btnDailyNotificationEnable.setText(context.getString(R.string.lbl_off));
            viewMorningDisable.setVisibility(View.VISIBLE);
            viewAfternoonDisable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMorningTime(int hours, int minutes) {
        // Storing the time lets showTimeDialog open the picker at the current value;
        // setAfternoonTime does the same for the afternoon.
        morningNotification.hours = hours;
        morningNotification.minutes = minutes;
        String timeString = "";
        // 12-hour mode shows the hour 0 as 12, with " AM" appended: 00:15 shows as "12:15 AM".
        // is24HourFormat must already be set.
        int hour12 = is24HourFormat || hours != 0 ? hours : 12;
        timeString += WeatherUtils.padZero(hour12) + ":";
        timeString += WeatherUtils.padZero(minutes);
        if (!is24HourFormat) timeString += " AM";
        tvMorningTime.setText(timeString.trim());
    }

    @Override
    public void setAfternoonTime(int hours, int minutes) {
        afternoonNotification.hours = hours;
        afternoonNotification.minutes = minutes;
        String timeString = "";
        // 12-hour mode subtracts 12 past noon: hours 15 shows as 3 with " PM", and hours 12 stays
        // 12. In 24-hour mode 15 stays 15.
        int hour24 = is24HourFormat || hours == 12 ? hours : (hours - 12);
        timeString += WeatherUtils.padZero(hour24) + ":";
        timeString += WeatherUtils.padZero(minutes);
        if (!is24HourFormat) timeString += " PM";
        tvAfternoonTime.setText(timeString.trim());
    }

    private void showTimeDialog(DailyNotification data) {
        // Returns without building a new dialog while one is showing, so a second tap cannot
        // replace the open picker or change its mode.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            return;
        }
        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                // Example: picking 14:30 while editing the morning time shows the morning alert
                // and saves nothing. Picking 09:30 updates the label and saves, which also
                // reschedules if notifications are on.
                if (isMorningTime) {
                    if (hours >= 12) {//Alert
                        String alertText = context.getString(R.string.lbl_alert_setting_morning_time);
                        // In 12-hour mode the range in the alert text gets AM or PM marks. The
                        // afternoon end 23:59 is rewritten as 11:59 PM to match the picker's
                        // display.
                        if (!is24HourFormat) {
                            alertText = alertText.replaceAll("00\\:00", "00:00 AM");
                            alertText = alertText.replaceAll("11\\:59", "11:59 AM");
                        }
                        showMessage(alertText);
                    } else {
                        // The label is updated before storage. saveMorningTime reads the cached
                        // settings, so loadViewState must already have run.
                        setMorningTime(hours, minutes);
                        presenter.saveMorningTime(hours, minutes);
                    }
                } else {
                    if (hours < 12) {//Alert
                        String alertText = context.getString(R.string.lbl_alert_setting_afternoon_time);
                        if (!is24HourFormat) {
                            alertText = alertText.replaceAll("12\\:00", "12:00 PM");
                            alertText = alertText.replaceAll("23\\:59", "11:59 PM");
                        }
                        showMessage(alertText);
                    } else {
                        setAfternoonTime(hours, minutes);
                        presenter.saveAfternoonTime(hours, minutes);
                    }
                }
            }
        }, data.hours, data.minutes, is24HourFormat);
        // The title follows isMorningTime, as set by the click handler that opened the picker.
        timePickerDialog.setTitle(isMorningTime ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));
        timePickerDialog.show();
    }

    /**
     * Only opens the app settings screen; the enable flag is not stored here.
     */
    private void showEnableDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.lbl_require_notification_enable));
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_enable));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                PermissionHelper.getInstance().openAppSettings(context);
            }
        });
        builder.build().show();
    }

    private void showLocationDialog() {
        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }
        if (isMorningLocation) {
            // A fresh adapter is built each time over the chosen list, so the dialog shows that
            // list's current items.
            locationAdapter = new LocationSelectAdapter(context, morningLocations);
        } else {
            locationAdapter = new LocationSelectAdapter(context, afternoonLocations);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.subview_select_locations, null);
        RecyclerView rvSearchLocatons = view.findViewById(R.id.rv_select_locations);
        rvSearchLocatons.setLayoutManager(new LinearLayoutManager(context));
        rvSearchLocatons.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        rvSearchLocatons.setAdapter(locationAdapter);

        StringBuilder title = new StringBuilder();
        title.append(context.getString(R.string.lbl_set_locations)).append(" - ");
        title.append(isMorningLocation ? context.getString(R.string.lbl_morning) : context.getString(R.string.lbl_afternoon));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title.toString().trim());
        builder.customView(view, false);
        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_set));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The Set button passes the whole list, and the presenter keeps only the items
                // whose selected flag is set. Cancel saves nothing.
                if (isMorningLocation) {
                    presenter.saveMorningLocations(morningLocations);
                } else {
                    presenter.saveAfternoonLocations(afternoonLocations);
                }
            }
        });

        selectDialog = builder.build();
        selectDialog.show();
    }

    @Override
    public void setMorningLocations(ArrayList<LocationItem> locationList) {
        // Clears and refills instead of replacing the list, so the field keeps the same object the
        // location dialog's adapter is built on.
        morningLocations.clear();
        morningLocations.addAll(locationList);
    }

    @Override
    public void setAfternoonLocations(ArrayList<LocationItem> locationList) {
        afternoonLocations.clear();
        afternoonLocations.addAll(locationList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1009. If notifications may now be posted, the flag is stored
        // and both alarms are scheduled; otherwise a toast alert is shown.
        if (requestCode == 1009) {
            if (PermissionHelper.getInstance().isNotificationEnabled(context)) {
                presenter.setNotificationEnabled(true);
                presenter.scheduleNotifications();
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_push_notification_disable));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTimeFormat24h(boolean is24h) {
        // Must be set before the time setters run, since they format from it. The picker also
        // opens in this mode.
        is24HourFormat = is24h;
    }

    @Override
    public void setAlarm(int requestCode, int hours, int minutes) {
        // The notification id doubles as the request code handed to NotificationRouter, which
        // keeps the morning and afternoon alarms separate.
        NotificationRouter.dispatchServiceCommand(context, requestCode, hours, minutes);
    }

    @Override
    public void cancelAlarm() {
        // Cancelling goes through NotificationRouter.refreshWeatherService. The presenter calls
        // this before scheduling the alarms again.
        NotificationRouter.refreshWeatherService(context);
    }
}
