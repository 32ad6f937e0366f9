/*
 * Holds one interstitial ad per process: callers preload it, then ask for a show that either
 * displays the ad or reports onAdSkipped. A show needs the 15,000 ms gap since the last one, a
 * loaded ad and permission from AppBase. The listener from the latest show call receives the skip
 * and close events.
 */
package com.valrinor.weatherforecast2018.core.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.AppConfig;
import com.valrinor.weatherforecast2018.R;

public class InterstitialAdManager {
    public static InterstitialAdManager instance;
    /**
     * Static and read as epoch ms; the starting value 20000 lies far in the past, so the first
     * interval check passes.
     */
    private static long lastShownTime = 20000;
    /**
     * Filled from AdIntervalConfig as 15,000 ms: a show 10,000 ms after the last one is skipped.
     */
    private long minIntervalMillis = 0;
    private Context context;
    private InterstitialAd interstitialAd;
    private InterstitialCallback listener;

    public InterstitialAdManager(Context context) {
        this.context = context;
        this.minIntervalMillis = AdIntervalConfig.getIntervalMillis();
    }

    private boolean isIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastShownTime) >= minIntervalMillis;
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static InterstitialAdManager peekInstance() {
        return instance;
    }

    /**
     * Created on the first call; contexts passed to later calls are ignored.
     */
    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void loadInterstitial() {
        if (context == null) return;
        String adId = AppConfig.isTestMode ? context.getString(R.string.interstitial_test_id) : context.getString(R.string.ad_interstitial_in_app);
        // Each call builds a new ad object, replacing any earlier one and its load state.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setImmersiveMode(true);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A closed ad reports onAdSkipped, then onAdClosed, so callers waiting on
                // onAdSkipped resume in both the skip and close cases.
                if (listener != null) {
                    listener.onAdSkipped();
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(createAdRequest());
        }
    }

    public void preload() {
        loadInterstitial();
    }

    public void showInterstitial(InterstitialCallback listener) {
        // Stored first so the close listener, which reads this field when the ad closes, reaches
        // this caller.
        this.listener = listener;

        // Every refusal below reports onAdSkipped so a waiting caller continues.
        if (!isIntervalElapsed()) {
            if (this.listener != null) this.listener.onAdSkipped();
            return;
        }
        if (interstitialAd == null) {
            if (this.listener != null) this.listener.onAdSkipped();
            return;
        }

        if (!interstitialAd.isLoaded()) {
            if (this.listener != null) this.listener.onAdSkipped();
            return;
        }
        if (!AppBase.getInstance().canShowAds()) {
            if (this.listener != null) this.listener.onAdSkipped();
            return;
        }
        // Repeats the checks and also requires no load in progress; if this fails, nothing is
        // shown and the listener gets no call.
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.show();
            // The timestamp is static, so every instance shares it.
            lastShownTime = System.currentTimeMillis();
        }

    }

    public interface InterstitialCallback {
        void onAdSkipped();

        void onAdClosed();
    }
}
