/*
 * Runs once a day shortly after 06:00 and turns the weather data from a DailyNotificationQueue
 * into a news item for the user. onRunDailyJob stores the job context, creates the queue,
 * registers the job as its callback and starts it. pushNotification then posts a notification
 * through WeatherNewsNotifier on Android versions above P, or shows a WeatherNewsDialog on P and
 * older. The context field is only set in onRunDailyJob, so pushNotification depends on that call
 * having run first.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.news.WeatherNewsDialog;
import com.valrinor.weatherforecast2018.news.WeatherNewsNotifier;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationCallback;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationQueue;
import com.utility.DebugLog;

import java.util.concurrent.TimeUnit;

public class NewsNotificationJob extends DailyJob implements DailyNotificationCallback {

    private Context context;
    private DailyNotificationQueue notifier;
    /**
     * Holds the dialog while it is on screen so that a second run does not open another one; the
     * dismiss listener clears it.
     */
    private WeatherNewsDialog newsDialog;

    public static void cancelNewsNotification() {
        JobManager.instance().cancelAllForTag("new_notification");
    }

    public static void scheduleNewsNotification() {
        DebugLog.logd("NotificationNewsJob :: scheduleTodayWeatherNewsNotification");
        // The window is measured from midnight, running from 21,600,000 ms (06:00) to 21,900,000
        // ms (06:05).
        Long strtTime = TimeUnit.HOURS.toMillis(6);
        Long endTime = TimeUnit.HOURS.toMillis(6) + TimeUnit.MINUTES.toMillis(5);

        JobRequest.Builder builder = new JobRequest.Builder("new_notification");
        builder.setUpdateCurrent(true);
        DailyJob.schedule(builder,strtTime, endTime);
    }

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");
        if(newsDialog!=null && newsDialog.isDialogShowing()){
            return;
        }
        newsDialog = new WeatherNewsDialog();
        newsDialog.show(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (newsDialog != null) {
                    // Unbinding before nulling the field lets showWeatherNews build a fresh dialog
                    // on the next run.
                    newsDialog.unbind();
                    newsDialog = null;
                }
            }
        });

    }

    @Override
    public void pushNotification(AppSettings appSettings, WeatherEntity weather) {
        DebugLog.logd("NotificationNewsJob :: pushNotification");
        // Returns without posting anything while AppBase.activeCount is positive, so neither the
        // notification nor the dialog appears then.
        if (AppBase.activeCount > 0) return;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            WeatherNewsNotifier.getInstance().pushNotification(context, weather, appSettings, "");

        } else {
        try {
            showWeatherNews();
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }}
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        context = getContext();
        notifier = new DailyNotificationQueue(context);
        notifier.setView(this);
        notifier.startNotificationQueue(context);
        DebugLog.logd("NotificationNewsJob :: getData");
        return DailyJobResult.SUCCESS;
    }

    @Override
    public void stopService() {
    }
}
