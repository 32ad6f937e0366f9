/*
 * Looks up the three views of a location row by id, stores them in the holder's fields, and clears
 * those fields again on unbind. Construction must come first, and unbind may run only once: a
 * second call throws because target is already null.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class MyLocationAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyLocationAdapter.ViewHolder target;

    /**
     * Each lookup throws if the id is missing or the view has another type, so a row layout that
     * lacks any of the three views fails here.
     */
    public MyLocationAdapter$ViewHolder_ViewBinding(MyLocationAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.llMyLocation = Utils.findRequiredViewAsType(view, R.id.ll_my_location, "field 'llMyLocation'", LinearLayout.class);
        viewHolder.tvAddressLocation = Utils.findRequiredViewAsType(view, R.id.tv_address_location, "field 'tvAddressLocation'", TextView.class);
        viewHolder.ivDelete = Utils.findRequiredViewAsType(view, R.id.iv_delete_my_location, "field 'ivDelete'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyLocationAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder != null) {
            this.target = null;
            viewHolder.llMyLocation = null;
            viewHolder.tvAddressLocation = null;
            viewHolder.ivDelete = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
