/*
 * Connects the views of a PrecipitationSubview to the matching views under a source view, and
 * later disconnects them, following ButterKnife's Unbinder contract. The constructor looks up
 * thirteen views and stores each in a field of the target: four rows, each with a text view, an
 * image view and a number text view, plus one LinearLayout. unbind clears those fields and the
 * stored target. The binding is one-shot: after unbind it cannot be reused, and a second unbind
 * throws.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class PrecipitationSubview_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the same target. It becomes null once unbind has run, which is
     * how a repeated unbind is detected.
     */
    private PrecipitationSubview target;

    /**
     * Each lookup uses Utils.findRequiredViewAsType, which throws an exception naming the quoted
     * field when the id is missing under source or the view has another type. A layout lacking any
     * of these ids stops construction at that lookup, with earlier fields already assigned.
     */
    public PrecipitationSubview_ViewBinding(PrecipitationSubview view, View source) {
        this.target = view;
        view.tvPrecipitationFirst = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_first, "field 'tvPrecipitationFirst'", TextView.class);
        view.ivPrecipitationFirst = Utils.findRequiredViewAsType(source, R.id.iv_precipitation_first, "field 'ivPrecipitationFirst'", ImageView.class);
        view.tvNumberPrecipitationFirst = Utils.findRequiredViewAsType(source, R.id.tv_number_precipitation_first, "field 'tvNumberPrecipitationFirst'", TextView.class);
        view.tvPrecipitationSecond = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_second, "field 'tvPrecipitationSecond'", TextView.class);
        view.ivPrecipitationSecond = Utils.findRequiredViewAsType(source, R.id.iv_precipitation_second, "field 'ivPrecipitationSecond'", ImageView.class);
        view.tvNumberPrecipitationSecond = Utils.findRequiredViewAsType(source, R.id.tv_number_precipitation_second, "field 'tvNumberPrecipitationSecond'", TextView.class);
        view.tvPrecipitationThird = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_third, "field 'tvPrecipitationThird'", TextView.class);
        view.ivPrecipitationThird = Utils.findRequiredViewAsType(source, R.id.iv_precipitation_third, "field 'ivPrecipitationThird'", ImageView.class);
        view.tvNumberPrecipitationThird = Utils.findRequiredViewAsType(source, R.id.tv_number_precipitation_third, "field 'tvNumberPrecipitationThird'", TextView.class);
        view.tvPrecipitationFour = Utils.findRequiredViewAsType(source, R.id.tv_precipitation_four, "field 'tvPrecipitationFour'", TextView.class);
        view.ivPrecipitationFour = Utils.findRequiredViewAsType(source, R.id.iv_precipitation_four, "field 'ivPrecipitationFour'", ImageView.class);
        view.tvNumberPrecipitationFour = Utils.findRequiredViewAsType(source, R.id.tv_number_precipitation_four, "field 'tvNumberPrecipitationFour'", TextView.class);
        view.llPrecipitation = Utils.findRequiredViewAsType(source, R.id.ll_precipitation, "field 'llPrecipitation'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PrecipitationSubview precipitationSubview = this.target;
        // target is cleared just below, so any later call to unbind ends up in this guard.
        if (precipitationSubview == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Setting every field to null drops the target's references to the bound views, so the
        // target no longer holds them after unbinding.
        precipitationSubview.tvPrecipitationFirst = null;
        precipitationSubview.ivPrecipitationFirst = null;
        precipitationSubview.tvNumberPrecipitationFirst = null;
        precipitationSubview.tvPrecipitationSecond = null;
        precipitationSubview.ivPrecipitationSecond = null;
        precipitationSubview.tvNumberPrecipitationSecond = null;
        precipitationSubview.tvPrecipitationThird = null;
        precipitationSubview.ivPrecipitationThird = null;
        precipitationSubview.tvNumberPrecipitationThird = null;
        precipitationSubview.tvPrecipitationFour = null;
        precipitationSubview.ivPrecipitationFour = null;
        precipitationSubview.tvNumberPrecipitationFour = null;
        precipitationSubview.llPrecipitation = null;
    }
}
