/*
 * Attaches an hourly-forecast row's ViewHolder fields to the views of its inflated item layout and
 * detaches them again. The constructor resolves the five views by id from the source view and
 * assigns them. unbind may run once, and it nulls the holder reference and every field.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;

public class AdapterWeatherHour$ViewHolder_ViewBinding implements Unbinder {
    private AdapterWeatherHour.ViewHolder target;

    /**
     * A missing id or a view of another type makes the lookup fail here, with the quoted field
     * name in the message.
     */
    public AdapterWeatherHour$ViewHolder_ViewBinding(AdapterWeatherHour.ViewHolder target, View source) {
        this.target = target;
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHourItem, "field 'tvHour'", TextViewLight.class);
        target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourTypeItem, "field 'tvHourType'", TextViewLight.class);
        target.ivIconHourly = Utils.findRequiredViewAsType(source, R.id.ivIconHourly, "field 'ivIconHourly'", ImageView.class);
        target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextViewLight.class);
        target.llHour = Utils.findRequiredViewAsType(source, R.id.ll_hour, "field 'llHour'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AdapterWeatherHour.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means any later unbind hits the check above and
        // throws.
        this.target = null;
        target.tvHour = null;
        target.tvHourType = null;
        target.ivIconHourly = null;
        target.tvTemperature = null;
        target.llHour = null;
    }
}
