/*
 * Keeps ad views in static fields so one part of the app can load an ad and another can show it;
 * AdsHelper.loadNativeAd assigns nativeAdView once a native ad loads.
 */
package com.valrinor.weatherforecast2018.ads;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdHolder {
    public static AdView homeBannerAd;
    public static AdView otherBannerAd;
    public static AdView thirdBannerAd;
    public static NativeExpressAdView expressAdView;
    public static InterstitialAd interstitialAd;
    public static UnifiedNativeAdView nativeAdView;
}
