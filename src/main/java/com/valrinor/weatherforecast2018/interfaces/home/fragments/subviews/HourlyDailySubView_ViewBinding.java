/*
 * Connects the six view fields of a HourlyDailySubView to views in its inflated layout and turns
 * the hourly and daily sections into click targets. The constructor looks up each required view,
 * keeps both clickable sections in its own fields, and attaches listeners that call
 * showHourlyDetail and showDailyDetail on the subview. unbind reverses all of it once: it nulls
 * the subview's fields, detaches both listeners and forgets the views.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class HourlyDailySubView_ViewBinding implements Unbinder {
 private HourlyDailySubView target;

 /**
  * Kept so unbind can remove the listener after the subview's own field has been cleared.
  */
 private View hourlyAddressView;

 private View dailyAddressView;

 public HourlyDailySubView_ViewBinding(final HourlyDailySubView target, View view) {
  this.target = target;

  target.ivHourlyArrow = Utils.findRequiredViewAsType(view, R.id.iv_hourly_arrow, "field 'ivHourlyArrow'", ImageView.class);
  target.rvHourlyWeatherAddress = Utils.findRequiredViewAsType(view, R.id.rv_hour_weather_address, "field 'rvHourlyWeatherAddress'", RecyclerView.class);
  // Looked up untyped first so the same view serves both the field cast and the click listener;
  // the description names both uses in any missing-view error.
  View viewLlHourly = Utils.findRequiredView(view, R.id.ll_hourly_address, "field 'llHourlyAddress' and method 'showHourlyDetail'");
  target.llHourlyAddress = Utils.castView(viewLlHourly, R.id.ll_hourly_address, "field 'llHourlyAddress'", LinearLayout.class);
  hourlyAddressView = viewLlHourly;
  // The debouncing listener drops extra taps that arrive in quick succession, so a double tap
  // requests one detail screen.
  viewLlHourly.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.showHourlyDetail();
   }
  });
  target.ivDailyArrow = Utils.findRequiredViewAsType(view, R.id.iv_daily_arrow, "field 'ivDailyArrow'", ImageView.class);
  target.rvDailyWeatherAddress = Utils.findRequiredViewAsType(view, R.id.rv_day_weather_address, "field 'rvDailyWeatherAddress'", RecyclerView.class);
  View viewLlDaily = Utils.findRequiredView(view, R.id.ll_daily_address, "field 'llDailyAddress' and method 'showDailyDetail'");
  target.llDailyAddress = Utils.castView(viewLlDaily, R.id.ll_daily_address, "field 'llDailyAddress'", LinearLayout.class);
  dailyAddressView = viewLlDaily;
  viewLlDaily.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.showDailyDetail();
   }
  });
 }

 @Override
 public void unbind() {
  HourlyDailySubView target = this.target;
  // Throws on a second call, so the cleanup below runs at most once.
  if (target == null) throw new IllegalStateException("Bindings already cleared.");
  this.target = null;

  target.ivHourlyArrow = null;
  target.rvHourlyWeatherAddress = null;
  target.llHourlyAddress = null;
  target.ivDailyArrow = null;
  target.rvDailyWeatherAddress = null;
  target.llDailyAddress = null;

  // Removing the listeners stops the views from holding the subview through the anonymous
  // listeners.
  hourlyAddressView.setOnClickListener(null);
  hourlyAddressView = null;
  dailyAddressView.setOnClickListener(null);
  dailyAddressView = null;
 }
}
