package com.valrinor.weatherforecast2018.notification;

import android.content.Context;

import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;
import com.utility.DebugLog;

public class NotificationRouter {
    /**
     * Any scheduleTime other than 1122 or 1133 is only logged.
     */
    public static void dispatchServiceCommand(Context context, int scheduleTime, int hour, int minute) {
        DebugLog.loge(hour + ":" + minute + ":" + scheduleTime);
        // 1122 schedules the morning notification, 1133 the afternoon one
        if (scheduleTime == 1122)
            NotificationScheduler.startDailyNotificationMorning(hour, minute);
        if (scheduleTime == 1133)
            NotificationScheduler.startDailyNotificationAfterNoon(hour, minute);
    }

    /**
     * Only cancels the daily notifications; nothing is rescheduled here.
     */
    public static void refreshWeatherService(Context context) {
        NotificationScheduler.cancelDailyNotifications();
    }

}
