/*
 * Keeps one app open ad loaded and shows it when the process comes to the foreground or when a
 * screen asks for it. Process lifecycle events set the shared appInBackground flag and trigger a
 * show on start, while activity callbacks track the activity the ad will be shown over. A show is
 * refused while one is already on screen, within adIntervalMillis of the last show, or while in
 * the background; with no fresh ad it starts a load instead. Dismissal or a failed show clears the
 * ad, runs the stored callback and starts the next load.
 */
package com.valrinor.weatherforecast2018.core.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.valrinor.weatherforecast2018.AppConfig;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.utility.DebugLog;

import java.util.Arrays;
import java.util.Date;

public class AppOpenManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so shared by every instance; process pause and stop set it true, and create, start
     * and resume set it false; it is checked before any show.
     */
    public static boolean appInBackground;
    /**
     * Wall-clock time of the last show; it starts at 0, so the first interval check passes.
     */
    public static long lastShownMillis;
    public static boolean startupHandled = false;
    /**
     * Minimum gap between shows in ms, checked in showAdIfAvailable.
     */
    public static long adIntervalMillis = 60000;
    private AppOpenAd appOpenAd = null;
    /**
     * Set when a request starts and cleared by either load result, so overlapping loadAd calls
     * issue one request.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * Epoch ms when the current ad finished loading; isAdFresh measures age from it.
     */
    private long loadTimeMillis = 0;
    private Activity currentActivity;
    private Application application;
    /**
     * Callback of the latest showAdIfAvailable call; the dismissal and failure paths call it
     * without a null check.
     */
    private AppOpenCallback callback;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

        @Override
        public void onAppOpenAdFailedToLoad(LoadAdError e) {
            super.onAppOpenAdFailedToLoad(e);
            DebugLog.logd("onAppOpenAdFailedToLoad :: " + e.toString());
            isLoadingAd = false;
        }

        @Override
        public void onAppOpenAdLoaded(AppOpenAd appOpenAdArg) {
            super.onAppOpenAdLoaded(appOpenAdArg);
            DebugLog.logd("onAppOpenAdLoaded :: " + appOpenAd);
            appOpenAd = appOpenAdArg;
            isLoadingAd = false;
            // Stamped here so the two-hour freshness window starts at load completion.
            loadTimeMillis = new Date().getTime();

            // Only FirstMenuSettingActivity gets a show straight from a finished load, reusing its
            // stored callback; other screens wait for the next foreground event or request.
            if (currentActivity instanceof FirstMenuSettingActivity) {
                DebugLog.logd("onAppOpenAdLoaded :: show --- 2");
                showAdIfAvailable(currentActivity, callback);
            }
        }
    };
    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            DebugLog.logd("onAdDismissedFullScreenContent :: Listener" + callback);
            // Clearing the ad and the flag first lets the loadAd below pass its guard and fetch
            // the next ad.
            appOpenAd = null;
            isShowingAd = false;
            callback.onComplete();
            loadAd(currentActivity);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            appOpenAd = null;
            isShowingAd = false;
            callback.onComplete();
            loadAd(currentActivity);
        }
    };

    public AppOpenManager(Application application) {
        configureTestDevices();
        startupHandled = false;
        this.application = application;
        // Activities started before this registration are not tracked, so currentActivity stays
        // null until the next one starts.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.application.registerActivityLifecycleCallbacks(this);
    }

    private boolean isAdFresh(long hours) {
        // Age is now minus load time; with hours 2 the limit is 2 × 3,600,000 = 7,200,000 ms, so
        // an ad loaded 7,300,000 ms ago counts as stale.
        long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * hours);
    }

    private boolean isAdAvailable() {
        return appOpenAd != null && isAdFresh(2);
    }

    private void loadAd(Context context) {
        // Returns early while a request is in flight or a fresh ad is held, so repeated calls do
        // not stack requests.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        if (context == null) return;
        DebugLog.logd("loadAd App open:: ");
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        String adId = context.getString(AppConfig.isTestMode ? R.string.ad_app_open_test : R.string.ad_app_open);
        // Loads through the application; the passed context is used only for the id lookup.
        AppOpenAd.load(application, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private void configureTestDevices() {
        // Applies a process-wide request configuration with the test device list before this
        // manager makes any request.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    private void showAdIfAvailableWithoutCallback(Activity activity) {
        // The fullscreen callback and the interval branch call onComplete without a null check, so
        // a no-op callback is passed when the caller needs none.
        showAdIfAvailable(activity, new AppOpenCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog.logd("onActivityDestroyed");
        // The destruction of any activity also drops the loaded ad. The next show therefore needs
        // a new load. The current activity is forgotten only when it is the one destroyed.
        if (currentActivity == activity) currentActivity = null;
        appOpenAd = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DebugLog.logd("onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog.logd("onActivityStarted :: " + activity.getLocalClassName());
        // While an ad is on screen, newly started activities, such as the one showing the ad, do
        // not replace the activity it was shown over, which the reload after dismissal uses.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.logd("onActivityStopped");
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        onAppCreated();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        onAppStarted();
    }

    /**
     * Process stop and pause both mark the app as backgrounded and clear isShowingAd; start
     * triggers the foreground show, and resume only clears the background flag.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        onAppBackgrounded();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        onAppStopped();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        onAppForegrounded();
    }

    public boolean isShowingAd() {
        return isShowingAd;
    }

    protected void onAppCreated() {
        DebugLog.logd("onCreate");
        appInBackground = false;
    }

    void onAppBackgrounded() {
        this.isShowingAd = false;
        appInBackground = true;
    }

    protected void onAppForegrounded() {
        DebugLog.logd("ON_START");
        appInBackground = false;
        Activity temp = currentActivity;
        // FirstMenuSettingActivity gets its show through showAdIfAvailable and the load callback,
        // and AdActivity is the ad's own screen, so neither gets a foreground show.
        if (temp instanceof FirstMenuSettingActivity) return;
        if (temp instanceof AdActivity) return;

        showAdIfAvailableWithoutCallback(temp);
    }

    public void onAppStopped() {
        this.isShowingAd = false;
        appInBackground = true;
    }

    public void onAppStarted() {
        appInBackground = false;
    }

    public void showAdIfAvailable(final Activity activity, AppOpenCallback func) {
        DebugLog.logd("showAdIfAvailable :: " + activity.getLocalClassName());
        // Recorded before any early return, so a later load completion or dismissal uses this
        // activity and callback.
        currentActivity = activity;
        callback = func;
        // A call during a show returns without invoking func; the running show's dismissal calls
        // this newly stored callback instead.
        if (isShowingAd) {
            DebugLog.logd("AppOpenManager ::The app open ad is already showing.");
            return;
        }

        // Within the interval the caller continues at once: shown at 1,000,000 ms and asked at
        // 1,030,000 ms gives 30,000 < 60,000, so onComplete runs and no ad shows.
        if (System.currentTimeMillis() - lastShownMillis < adIntervalMillis) {
            DebugLog.logd("AppOpenManager ::The app open ad now show with space time.");
            func.onComplete();
            return;
        }

        // With no fresh ad this starts a load and returns without calling func; the load callback
        // re-enters here only for FirstMenuSettingActivity.
        if (!isAdAvailable()) {
            loadAd(activity);
            return;
        }

        DebugLog.logd("AppOpenManager ::Will show ad. :: " + appInBackground);
        // In the background nothing is shown and func is not called.
        if (!appInBackground) {
            this.isShowingAd = true;
            // Stamped at show time, so the interval counts from the start of a show rather than
            // its dismissal.
            lastShownMillis = System.currentTimeMillis();
            DebugLog.logd("AppOpenManager :: show ad. :: appOpenAd");
            appOpenAd.show(activity, fullScreenCallback);
        }
    }

    public interface AppOpenCallback {
        void onComplete();
    }
}
