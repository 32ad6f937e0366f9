/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): a banner view that never fills: its load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Kept but never read: the view does not size itself to the ad size here, as the SDK's
        // AdView does, and the unit id selects nothing.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is read after a post, so one set right after loadAd still hears the failure.
     * (View.post would wait for the view to be attached, which happens only on a load.)
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NoFill.report(adListener);
            }
        });
    }
}
