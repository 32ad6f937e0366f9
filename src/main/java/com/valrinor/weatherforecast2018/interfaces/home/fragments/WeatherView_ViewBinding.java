/*
 * Binds WeatherView's layout fields to views found under a source view by resource id through
 * ButterKnife's Utils, and clears them again on unbind. Every lookup is required: if an id is
 * absent or its view has another type the lookup throws, so the layout and these field types must
 * stay in step. Unbinding works once; it drops the target reference and sets every bound field to
 * null, so WeatherView stops holding these views.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomScrollView;

public class WeatherView_ViewBinding implements Unbinder {
    /**
     * The bound WeatherView; unbind sets it to null, which is how a second unbind is detected.
     */
    private WeatherView target;

    /**
     * Source must contain every id below; fields are filled in order, and a failed lookup ends the
     * constructor with the later fields still unset.
     */
    public WeatherView_ViewBinding(WeatherView target, View source) {
        this.target = target;

        // The quoted string is the field description used in the exception message when the view
        // is missing or of the wrong type.
        target.frHourlyDaily = Utils.findRequiredViewAsType(source, R.id.fr_hourly_daily, "field 'frHourlyDaily'", FrameLayout.class);
        target.frDetails = Utils.findRequiredViewAsType(source, R.id.fr_details, "field 'frDetails'", FrameLayout.class);
        target.frMap = Utils.findRequiredViewAsType(source, R.id.fr_map, "field 'frMap'", FrameLayout.class);
        target.frPrecipitation = Utils.findRequiredViewAsType(source, R.id.fr_precipitation, "field 'frPrecipitation'", FrameLayout.class);
        target.frWindPressure = Utils.findRequiredViewAsType(source, R.id.fr_wind_pressure, "field 'frWindPressure'", FrameLayout.class);
        target.frSunMoon = Utils.findRequiredViewAsType(source, R.id.fr_sun_moon, "field 'frSunMoon'", FrameLayout.class);
        target.tvTitleAddress = Utils.findRequiredViewAsType(source, R.id.tv_title_address, "field 'tvTitleAddress'", TextView.class);
        target.tvHourTimeAddress = Utils.findRequiredViewAsType(source, R.id.tv_hour_time_address, "field 'tvHourTimeAddress'", TextView.class);
        target.tvLockAddress = Utils.findRequiredViewAsType(source, R.id.tv_lock_address, "field 'tvLockAddress'", TextView.class);
        target.tvPaddingTop = Utils.findRequiredViewAsType(source, R.id.tv_padding_top, "field 'tvPaddingTop'", TextView.class);
        target.tvPaddingBottom = Utils.findRequiredViewAsType(source, R.id.tv_padding_bottom, "field 'tvPaddingBottom'", TextView.class);
        target.ivBackgroundClone = Utils.findRequiredViewAsType(source, R.id.iv_background_clone, "field 'ivBackgroundClone'", ImageView.class);
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        // Field name and id differ here: ivLockScreen is read from iv_lock_address, so a rename
        // must keep this pairing.
        target.ivLockScreen = Utils.findRequiredViewAsType(source, R.id.iv_lock_address, "field 'ivLockScreen'", ImageView.class);
        target.llNavigationMenu = Utils.findRequiredViewAsType(source, R.id.ll_navigation_menu, "field 'llNavigationMenu'", LinearLayout.class);
        target.llTitleAddress = Utils.findRequiredViewAsType(source, R.id.ll_title_address, "field 'llTitleAddress'", LinearLayout.class);
        // btnCurrentLocation and btnGiftAddress are typed as LinearLayout, so the layout must use
        // LinearLayout or a subclass for those ids.
        target.btnCurrentLocation = Utils.findRequiredViewAsType(source, R.id.btn_current_location, "field 'btnCurrentLocation'", LinearLayout.class);
        target.btnGiftAddress = Utils.findRequiredViewAsType(source, R.id.btn_gift_address, "field 'btnGiftAddress'", LinearLayout.class);
        target.llLockScreenAddress = Utils.findRequiredViewAsType(source, R.id.ll_lock_address, "field 'llLockScreenAddress'", LinearLayout.class);
        target.llClickAddLocationAddress = Utils.findRequiredViewAsType(source, R.id.ll_click_location_address, "field 'llClickAddLocationAddress'", LinearLayout.class);
        // Both native ad containers accept any ViewGroup.
        target.viewNativeAdsPageAddress = Utils.findRequiredViewAsType(source, R.id.ll_native_page_address, "field 'viewNativeAdsPageAddress'", ViewGroup.class);
        target.viewNativeAdsAddress = Utils.findRequiredViewAsType(source, R.id.ll_native_address, "field 'viewNativeAdsAddress'", ViewGroup.class);
        target.viewMenuAddress = Utils.findRequiredViewAsType(source, R.id.rl_menu_address, "field 'viewMenuAddress'", RelativeLayout.class);
        target.viewOptionAddress = Utils.findRequiredViewAsType(source, R.id.rl_option_address, "field 'viewOptionAddress'", FrameLayout.class);
        target.frTemperatureAddress = Utils.findRequiredViewAsType(source, R.id.fr_temperature_weather, "field 'frTemperatureAddress'", FrameLayout.class);
        target.viewAdMobAddress = Utils.findRequiredViewAsType(source, R.id.rl_admob_address, "field 'viewAdMobAddress'", LinearLayout.class);
        // Must be the app's CustomScrollView, not a plain ScrollView.
        target.scrollWeather = Utils.findRequiredViewAsType(source, R.id.scroll_weather, "field 'scrollWeather'", CustomScrollView.class);
        // Uses the androidx SwipeRefreshLayout.
        target.swipeRefreshWeather = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_weather, "field 'swipeRefreshWeather'", SwipeRefreshLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.viewDetailsAddress = Utils.findRequiredViewAsType(source, R.id.rl_details_address, "field 'viewDetailsAddress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WeatherView target = this.target;
        // A second unbind throws instead of clearing already-null fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding itself no longer references the WeatherView.
        this.target = null;

        // Every field bound in the constructor is cleared here; a newly bound field needs a
        // matching line in both places.
        target.frHourlyDaily = null;
        target.frDetails = null;
        target.frMap = null;
        target.frPrecipitation = null;
        target.frWindPressure = null;
        target.frSunMoon = null;
        target.tvTitleAddress = null;
        target.tvHourTimeAddress = null;
        target.tvLockAddress = null;
        target.tvPaddingTop = null;
        target.tvPaddingBottom = null;
        target.ivBackgroundClone = null;
        target.ivBackground = null;
        target.ivLockScreen = null;
        target.llNavigationMenu = null;
        target.llTitleAddress = null;
        target.btnCurrentLocation = null;
        target.btnGiftAddress = null;
        target.llLockScreenAddress = null;
        target.llClickAddLocationAddress = null;
        target.viewNativeAdsPageAddress = null;
        target.viewNativeAdsAddress = null;
        target.viewMenuAddress = null;
        target.viewOptionAddress = null;
        target.frTemperatureAddress = null;
        target.viewAdMobAddress = null;
        target.scrollWeather = null;
        target.swipeRefreshWeather = null;
        target.progressBar = null;
        target.viewDetailsAddress = null;
    }
}
