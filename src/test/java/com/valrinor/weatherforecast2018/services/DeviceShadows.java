/*
 * Robolectric shadows used by LocationDetectionTest to stand in for the device.
 * WorkKeepingJobScheduler records each JobScheduler enqueue call as an intent and a service class
 * name. A test can then run that work later with runWork, in WidgetService or
 * FetchAddressIntentService, either inline or on a worker thread. DeviceGeocoder answers
 * getFromLocation from a public static list of places. All of this state is static and outlives a
 * test, so the test's @Before clears it.
 */
package com.valrinor.weatherforecast2018.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.Robolectric;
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
        /**
         * Kept in step with services: the intent at each index belongs to the service class at the
         * same index.
         */
        private static final List<Intent> work = new ArrayList<>();
        private static final List<String> services = new ArrayList<>();

        /**
         * Must be called before each test, because the static lists otherwise still hold the last
         * test's work.
         */
        public static void reset() {
            work.clear();
            services.clear();
        }

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Records the work and then lets the ordinary shadow enqueue it and return its result.
            work.add(item.getIntent());
            services.add(job.getService().getClassName());
            return super.enqueue(job, item);
        }

        /** Runs the kept work, each item in its service; on a worker thread, as the system does, when asked. */
        public static void runWork(boolean onWorkerThread) throws InterruptedException {
            // Loops until empty, so work enqueued while an item runs is run in the same call.
            while (!work.isEmpty()) {
                // Removing the heads of both lists together keeps each intent paired with its
                // service.
                Intent intent = work.remove(0);
                Runnable job;
                // Any service other than WidgetService is run as FetchAddressIntentService.
                if (services.remove(0).equals(WidgetService.class.getName())) {
                    // Each item gets a freshly created service.
                    WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
                    job = () -> service.onHandleWork(intent);
                } else {
                    FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class).create().get();
                    job = () -> service.onHandleWork(intent);
                }
                if (onWorkerThread) {
                    // A one-element array carries the thread's exception out of the handler, since
                    // the lambda cannot assign a local.
                    Throwable[] failure = {null};
                    Thread worker = new Thread(job);
                    worker.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
                    worker.start();
                    // join waits for the work to finish, so items still run one at a time.
                    worker.join();
                    if (failure[0] != null) {
                        // An exception on another thread would not fail the test, so it is
                        // rethrown here as an AssertionError with the original as its cause.
                        throw new AssertionError("The work failed on its worker thread", failure[0]);
                    }
                } else {
                    job.run();
                }
                // Idling the main looper after each item lets results posted there be handled
                // before the next item runs.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The device's Geocoder: the place nearest to the position, within half a degree. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Public and static so a test can fill it; it is searched in insertion order.
         */
        public static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            for (Address place : places) {
                // The first place within 0.5 degrees on both axes wins; a fix at (35.6595,
                // 139.7005) is 0.0005 off Shibuya's stored (35.66, 139.70) and matches, while
                // Namba at 34.67 is about one degree away and does not.
                if (Math.abs(place.getLatitude() - latitude) < 0.5 && Math.abs(place.getLongitude() - longitude) < 0.5) {
                    return Collections.singletonList(place);
                }
            }
            // With no place near enough, the result is an empty list, not null.
            return Collections.emptyList();
        }
    }
}
