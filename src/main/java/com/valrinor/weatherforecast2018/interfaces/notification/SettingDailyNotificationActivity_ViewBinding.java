/*
 * Connects the settings activity's annotated fields and click handlers to views under a given
 * root. Each view is looked up by id, stored in the target's field, and, where it has a handler,
 * given a listener that forwards clicks to that handler. A missing view stops construction with an
 * error naming the field or method from its description string.
 */
package com.valrinor.weatherforecast2018.interfaces.notification;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

/**
 * Wires the activity's fields and click handlers. unbind() undoes both and may run only once.
 */
public class SettingDailyNotificationActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, which is how a second call is detected.
   */
  private SettingDailyNotificationActivity target;

  private View viewDailyNotificationEnable;

  private View viewBack;

  private View viewMorningTime;

  private View viewAfternoonTime;

  private View viewMorningLocation;

  private View viewAfternoonLocation;

  public SettingDailyNotificationActivity_ViewBinding(final SettingDailyNotificationActivity target,
      View source) {
    this.target = target;

    View view;
    // This view is both a field and a click target, so one lookup fills the field and also
    // receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_daily_notification_enable, "field 'btnDailyNotificationEnable' and method 'onDailyNotificationState'");
    target.btnDailyNotificationEnable = Utils.castView(view, R.id.btn_daily_notification_enable, "field 'btnDailyNotificationEnable'", TextView.class);
    viewDailyNotificationEnable = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not switch the
    // toggle twice or open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDailyNotificationState();
      }
    });
    // Display-only views are found and cast in one call. A view of another type fails the cast
    // with an error naming the field.
    target.tvMorningTime = Utils.findRequiredViewAsType(source, R.id.tv_morning_time, "field 'tvMorningTime'", TextView.class);
    target.viewMorningDisable = Utils.findRequiredViewAsType(source, R.id.view_morning_disable, "field 'viewMorningDisable'", TextView.class);
    target.tvAfternoonTime = Utils.findRequiredViewAsType(source, R.id.tv_afternoon_time, "field 'tvAfternoonTime'", TextView.class);
    target.viewAfternoonDisable = Utils.findRequiredViewAsType(source, R.id.view_afternoon_disable, "field 'viewAfternoonDisable'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    // Click-only views are kept in fields only so unbind() can clear their listeners.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_morning_time, "method 'onMorningTimeSetting'");
    viewMorningTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMorningTimeSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_afternoon_time, "method 'onAfternoonTimeSetting'");
    viewAfternoonTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAfternoonTimeSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_morning_location, "method 'onMorningLocationSetting'");
    viewMorningLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMorningLocationSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_afternoon_location, "method 'onAfternoonLocationSetting'");
    viewAfternoonLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAfternoonLocationSetting();
      }
    });
  }

  @Override
  public void unbind() {
    SettingDailyNotificationActivity target = this.target;
    // A second call throws here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before listeners are removed; the views themselves are not otherwise
    // changed.
    target.btnDailyNotificationEnable = null;
    target.tvMorningTime = null;
    target.viewMorningDisable = null;
    target.tvAfternoonTime = null;
    target.viewAfternoonDisable = null;
    target.scrollView = null;
    target.llAdsContainer = null;

    // Removing the listeners breaks each view's link back to the activity through its anonymous
    // listener.
    viewDailyNotificationEnable.setOnClickListener(null);
    viewDailyNotificationEnable = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMorningTime.setOnClickListener(null);
    viewMorningTime = null;
    viewAfternoonTime.setOnClickListener(null);
    viewAfternoonTime = null;
    viewMorningLocation.setOnClickListener(null);
    viewMorningLocation = null;
    viewAfternoonLocation.setOnClickListener(null);
    viewAfternoonLocation = null;
  }
}
