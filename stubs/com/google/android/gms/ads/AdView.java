/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): a banner view that never fills: its load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The failure is posted, so a listener set right after loadAd still hears it. */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                NoFill.report(adListener);
            }
        });
    }
}
