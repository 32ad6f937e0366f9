/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the full-screen ad callbacks.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
