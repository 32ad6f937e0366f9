/*
 * Looks up the ten views of a TemperatureSubView under a source view and stores them in its
 * fields: six text views, one image view and three LinearLayouts. unbind clears them again. It
 * keeps the Unbinder contract of one bind followed by one unbind.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class TemperatureSubView_ViewBinding implements Unbinder {
    private TemperatureSubView target;

    /**
     * Every lookup is required. A missing id, or a view of another type, throws with the quoted
     * field name, so the layout must carry all ten ids with these types.
     */
    public TemperatureSubView_ViewBinding(TemperatureSubView view, View source) {
        this.target = view;
        view.tvMaxTemperatureAddress = Utils.findRequiredViewAsType(source, R.id.tv_max_temperature_address, "field 'tvMaxTemperatureAddress'", TextView.class);
        view.llMaxTemperature = Utils.findRequiredViewAsType(source, R.id.ll_max_temperature, "field 'llMaxTemperature'", LinearLayout.class);
        view.tvMinTemperatureAddress = Utils.findRequiredViewAsType(source, R.id.tv_min_temperature_address, "field 'tvMinTemperatureAddress'", TextView.class);
        view.llMinTemperature = Utils.findRequiredViewAsType(source, R.id.ll_min_temperature, "field 'llMinTemperature'", LinearLayout.class);
        view.tvTemperatureAddress = Utils.findRequiredViewAsType(source, R.id.tv_temperature_address, "field 'tvTemperatureAddress'", TextView.class);
        view.ivThumbnailAddress = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_address, "field 'ivThumbnailAddress'", ImageView.class);
        view.tvSummaryAddress = Utils.findRequiredViewAsType(source, R.id.tv_summary_address, "field 'tvSummaryAddress'", TextView.class);
        view.llTemperaturePadding = Utils.findRequiredViewAsType(source, R.id.ll_temperature_padding, "field 'llTemperaturePadding'", LinearLayout.class);
        view.tvFellLike = Utils.findRequiredViewAsType(source, R.id.tv_fell_like, "field 'tvFellLike'", TextView.class);
        view.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    }

    @Override
    public void unbind() {
        TemperatureSubView temperatureSubView = this.target;
        // Guards against a second unbind. target is set to null before the fields are cleared, so
        // the binding is marked as cleared first.
        if (temperatureSubView == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling each field lets the target drop its references to the views after unbinding.
        temperatureSubView.tvMaxTemperatureAddress = null;
        temperatureSubView.llMaxTemperature = null;
        temperatureSubView.tvMinTemperatureAddress = null;
        temperatureSubView.llMinTemperature = null;
        temperatureSubView.tvTemperatureAddress = null;
        temperatureSubView.ivThumbnailAddress = null;
        temperatureSubView.tvSummaryAddress = null;
        temperatureSubView.llTemperaturePadding = null;
        temperatureSubView.tvFellLike = null;
        temperatureSubView.tvRainProbability = null;
    }
}
