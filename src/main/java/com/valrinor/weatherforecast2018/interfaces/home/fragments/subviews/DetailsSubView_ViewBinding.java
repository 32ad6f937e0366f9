/*
 * Connects the five view fields of a DetailsSubView to the views with matching ids inside an
 * inflated layout, and later clears them. The constructor fills the fields at once. unbind drops
 * the target and nulls every field, so the subview must not touch those views afterwards.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class DetailsSubView_ViewBinding implements Unbinder {
 private DetailsSubView target;

 public DetailsSubView_ViewBinding(DetailsSubView target, View view) {
  this.target = target;

  // Each lookup fails with an exception naming the field if the id is missing or the view has
  // another type, so a layout change surfaces at bind time.
  target.ivThumbnailDetails = Utils.findRequiredViewAsType(view, R.id.iv_thumbnail_details, "field 'ivThumbnailDetails'", ImageView.class);
  target.tvTemperatureDetails = Utils.findRequiredViewAsType(view, R.id.tv_temperature_details, "field 'tvTemperatureDetails'", TextView.class);
  target.tvHumidityDetails = Utils.findRequiredViewAsType(view, R.id.tv_humidity_details, "field 'tvHumidityDetails'", TextView.class);
  target.tvCloudCoverDetails = Utils.findRequiredViewAsType(view, R.id.tv_cloud_cover_details, "field 'tvCloudCoverDetails'", TextView.class);
  target.tvOzoneDetails = Utils.findRequiredViewAsType(view, R.id.tv_ozone_details, "field 'tvOzoneDetails'", TextView.class);
 }

 @Override
 public void unbind() {
  DetailsSubView target = this.target;
  // A second unbind call throws rather than silently repeating.
  if (target == null) throw new IllegalStateException("Bindings already cleared.");
  this.target = null;

  target.ivThumbnailDetails = null;
  target.tvTemperatureDetails = null;
  target.tvHumidityDetails = null;
  target.tvCloudCoverDetails = null;
  target.tvOzoneDetails = null;
 }
}
