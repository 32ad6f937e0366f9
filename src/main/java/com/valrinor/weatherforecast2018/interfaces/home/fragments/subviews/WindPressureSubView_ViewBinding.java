/*
 * Binds the two wind images and the three TextViewLight texts of a WindPressureSubView from a
 * source view, and clears them in unbind. Each lookup throws if its id is missing or its view is
 * of another type.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;

public class WindPressureSubView_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private WindPressureSubView target;

    public WindPressureSubView_ViewBinding(WindPressureSubView view, View source) {
        this.target = view;
        view.ivWindMini = Utils.findRequiredViewAsType(source, R.id.iv_wind_mini, "field 'ivWindMini'", ImageView.class);
        view.ivWindLarge = Utils.findRequiredViewAsType(source, R.id.iv_wind_large, "field 'ivWindLarge'", ImageView.class);
        view.tvWindBearingAddress = Utils.findRequiredViewAsType(source, R.id.tv_wind_bearing, "field 'tvWindBearingAddress'", TextViewLight.class);
        view.tvWindSpeedAddress = Utils.findRequiredViewAsType(source, R.id.tv_win_speed_address, "field 'tvWindSpeedAddress'", TextViewLight.class);
        view.tvPressureAddress = Utils.findRequiredViewAsType(source, R.id.tv_pressure_address, "field 'tvPressureAddress'", TextViewLight.class);
    }

    @Override
    public void unbind() {
        WindPressureSubView windPressureSubView = this.target;
        // A second unbind throws here because the first one set target to null, so the fields are
        // cleared only once.
        if (windPressureSubView == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        windPressureSubView.ivWindMini = null;
        windPressureSubView.ivWindLarge = null;
        windPressureSubView.tvWindBearingAddress = null;
        windPressureSubView.tvWindSpeedAddress = null;
        windPressureSubView.tvPressureAddress = null;
    }
}
