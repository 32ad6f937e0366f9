/*
 * Maps each job tag used by the scheduling methods to a new job instance, so the tag strings here
 * must match those passed to JobRequest.Builder.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {

            case "TAG_DAILY_MORNING_NOTIFICATION":
            case "TAG_DAILY_AFTERNOON_NOTIFICATION":
                return new DailyNotificationJob();
            case "Temperature_Notification_Job":
                return new TemperatureNotificationJob();
            case "new_notification":
                return new NewsNotificationJob();
            case "precipitation_notification":
                return new PrecipitationNotificationJob();
            case "ongoing_notification":
                return new OngoingNotificationJob();
            // Returning null tells the job manager that this creator does not handle the tag.
            default:
                return null;
        }
    }
}
