/*
 * Refreshes an ongoing weather notification on a repeating schedule. Each run stores the job
 * context, builds a DailyNotificationQueue, registers the job as its callback and starts it.
 * pushNotification then hands the weather and its formatted address to NotificationHelper, relying
 * on the context set in onRunJob.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationCallback;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationQueue;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job implements DailyNotificationCallback {
    private Context context;
    private DailyNotificationQueue notifier;

    public static void scheduleOngoingNotification() {
        JobRequest.Builder builder = new JobRequest.Builder("ongoing_notification");
        // Repeats every two hours (7,200,000 ms), with a five-minute flex (300,000 ms) in which
        // each run may start.
        builder.setPeriodic(TimeUnit.HOURS.toMillis(2), TimeUnit.MINUTES.toMillis(5));
        builder.setUpdateCurrent(true);
        // setUpdateCurrent replaces any existing request with this tag, so repeated calls keep a
        // single periodic job.
        builder.build().schedule();
    }

    @Override
    public void pushNotification(AppSettings appSettings, WeatherEntity weather) {
        NotificationHelper.showOngoingNotification(context, weather.addressFormatted, appSettings, weather);
    }

    @Override
    protected Result onRunJob(Params params) {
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
