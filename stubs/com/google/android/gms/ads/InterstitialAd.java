/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): an interstitial that is never loaded, so the app's ad gates go on through onAdSkipped.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean immersiveMode;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        // Always false, so callers never reach show(); the SDK returns true once a load succeeds.
        return false;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
