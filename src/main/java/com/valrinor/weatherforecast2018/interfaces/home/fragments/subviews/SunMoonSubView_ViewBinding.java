/*
 * Binds the five views of a SunMoonSubView from a source view: the moon image and name, the
 * circular seek bar, and the sunrise and sunset texts. unbind clears them again. Each lookup
 * throws when its id is missing or its view has the wrong type.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.CircularSeekBar;

public class SunMoonSubView_ViewBinding implements Unbinder {
    private SunMoonSubView target;

    public SunMoonSubView_ViewBinding(SunMoonSubView view, View source) {
        this.target = view;
        view.ivWaxingAddress = Utils.findRequiredViewAsType(source, R.id.iv_waxing_address, "field 'ivWaxingAddress'", ImageView.class);
        view.tvWaxingAddress = Utils.findRequiredViewAsType(source, R.id.tv_waxing_address, "field 'tvWaxingAddress'", TextView.class);
        view.circularSeekBar = Utils.findRequiredViewAsType(source, R.id.circularSeekBar, "field 'circularSeekBar'", CircularSeekBar.class);
        view.tvSunriseAddress = Utils.findRequiredViewAsType(source, R.id.tv_sunrise_address, "field 'tvSunriseAddress'", TextView.class);
        view.tvSunsetAddress = Utils.findRequiredViewAsType(source, R.id.tv_sunset_address, "field 'tvSunsetAddress'", TextView.class);
    }

    @Override
    public void unbind() {
        SunMoonSubView sunMoonSubView = this.target;
        // target is set to null right after this check, so a second unbind always throws here
        // instead of clearing the fields twice.
        if (sunMoonSubView == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        sunMoonSubView.ivWaxingAddress = null;
        sunMoonSubView.tvWaxingAddress = null;
        sunMoonSubView.circularSeekBar = null;
        sunMoonSubView.tvSunriseAddress = null;
        sunMoonSubView.tvSunsetAddress = null;
    }
}
