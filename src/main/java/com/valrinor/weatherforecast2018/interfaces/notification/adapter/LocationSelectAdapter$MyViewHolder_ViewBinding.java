/*
 * Fills in LocationSelectAdapter.MyViewHolder's view fields from an inflated row using
 * ButterKnife's Utils lookup. Each field is fetched by ID and checked against the expected widget
 * type. unbind() nulls those fields so the holder no longer references the views.
 */
package com.valrinor.weatherforecast2018.interfaces.notification.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class LocationSelectAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private LocationSelectAdapter.MyViewHolder target;

  public LocationSelectAdapter$MyViewHolder_ViewBinding(LocationSelectAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.tvLocationName = Utils.findRequiredViewAsType(source, R.id.tv_location_name, "field 'tvLocationName'", TextView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    LocationSelectAdapter.MyViewHolder target = this.target;
    // The target is cleared on the first unbind, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLocationName = null;
    target.cbSelect = null;
  }
}
