/*
 * Connects the WebView, placeholder image and progress bar fields of a MapSubView to its inflated
 * layout, and makes two further views call showMapAddress when tapped. Those two views are held
 * only here, so unbind can detach their listeners after nulling the subview's fields. A second
 * unbind throws.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class MapSubView_ViewBinding implements Unbinder {
 private MapSubView target;

 private View zoomMapAddressView;

 private View overlayRadarMapView;

 public MapSubView_ViewBinding(final MapSubView target, View view) {
  this.target = target;

  target.mRadarMapView = Utils.findRequiredViewAsType(view, R.id.map_view_address, "field 'mRadarMapView'", WebView.class);
  target.mIvDefaultRadarMap = Utils.findRequiredViewAsType(view, R.id.iv_default_radar_map, "field 'mIvDefaultRadarMap'", ImageView.class);
  target.mProgress = Utils.findRequiredViewAsType(view, R.id.progress_bar_radar_address, "field 'mProgress'", ProgressBar.class);
  // This view has no field on the subview; it is looked up only to attach the click listener, and
  // a missing id fails at bind time.
  View viewIvZoom = Utils.findRequiredView(view, R.id.iv_zoom_map_address, "method 'showMapAddress'");
  zoomMapAddressView = viewIvZoom;
  viewIvZoom.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.showMapAddress();
   }
  });
  View viewBtnOverlay = Utils.findRequiredView(view, R.id.btn_overlay_radar_map, "method 'showMapAddress'");
  overlayRadarMapView = viewBtnOverlay;
  // Both views share one handler, so either tap opens the same address.
  viewBtnOverlay.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.showMapAddress();
   }
  });
 }

 @Override
 public void unbind() {
  MapSubView target = this.target;
  if (target == null) throw new IllegalStateException("Bindings already cleared.");
  this.target = null;

  target.mRadarMapView = null;
  target.mIvDefaultRadarMap = null;
  target.mProgress = null;

  zoomMapAddressView.setOnClickListener(null);
  zoomMapAddressView = null;
  overlayRadarMapView.setOnClickListener(null);
  overlayRadarMapView = null;
 }
}
