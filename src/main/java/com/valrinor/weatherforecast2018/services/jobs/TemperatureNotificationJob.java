/*
 * Hands the job to a DailyNotificationQueue and posts a temperature-change notification from the
 * weather it returns. onRunDailyJob stores the context, creates the queue, registers the job as
 * its callback and starts it. pushNotification passes the settings and weather to
 * NotificationHelper and reads the context that onRunDailyJob set, so it must come after that
 * call. The cancel and schedule methods use the same tag that NotificationJobCreator maps back to
 * this class.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import android.content.Context;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationCallback;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationQueue;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.utility.DebugLog;

import java.util.concurrent.TimeUnit;

/**
 * Daily job near 20:00 that posts a temperature-change notification through the
 * DailyNotificationQueue callback.
 */
public class TemperatureNotificationJob extends DailyJob implements DailyNotificationCallback {

    private Context context;
    private DailyNotificationQueue notifier;

    public static void cancelTemperatureNotification() {
        JobManager.instance().cancelAllForTag("Temperature_Notification_Job");
    }

    public static void scheduleTemperatureNotification() {
        DebugLog.logd("NotificationTemperatureJob :: scheduleTemperatureNotification");
        // These are offsets from midnight: 72,000,000 ms (20:00) to 72,300,000 ms (20:05), the
        // window in which the daily run may start.
        Long strtTime = TimeUnit.HOURS.toMillis(20);
        Long endTime = TimeUnit.HOURS.toMillis(20) + TimeUnit.MINUTES.toMillis(5);

        JobRequest.Builder builder = new JobRequest.Builder("Temperature_Notification_Job");
        // Replacing the current request for this tag keeps a single daily entry when scheduling is
        // repeated.
        builder.setUpdateCurrent(true);
        DailyJob.schedule(builder,strtTime, endTime);
    }

    @Override
    public void pushNotification(AppSettings appSettings, WeatherEntity weather) {
        DebugLog.logd("NotificationTemperatureJob :: pushNotification");

        NotificationHelper.showTemperatureChangeNotification(context, appSettings, weather);
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        context = getContext();
        notifier = new DailyNotificationQueue(context);
        notifier.setView(this);
        notifier.startNotificationQueue(context);
        DebugLog.logd("NotificationTemperatureJob :: pushNotification");
        return DailyJobResult.SUCCESS;
    }

    @Override
    public void stopService() {
    }
}
