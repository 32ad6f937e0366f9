/*
 * Connects an AddressSearchAdapter.MyViewHolder to its row layout: the constructor finds the
 * required tv_address TextView in the item view and stores it in tvAddress, and unbind clears it.
 */
package com.valrinor.weatherforecast2018.interfaces.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class AddressSearchAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private AddressSearchAdapter.MyViewHolder target;

  public AddressSearchAdapter$MyViewHolder_ViewBinding(AddressSearchAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressSearchAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its field is cleared, so a second unbind hits the null check
    // above and throws.
    this.target = null;

    target.tvAddress = null;
  }
}
