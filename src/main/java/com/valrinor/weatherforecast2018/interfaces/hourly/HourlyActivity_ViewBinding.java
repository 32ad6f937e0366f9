/*
 * Wires HourlyActivity's annotated fields to views in the given layout and sends back-button
 * clicks to onBack. unbind clears those fields and the click listener. It can run only once: a
 * second call throws, because target is already null.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly;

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

public class HourlyActivity_ViewBinding implements Unbinder {
    private HourlyActivity target;

    private View btnBackView;

    public HourlyActivity_ViewBinding(final HourlyActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted field description if the id is missing or the view is
        // not of the expected type.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddressName'", TextViewLight.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextViewLight.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.llBannerHourly = Utils.findRequiredViewAsType(source, R.id.ll_view_banner_hourly, "field 'llBannerHourly'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
        // The button is kept so that unbind can remove its listener.
        btnBackView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so one tap leads to one onBack call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        HourlyActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a second unbind hits the check above.
        this.target = null;

        target.ivBackground = null;
        target.tvAddressName = null;
        target.tvTitle = null;
        target.rvHourly = null;
        target.progressBar = null;
        target.llBannerHourly = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
