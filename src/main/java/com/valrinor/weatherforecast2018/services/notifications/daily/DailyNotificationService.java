/*
 * Runs a daily weather-notification pass each time work arrives. onHandleWork builds a
 * DailyNotificationQueue with this service as its view and, if daily notifications are enabled,
 * starts the morning or afternoon pass based on the current hour. The queue then calls
 * pushNotification to post results and stopService to finish. Both stopService and onDestroy
 * cancel whatever ids notificationIds holds.
 */
package com.valrinor.weatherforecast2018.services.notifications.daily;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * Runs one daily-notification pass per work item. The queue calls back here to post each address's
 * notification or to stop.
 */
public class DailyNotificationService extends JobIntentService implements DailyNotificationCallback {
    private ArrayList<Integer> notificationIds = new ArrayList<>();
    /**
     * Passed unchanged to every NotificationHelper.pushDailyNotification call; nothing in this
     * class changes it from 0.
     */
    private int notificationId = 0;
    private DailyNotificationQueue queue;

    private Context context;

    private void cancelNotifications() {
        if (notificationIds == null) return;
        for (int i = 0; i < notificationIds.size(); i++) {
            try {
                // A failure to cancel one id is swallowed so the remaining ids are still
                // cancelled.
                NotificationManagerCompat.from(this).cancel(notificationIds.get(i));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void pushNotification(AppSettings settings, WeatherEntity weatherInfo) {
        DebugLog.logd("pushNotification ::" + weatherInfo.addressFormatted);
        NotificationHelper.pushDailyNotification(context, notificationId, settings, weatherInfo);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.logd("onHandleWork");
        // This is set before the queue starts because pushNotification reads this field.
        context = this;
        queue = new DailyNotificationQueue(this);
        queue.setView(this);
        if (queue.isDailyEnabled()) {
            // The "HH" pattern yields a 24-hour value, so 00 to 11 pick the morning pass and 12 to
            // 23 the afternoon; for example 09 parses to 9 (morning) and 14 to 14 (afternoon).
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            if (currentHour < 12)
                queue.startMorningNotification(context);
            else
                queue.startAfternoonNotification(context);
        }
    }

    @Override
    public void onDestroy() {
        cancelNotifications();
        super.onDestroy();
    }

    @Override
    public void stopService() {
        cancelNotifications();
        stopSelf();
    }

}
