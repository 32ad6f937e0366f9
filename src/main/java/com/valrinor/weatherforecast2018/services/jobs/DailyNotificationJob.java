package com.valrinor.weatherforecast2018.services.jobs;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationCallback;
import com.valrinor.weatherforecast2018.services.notifications.daily.DailyNotificationQueue;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One class serves both the morning and afternoon tags. When it runs, it picks the slot from the
 * current hour.
 */
public class DailyNotificationJob extends DailyJob implements DailyNotificationCallback {
    private Context context;

    private ArrayList<Integer> notificationIds = new ArrayList<>();
    private DailyNotificationQueue notifier;
    private   int style=0;

    public static void cancelDailyNotifications() {
        JobManager.instance().cancelAllForTag("TAG_DAILY_MORNING_NOTIFICATION");
        JobManager.instance().cancelAllForTag("TAG_DAILY_AFTERNOON_NOTIFICATION");
    }

    /**
     * The window is measured from midnight. For example, hours 7 and minute 30 give a start of
     * 27,000,000 ms (7:30) and an end of 27,300,000 ms (7:35), a five-minute window; it ends
     * within the day, so from 23:55 it is shorter.
     */
    public static void scheduleDailyNotification(int hours, int minute, String cateTag) {
        DebugLog.logd("NotificationDailyJob :: notification ::" + hours + ":" + minute + ": " + cateTag);

        Long strtTime = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minute);
        Long endTime = Math.min(TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minute + 5), TimeUnit.DAYS.toMillis(1) - 1);

        JobRequest.Builder builder = new JobRequest.Builder(cateTag);
        builder.setUpdateCurrent(true);
        DailyJob.schedule(builder,strtTime, endTime);
    }

    /**
     * Cancels every stored id. A failure on one id is ignored so the remaining ids are still
     * tried.
     */
    private void cancelNotifications() {
        if (notificationIds == null) return;
        for (int i = 0; i < notificationIds.size(); i++) {
            try {
                NotificationManagerCompat.from(context).cancel(notificationIds.get(i));
            } catch (Exception ignored) {

            }
        }
    }

    public static void scheduleAfternoonNotification(int hours, int minute) {
        DebugLog.logd("NotificationDailyJob :: scheduleDailyNotificationAfterNoon ::" + hours + ":" + minute + ": ");

        scheduleDailyNotification(hours, minute, "TAG_DAILY_AFTERNOON_NOTIFICATION");
    }

    public static void scheduleMorningNotification(int hours, int minute) {

        scheduleDailyNotification(hours, minute, "TAG_DAILY_MORNING_NOTIFICATION");
    }

    /**
     * Called back by the daily DailyNotificationJob presenter, and uses the context stored in onRunDailyJob, so
     * that method must run first.
     */
    @Override
    public void pushNotification(AppSettings appSettings, WeatherEntity weather) {
        DebugLog.logd("NotificationDailyJob :: pushNotification ::");
        NotificationHelper.pushDailyNotification(context, style,appSettings, weather);

    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        DebugLog.logd("NotificationDailyJob :: onRunDailyJob");
        context = getContext();
        notifier = new DailyNotificationQueue(context);
        notifier.setView(this);
        // When daily notifications are off, the job still returns SUCCESS, so it stays scheduled
        // for the next day.
        if (notifier.isDailyEnabled()) {

            // before noon the morning notification is started, otherwise the afternoon one
            if (Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH")) < 12) {
                notifier.startMorningNotification(context);
            } else {
                notifier.startAfternoonNotification(context);
            }

        } else {
            // Nothing is walked, so the queue leaves the event bus that its constructor joined.
            EventBus.getDefault().unregister(notifier);
        }
        return DailyJobResult.SUCCESS;
    }

    /**
     * Stopping removes any notifications this job posted.
     */
    @Override
    public void stopService() {
        cancelNotifications();
    }
}
