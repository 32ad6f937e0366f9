/*
 * Checks the current precipitation chance every few hours and posts a notification when it is high
 * enough. onRunJob stores the context and starts a DailyNotificationQueue with this job as its
 * callback. pushNotification then converts the probability to a percentage, looks up a display
 * name for the precipitation type and posts through NotificationHelper. Only that later call reads
 * the context set by onRunJob, so the order matters.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationCallback;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationQueue;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.utility.DebugLog;

import java.util.concurrent.TimeUnit;

public class PrecipitationNotificationJob extends Job implements DailyNotificationCallback {
    private Context context;
    private DailyNotificationQueue notifier;

    public static void cancelPrecipitationNotification() {
        JobManager.instance().cancelAllForTag("precipitation_notification");
    }

    public static void schedulePrecipitationNotification() {
        DebugLog.logd("NotificationPrecipitationJob :: schedulePrecipitationNotification");

        JobRequest.Builder builder = new JobRequest.Builder("precipitation_notification");
        // Repeats every three hours (10,800,000 ms) with a five-minute flex window.
        builder.setPeriodic(TimeUnit.HOURS.toMillis(3), TimeUnit.MINUTES.toMillis(5));
        builder.setUpdateCurrent(true);
        builder.build().schedule();
    }

    @Override
    public void pushNotification(AppSettings appSettings, WeatherEntity weather) {
        DebugLog.logd("NotificationPrecipitationJob :: pushNotification");
        try {

            // probability as a percentage
            int precipProbability =(int) Math.round(weather.currently.precipProbability * 100);
            String type = weather.currently.precipType;
            String title = WeatherUtils.getPrecipName(context, type);
            if (precipProbability > 30) {
                NotificationHelper.showPrecipitationNotification(context, weather.addressFormatted, title, precipProbability);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected Result onRunJob(Params params) {
        DebugLog.logd("NotificationPrecipitationJob :: onRunJob");
        context = getContext();
        notifier = new DailyNotificationQueue(context);
        notifier.setView(this);
        notifier.startNotificationQueue(context);
        return Result.SUCCESS;
    }

    @Override
    public void stopService() {
    }
}
