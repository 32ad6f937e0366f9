/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the root view of a native ad layout, holding its asset views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, starRatingView, storeView, advertiserView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    /**
     * There is no setter for this, the store or the advertiser view, so these three getters always
     * return null here, unlike the SDK.
     */
    public View getStarRatingView() { return starRatingView; }

    public View getStoreView() { return storeView; }

    public View getAdvertiserView() { return advertiserView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void setNativeAd(UnifiedNativeAd ad) { nativeAd = ad; }
}
