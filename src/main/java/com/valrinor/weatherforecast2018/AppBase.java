/*
 * The Application object, reached through getInstance by code that has no Context of its own, such
 * as the request and address builders. onCreate registers it for activity callbacks, creates the
 * ad manager and gives android-job its job creator. The Volley queue is made only on first use.
 * The started and stopped callbacks keep a count of visible activities and track whether
 * MainScreen is among them.
 */
package com.valrinor.weatherforecast2018;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.valrinor.weatherforecast2018.core.ads.AppOpenManager;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.services.jobs.NotificationJobCreator;

/**
 * The application: holds the Volley request queue and the app-open ad manager, registers the
 * notification jobs with android-job, and counts the started activities.
 */
public class AppBase extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static AppBase instance;
    /** Activities started and not yet stopped; above zero the app is in the foreground. */
    public static int activeCount = 0;

    private RequestQueue requestQueue;
    private AppOpenManager appOpenManager;
    private boolean mainScreenActive = false;

    public static AppBase getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        appOpenManager = new AppOpenManager(this);
        // The creator must be added before any notification job is scheduled or run, because
        // android-job builds jobs from their tags through it.
        JobManager.create(this).addJobCreator(new NotificationJobCreator());
    }

    /**
     * Synchronized so that two threads asking at once still share one queue. The application
     * context keeps the queue from holding on to an activity.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** No other full-screen ad may show while the app-open ad does. */
    public boolean canShowAds() {
        return appOpenManager == null || !appOpenManager.isShowingAd();
    }

    public boolean isMainScreenActive() {
        return mainScreenActive;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and never passes through zero.
        activeCount++;
        if (activity instanceof MainScreen) mainScreenActive = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so that an unmatched stop cannot leave the count negative.
        activeCount = Math.max(0, activeCount - 1);
        if (activity instanceof MainScreen) mainScreenActive = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
