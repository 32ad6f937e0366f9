/*
 * Forwards scheduling commands to NotificationScheduler: a request code picks the morning or
 * afternoon daily notification at the given hour and minute, and refreshWeatherService cancels the
 * daily notifications.
 */
package com.valrinor.weatherforecast2018.notification;

import android.content.Context;

import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;
import com.utility.DebugLog;

public class NotificationRouter {
    /**
     * Any requestCode other than 1122 or 1133 is only logged.
     */
    public static void dispatchServiceCommand(Context context, int requestCode, int hour, int minute) {
        DebugLog.loge(hour + ":" + minute + ":" + requestCode);
        // 1122 schedules the morning notification, 1133 the afternoon one
        if (requestCode == 1122)
            NotificationScheduler.startDailyNotificationMorning(hour, minute);
        if (requestCode == 1133)
            NotificationScheduler.startDailyNotificationAfterNoon(hour, minute);
    }

    /**
     * This only cancels; the notifications are scheduled again only by a later
     * dispatchServiceCommand call.
     */
    public static void refreshWeatherService(Context context) {
        NotificationScheduler.cancelDailyNotifications();
    }

}
