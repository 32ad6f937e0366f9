/*
 * Wires DailyActivity's bound fields to views found under the given root view, and sends clicks on
 * btn_back to onBack. unbind() nulls those fields and removes the listener, and may run only once.
 */
package com.valrinor.weatherforecast2018.interfaces.daily;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;

/**
 * Binds the view fields and the back-button click of DailyActivity; unbind() undoes both.
 */
public class DailyActivity_ViewBinding implements Unbinder {
    private DailyActivity target;

    /**
     * The button is kept so unbind() can remove its click listener.
     */
    private View backButton;

    /**
     * Each findRequiredViewAsType lookup throws if the id is missing or the view has the wrong
     * type; the quoted text names the field in that error.
     */
    public DailyActivity_ViewBinding(DailyActivity target, View view) {
        this.target = target;
        target.ivBackground = Utils.findRequiredViewAsType(view, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.tvAddressName = Utils.findRequiredViewAsType(view, R.id.tv_address, "field 'tvAddressName'", TextViewLight.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextViewLight.class);
        target.rvDaily = Utils.findRequiredViewAsType(view, R.id.rv_hourly, "field 'rvDaily'", RecyclerView.class);
        target.llAdsContainer = Utils.findRequiredViewAsType(view, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.llBannerHourly = Utils.findRequiredViewAsType(view, R.id.ll_view_banner_hourly, "field 'llBannerHourly'", LinearLayout.class);
        // The view parameter is reused to hold the back button, so the root is no longer
        // referenced after this line.
        view = Utils.findRequiredView(view, R.id.btn_back, "method 'onBack'");
        backButton = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one double tap does not call
        // onBack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        DailyActivity target = this.target;
        // A second unbind call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so any later call sees the bindings as gone.
        this.target = null;

        target.ivBackground = null;
        target.tvAddressName = null;
        target.tvTitle = null;
        target.rvDaily = null;
        target.llAdsContainer = null;
        target.progressBar = null;
        target.llBannerHourly = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
