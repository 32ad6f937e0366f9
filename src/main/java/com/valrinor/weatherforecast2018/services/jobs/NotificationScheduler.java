/*
 * Static entry point that forwards each schedule or cancel request to the static method of the
 * matching job class, so callers never deal with tags or time windows.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import com.utility.DebugLog;

public class NotificationScheduler {
	
	public static void cancelDailyNotifications() {
		DailyNotificationJob.cancelDailyNotifications();
	}
	
	public static void cancelPrecipitationNotification() {
		PrecipitationNotificationJob.cancelPrecipitationNotification();
	}
	
	public static void cancelTemperatureNotification() {
		TemperatureNotificationJob.cancelTemperatureNotification();
	}
	
	public static void cancelNewsNotification() {
		NewsNotificationJob.cancelNewsNotification();
	}
	
	public static void scheduleOngoingNotification() {
		OngoingNotificationJob.scheduleOngoingNotification();
	}
	
	public static void startDailyNotificationAfterNoon(int hour, int minute) {
		DebugLog.logd("startDailyNotificationAfterNoon");
		
		// Hour and minute are counted from midnight and become a five-minute window in
		// DailyNotificationJob. Because the request replaces any current one for its tag, calling
		// this again moves the afternoon time rather than adding a second one.
		DailyNotificationJob.scheduleAfternoonNotification(hour, minute);
	}
	
	public static void startDailyNotificationMorning(int hour, int minute) {
		DebugLog.logd("startDailyNotificationMorning");
		
		DailyNotificationJob.scheduleMorningNotification(hour, minute);
	}
	
	public static void schedulePrecipitationNotification() {
		PrecipitationNotificationJob.schedulePrecipitationNotification();
	}
	
	public static void scheduleTemperatureNotification() {
		TemperatureNotificationJob.scheduleTemperatureNotification();
	}
	
	public static void scheduleNewsNotification() {
		NewsNotificationJob.scheduleNewsNotification();
	}

}
