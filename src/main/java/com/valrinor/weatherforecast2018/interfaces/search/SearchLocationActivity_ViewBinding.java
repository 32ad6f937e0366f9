/*
 * Connects SearchLocationActivity to its layout. The constructor looks up each required view by id
 * and assigns it to the activity's field. For three clickable views it adds listeners that call
 * onSearch or onClearTextSearch. It keeps those three views so unbind can remove their listeners.
 * unbind nulls every field and can succeed only once, because target is cleared on the first call.
 */
package com.valrinor.weatherforecast2018.interfaces.search;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewRegular;

public class SearchLocationActivity_ViewBinding implements Unbinder {
    public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
        this.target = target;

        View view;
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        // The same view is both a field and a click target, and the description string names both
        // for the error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched' and method 'onSearch'");

        target.tvRecentAddressSearched = Utils.castView(view, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched'",
                TextViewRegular.class);
        viewRecentAddressSearched = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so one tap starts one search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearch();
            }
        });
        target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
        target.tvLocalCities = Utils.findRequiredViewAsType(source, R.id.tv_local_cities, "field 'tvLocalCities'", TextViewRegular.class);
        target.rvLocalCities = Utils.findRequiredViewAsType(source, R.id.rv_local_cities, "field 'rvLocalCities'", RecyclerView.class);
        target.rvFamousCities = Utils.findRequiredViewAsType(source, R.id.rv_famous_cities, "field 'rvFamousCities'", RecyclerView.class);
        target.scrollFamousLocalCities = Utils.findRequiredViewAsType(source, R.id.scroll_famous_local_cities, "field 'scrollFamousLocalCities'"
                , NestedScrollView.class);
        target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
        target.tvNoAddressFound = Utils.findRequiredViewAsType(source, R.id.tv_no_address_found, "field 'tvNoAddressFound'", TextViewLight.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // The search icon has no field in the activity. It is kept only in viewSearch so unbind
        // can detach its listener.
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearch();
            }
        });
        // The close icon calls onClearTextSearch, which either clears the text or finishes the
        // screen.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClearTextSearch'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClearTextSearch();
            }
        });
    }

    /**
     * target is cleared before the fields, so a second call finds null and throws.
     */
    @Override
    public void unbind() {
        SearchLocationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.etSearch = null;
            target.tvRecentAddressSearched = null;
            target.rvAddress = null;
            target.tvLocalCities = null;
            target.rvLocalCities = null;
            target.rvFamousCities = null;
            target.scrollFamousLocalCities = null;
            target.llAdsContainer = null;
            target.tvNoAddressFound = null;
            target.progressBar = null;
            // Removing the listeners stops these views from holding the activity through the
            // listener closures.
            this.viewRecentAddressSearched.setOnClickListener(null);
            this.viewRecentAddressSearched = null;
            this.viewSearch.setOnClickListener(null);
            this.viewSearch = null;
            this.viewClose.setOnClickListener(null);
            this.viewClose = null;
        }
    }

    private View viewSearch;
    private View viewClose;
    private View viewRecentAddressSearched;
    private SearchLocationActivity target;
}
