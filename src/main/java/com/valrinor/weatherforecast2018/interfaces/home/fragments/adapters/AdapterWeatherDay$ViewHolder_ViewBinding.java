/*
 * Connects a daily-forecast row's ViewHolder fields to the views inside its inflated item layout
 * and releases them again. The constructor stores the holder and fills its five view fields by id
 * from the source view, and unbind clears them, so the two run in that order and unbind runs once.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;

public class AdapterWeatherDay$ViewHolder_ViewBinding implements Unbinder {
    private AdapterWeatherDay.ViewHolder target;

    /**
     * Each lookup fails at once if the id is absent from source or the view found has another
     * type, and the quoted field name labels that error.
     */
    public AdapterWeatherDay$ViewHolder_ViewBinding(AdapterWeatherDay.ViewHolder target, View source) {
        this.target = target;
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day_item, "field 'tvDay'", TextViewLight.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_daily_item, "field 'ivIcon'", ImageView.class);
        target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tv_mintemperature_daily_item, "field 'tvMinTemperature'", TextViewLight.class);
        target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tv_maxtemperature_daily_item, "field 'tvMaxTemperature'", TextViewLight.class);
        target.viewDaily = Utils.findRequiredViewAsType(source, R.id.rl_day, "field 'viewDaily'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherDay.ViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvDay = null;
        target.ivIcon = null;
        target.tvMinTemperature = null;
        target.tvMaxTemperature = null;
        target.viewDaily = null;
    }
}
