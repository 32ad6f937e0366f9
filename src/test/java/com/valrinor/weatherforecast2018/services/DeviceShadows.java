package com.valrinor.weatherforecast2018.services;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the host lacks of a device: a job runner's queue of work, and a Geocoder with places. */
public class DeviceShadows {

    /** JobScheduler that keeps the work enqueued for a JobIntentService, for a test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** The device's Geocoder: the place nearest to the position, within half a degree. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        public static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            for (Address place : places) {
                if (Math.abs(place.getLatitude() - latitude) < 0.5 && Math.abs(place.getLongitude() - longitude) < 0.5) {
                    return Collections.singletonList(place);
                }
            }
            return Collections.emptyList();
        }
    }
}
