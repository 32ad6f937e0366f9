/*
 * Connects MyLocationActivity to its layout. The constructor looks up each required view, casts it
 * into the activity's matching field, and attaches a debouncing click listener that forwards to
 * the activity's handler. Clickable views are kept in fields so that unbind can later clear their
 * listeners along with the activity's view fields. unbind may run only once.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class MyLocationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind call throw.
   */
  private MyLocationActivity target;

  private View btnBackView;

  private View addLocationView;

  private View currentLocationView;

  private View selectToDeleteView;

  private View selectAllView;

  private View deleteSelectedView;

  /**
   * source is the root that is searched. Each lookup names the field and handler, so a missing or
   * wrongly typed view fails with a message saying which binding broke.
   */
  public MyLocationActivity_ViewBinding(MyLocationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back_my_location, "field 'btnBackMyLocation' and method 'onBack'");
    target.btnBackMyLocation = Utils.castView(view, R.id.btn_back_my_location, "field 'btnBackMyLocation'", LinearLayout.class);
    btnBackView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // calls onBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    // The same find, cast, store and listen pattern repeats for each clickable view below.
    view = Utils.findRequiredView(source, R.id.ll_add_my_location, "field 'llAddMyLocation' and method 'onAddLocation'");
    target.llAddMyLocation = Utils.castView(view, R.id.ll_add_my_location, "field 'llAddMyLocation'", LinearLayout.class);
    addLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_current_my_location, "field 'tvCurrentMyLocation' and method 'onChangeStateCurrentLocation'");
    target.tvCurrentMyLocation = Utils.castView(view, R.id.tv_current_my_location, "field 'tvCurrentMyLocation'", TextView.class);
    currentLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeStateCurrentLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_to_delete, "field 'ivSelectToDelete' and method 'onSelectToDelete'");
    target.ivSelectToDelete = Utils.castView(view, R.id.iv_select_to_delete, "field 'ivSelectToDelete'", AppCompatImageView.class);
    selectToDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectToDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_all, "field 'ivSelectAll' and method 'onSelectAllItem'");
    target.ivSelectAll = Utils.castView(view, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete_item_selected, "field 'ivDeleteItemSelected' and method 'onConfirmDeleteItemSelected'");
    target.ivDeleteItemSelected = Utils.castView(view, R.id.iv_delete_item_selected, "field 'ivDeleteItemSelected'", AppCompatImageView.class);
    deleteSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmDeleteItemSelected();
      }
    });
    // These two views are only looked up and typed, with no click handler, so no view field is
    // kept for them.
    target.rvMyLocation = Utils.findRequiredViewAsType(source, R.id.rv_my_location, "field 'rvMyLocation'", RecyclerView.class);
    target.adsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'adsContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MyLocationActivity target = this.target;
    // Reading target into a local and clearing the field first makes a repeated call fail at once
    // instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared so they no longer refer to views after unbinding.
    target.btnBackMyLocation = null;
    target.llAddMyLocation = null;
    target.tvCurrentMyLocation = null;
    target.ivSelectToDelete = null;
    target.ivSelectAll = null;
    target.ivDeleteItemSelected = null;
    target.rvMyLocation = null;
    target.adsContainer = null;

    // Each saved view drops its listener, which refers to the activity, before the reference to
    // the view itself is cleared.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    addLocationView.setOnClickListener(null);
    addLocationView = null;
    currentLocationView.setOnClickListener(null);
    currentLocationView = null;
    selectToDeleteView.setOnClickListener(null);
    selectToDeleteView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteSelectedView.setOnClickListener(null);
    deleteSelectedView = null;
  }
}
