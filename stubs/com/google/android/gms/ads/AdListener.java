/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the ad listener, with empty callbacks to override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
