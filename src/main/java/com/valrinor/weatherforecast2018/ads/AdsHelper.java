/*
 * Loads AdMob banner and native ads and puts them on screen. The banner loaders build an adaptive
 * banner as wide as the screen in dp and start the request. On success they hand the view to
 * showAdView, which moves it into the given container. The native loader inflates a layout for
 * each loaded ad, fills it through bindNativeAd and stores it in AdHolder.nativeAdView instead of
 * showing it. In every loader, AppConfig.isTestMode picks the test ad unit id in place of the real
 * one.
 */
package com.valrinor.weatherforecast2018.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valrinor.weatherforecast2018.AppConfig;
import com.valrinor.weatherforecast2018.R;
import com.utility.DebugLog;

public class AdsHelper {
    /**
     * Makes view the only child of container and makes container visible. A null view leaves the
     * container untouched, and any exception is logged rather than thrown.
     */
    public static void showAdView(ViewGroup container, View view) {
        try {
            if (view == null) return;
            // A view can have only one parent, so it is detached first, and this empties the old
            // parent completely, not just this view. Without this step, addView would throw when
            // an ad view already shown elsewhere is moved here.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(view);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Every loader sends this default request, which has no extra targeting or test-device
     * settings.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, using the full display
     * width converted from pixels to dp.
     */
    private static AdSize createBannerAdSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp. For example, 1080 px at density 2.625 is 411.43,
        // which the cast truncates to 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Each call creates a new AdView and starts its own request. The container changes only when
     * that load succeeds.
     */
    public static void loadBannerAd(Context context, final ViewGroup container) {
        final AdView adView = new AdView(context);
        // Test mode uses the test banner unit id; otherwise the ad_banner id is used.
        String adsString = context.getString(AppConfig.isTestMode ? R.string.banner_test_id : R.string.ad_banner);
        adView.setAdSize(createBannerAdSize(context));
        adView.setAdUnitId(adsString);
        adView.loadAd(createAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                // On failure the error goes only to the base listener: nothing is retried and the
                // container keeps whatever it showed before.
                super.onAdFailedToLoad(e);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // adView is the final local captured above, so the view shown is the one that just
                // finished loading.
                showAdView(container, adView);
            }
        });
    }

    /**
     * Same flow as loadBannerAd; the only difference is the non-test unit id, which comes from
     * ad_banner_other.
     */
    public static void loadOtherBannerAd(Context context, final ViewGroup container) {
        final AdView adView = new AdView(context);
        String adsString = context.getString(AppConfig.isTestMode ? R.string.banner_test_id : R.string.ad_banner_other);
        adView.setAdSize(createBannerAdSize(context));
        adView.setAdUnitId(adsString);
        adView.loadAd(createAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAdView(container, adView);
            }
        });
    }

    /**
     * Starts one native ad request. The result is not shown here; it is left in
     * AdHolder.nativeAdView for a screen to place later, for example through showAdView. layoutId
     * must inflate to a UnifiedNativeAdView, or the cast in the callback throws.
     */
    public static void loadNativeAd(Context context, final int layoutId) {
        String adsId = context.getString(AppConfig.isTestMode ? R.string.native_test_id : R.string.ad_native_home);
        DebugLog.logd("adsId ::  " + adsId);
        AdLoader.Builder builder = new AdLoader.Builder(context, adsId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflating with no parent lets the view be added to any container later.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, null);
                bindNativeAd(unifiedNativeAd, adView, context);
                // Overwrites any earlier view, so only the most recently loaded native ad is kept.
                AdHolder.nativeAdView = adView;
            }
        });

        // Video creatives in native ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        // Both overrides only defer to AdListener, so these events trigger nothing else here.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();
        adLoader.loadAd(createAdRequest());
    }


    /**
     * Registers each asset view the layout contains, then fills it from nativeAd and hides the
     * view when its asset is missing. Store, star rating and advertiser views are not registered
     * here, so their blocks act only if adView already had them set. Views must be registered
     * before the getters below read them back, and setNativeAd comes after every view is filled.
     */
    private static void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, Context context) {

        // Set the headline view.
        if (adView.findViewById(R.id.ad_headline) != null)
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        // Set other ad assets.
        if (adView.findViewById(R.id.ad_body) != null)
            adView.setBodyView(adView.findViewById(R.id.ad_body));

        // Each view is looked up by id and registered only if present, so a layout may leave out
        // any of these ids.
        if (adView.findViewById(R.id.ad_call_to_action) != null)
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        if (adView.findViewById(R.id.ad_app_icon) != null)
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The media view is registered whenever the layout has one; the SDK then fills it with the
        // ad's image or video.
        if (adView.findViewById(R.id.ad_media) != null) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            // get the media view
            adView.setMediaView(mediaView);
            // Image children that the SDK adds get adjustViewBounds, so an image keeps its aspect
            // ratio inside the media view.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }

        // Every asset follows the same rule: with no registered view it is skipped, a null asset
        // hides the view with GONE, and otherwise the value is set and the view made visible.
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getHeadlineView() != null) {
            if (nativeAd.getHeadline() == null) {
                adView.getHeadlineView().setVisibility(View.GONE);
            } else {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        // The icon drawable comes from the ad's image asset, and an ad without an icon hides the
        // view.
        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // The view is cast to TextView, so the layout must use a TextView or a subclass such as
        // Button for this id.
        if (adView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Callbacks are registered only when the ad has video. The end callback just defers to the
        // base class, so the end of playback changes nothing here.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();
                }
            });
        }
    }
}
