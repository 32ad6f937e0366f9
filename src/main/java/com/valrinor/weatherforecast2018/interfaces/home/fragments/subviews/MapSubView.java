/*
 * Shows a radar map for one WeatherEntity in a WebView, with a placeholder image until the page
 * finishes, plus two tap targets that open the entity's address through a WeatherFragmentListener.
 * loadRadarMap starts one load at a time, guarded by the pageLoaded and loading flags, and posts a
 * 30-second timeout that resets the map if the page has not finished. onPageFinished cancels that
 * timeout and records success. onPause marks the view hidden, cancels the timeout and resets the
 * map, so a later loadRadarMap starts afresh.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.utility.DebugLog;

public class MapSubView extends BaseSubView {

    @BindView(R.id.map_view_address)
    WebView mRadarMapView;
    @BindView(R.id.iv_default_radar_map)
    ImageView mIvDefaultRadarMap;
    @BindView(R.id.progress_bar_radar_address)
    ProgressBar mProgress;

    /**
     * Created on the constructing thread, so the timeout task runs on that thread's looper.
     */
    private Handler handler;
    private Unbinder unbinder;
    private View rootView;
    private WeatherEntity weatherEntity;
    private Context context;
    private WeatherFragmentListener listener;
    private String addressId = "";

    private boolean pageLoaded = false;
    private boolean loading = false;
    /**
     * Set by onPause so a page that finishes after the view is paused keeps the placeholder image
     * visible.
     */
    private boolean hidden = false;

    /**
     * Acts only if the load is still running and has not finished; a finished or reset load is
     * left alone.
     */
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!pageLoaded && loading) {
                resetRadarMap();
            }
        }
    };

    public MapSubView(Context context, WeatherFragmentListener listener, WeatherEntity weatherEntity) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.weatherEntity = weatherEntity;
        this.handler = new Handler();

        initView();
    }

    /**
     * Clearing both flags lets the next loadRadarMap call start a new load, and the placeholder
     * returns to cover the stopped WebView.
     */
    private void resetRadarMap() {
        try {
            if (mRadarMapView != null) {
                mRadarMapView.stopLoading();
                mRadarMapView.onPause();
                mRadarMapView.clearCache(true);
                loading = false;
                pageLoaded = false;

                mIvDefaultRadarMap.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateAddressId() {
        if (weatherEntity != null) {
            addressId = weatherEntity.address_id;
        }
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_map_address, null);
        addView(rootView);

        unbinder = ButterKnife.bind(this, rootView);

        // addressId is read here and again in setWeatherEntity, so the map buttons open the
        // entity's place.
        updateAddressId();
    }

    public void loadRadarMap() {
        // A load in progress or already finished is not restarted; only resetRadarMap clears these
        // flags.
        if (pageLoaded || loading) {
            return;
        }

        hidden = false;
        // Without an entity nothing starts and no timeout is posted.
        if (weatherEntity != null) {
            DebugLog.loge("Start load radar map: " + weatherEntity.addressFormatted);

            loading = true;
            pageLoaded = false;

            mRadarMapView.onResume();
            String radarType = AppPreferences.getRadarType(getContext());
            String radarUrl = RadarFacade.getDarkSkyUrl(radarType,
                    weatherEntity.latitude, weatherEntity.longitude,
                    AppDataStore.getAppSettings(getContext()));
            mRadarMapView.getSettings().setJavaScriptEnabled(true);

            // With useWindy the returned string is loaded as HTML content rather than as an
            // address to fetch.
            if (RadarFacade.useWindy) {
                mRadarMapView.loadDataWithBaseURL("", radarUrl, "text/html; charset=utf-8", "UTF-8", "");

                mRadarMapView.getSettings().setAppCacheEnabled(true);
            } else {
                mRadarMapView.loadUrl(radarUrl);

                mRadarMapView.getSettings().setBuiltInZoomControls(true);
                mRadarMapView.getSettings().setSupportZoom(true);
                mRadarMapView.getSettings().setAllowContentAccess(true);
            }
            mRadarMapView.setWebChromeClient(new WebChromeClient());

            // A new client is set on every load, replacing the previous one.
            mRadarMapView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);

                    // Page loaded, cancel the timeout check
                    handler.removeCallbacks(loadTimeoutTask);


                    if (!hidden) {
                        mIvDefaultRadarMap.setVisibility(View.GONE);
                    }

                    // Update status
                    pageLoaded = true;
                    loading = false;

                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    mProgress.setVisibility(View.VISIBLE);
                }
            });

            // Check page loaded
            handler.removeCallbacks(loadTimeoutTask);
            // 30000 ms is 30 seconds. Removing any earlier post first keeps a single pending
            // check.
            handler.postDelayed(loadTimeoutTask, 30000);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is torn down before unbinding, because unbind sets mRadarMapView to null.
        if (mRadarMapView != null) {
            mRadarMapView.stopLoading();
            mRadarMapView.onPause();
            mRadarMapView.clearCache(true);
            mRadarMapView.destroy();
        }

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        hidden = true;
        handler.removeCallbacks(loadTimeoutTask);

        resetRadarMap();

        super.onPause();
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        updateAddressId();
    }

    @OnClick({R.id.iv_zoom_map_address, R.id.btn_overlay_radar_map})
    void showMapAddress() {
        if (listener != null) {
            // Requires a non-empty id, which updateAddressId copies from the current entity; with
            // none, taps do nothing.
            if (addressId != null && !addressId.isEmpty()) {
                listener.onAddressSelected(AppDataStore.getAddressById(getContext(), addressId));
            }
        }
    }
}
