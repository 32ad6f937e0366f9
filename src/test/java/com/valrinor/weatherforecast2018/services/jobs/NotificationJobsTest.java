/*
 * Tests run the app's scheduled notification jobs and its ongoing-notification service under
 * Robolectric, against the test server that ServerRule provides. Each job test schedules through
 * the app, looks up the scheduled JobRequest by tag and executes it through JobProxy.Common. It
 * then waits with server.runUntil until the expected notifications show up in the shadow
 * NotificationManager. Expected texts come from the same forecast the server serves, fetched
 * directly and parsed with Gson, so no weather values are hard-coded. localHour changes the
 * JVM-wide default time zone so a job runs at its slot's hour, and restoreZone puts the captured
 * zone back after every test.
 */
package com.valrinor.weatherforecast2018.services.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.gson.Gson;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStreamReader;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The scheduled notifications, run as android-job runs them, and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    @Rule public final ServerRule server = new ServerRule();

    /**
     * Field initializers run in order, so server must be declared above home, or HomeDriver would
     * receive null.
     */
    private final HomeDriver home = new HomeDriver(server);
    private final Context context = home.context;
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * JUnit builds a new instance for each test, so this captures the zone before that test's
     * localHour calls change the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Runs the job of the tag as android-job's service runs it. */
    private Job.Result runJob(String tag) {
        // The first request scheduled under the tag is used; if nothing was scheduled under it,
        // iterator().next() throws NoSuchElementException and the test fails there.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // The job executes on the calling thread and its Result is returned directly; the null
        // passes no transient extras.
        return new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
    }

    /** The device's clock now shows this hour. */
    private static void localHour(int hour) {
        // The offset is wrapped into -12..11 hours. Example: hour 8 while UTC shows 23 gives
        // floorMod(8 - 23 + 12, 24) - 12 = 21 - 12 = 9, and 23 + 9 = 32 is 8 o'clock.
        int offset = Math.floorMod(hour - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Etc/GMT zone names carry the inverted sign, so an offset of +9 becomes "Etc/GMT-9",
        // which is UTC+9.
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }

    private List<Notification> posted() {
        // The shadow's notifications are copied into a new list, so each call returns a snapshot.
        return new ArrayList<>(shadowOf(notifications).getAllNotifications());
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String content(Notification notification) {
        // String.valueOf(Object) turns a missing text into "null" instead of throwing, so a
        // comparison simply fails.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The server's forecast for a position, as the app would read it. */
    private WeatherEntity forecast(double latitude, double longitude) throws Exception {
        // Java prints doubles in full, so latitude 2 and longitude 10 request "forecast/2.0,10.0".
        try (InputStreamReader reader = new InputStreamReader(new URL(server.get().baseUrl() + "forecast/" + latitude + "," + longitude).openStream())) {
            return new Gson().fromJson(reader, WeatherEntity.class);
        }
    }

    private static long celsius(double fahrenheit) {
        // Rounds to whole degrees, matching the whole-number texts the tests compare against.
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit));
    }

    @Test
    public void dailyJobsPostEachPlaceOfTheirSlot() {
        // The current-location entry goes into the morning list with the two saved places, but
        // only two notifications are awaited, so that entry must post nothing while it has no
        // position.
        Address unlocated = AppDataStore.getCurrentAddress(context);
        Address tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        Address lisbon = HomeDriver.save("Lisbon, Portugal", "Portugal", 38.7223, -9.1393);
        AppPreferences.setMorningNotificationLocations(context, new ArrayList<>(Arrays.asList(unlocated.id, tokyo.id, lisbon.id)));
        // The slot times are 8:00 and 18:00, and localHour sets the clock to the matching hour
        // before each run.
        NotificationScheduler.startDailyNotificationMorning(8, 0);
        NotificationScheduler.startDailyNotificationAfterNoon(18, 0);

        localHour(8);
        assertEquals(Job.Result.SUCCESS, runJob("TAG_DAILY_MORNING_NOTIFICATION"));
        // The posts arrive only after the forecasts have been fetched, so the test waits for the
        // count rather than checking right after the job returns.
        server.runUntil(() -> posted().size() == 2);
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted()) {
            titles.add(title(notification));
            // Tapping any daily notification must open FirstMenuSettingActivity.
            assertEquals(FirstMenuSettingActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(titles.containsAll(Arrays.asList("Tokyo, Japan", "Lisbon, Portugal")));
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, tokyo.id);
        // The expected text is the rounded Celsius temperature, "°C", then the translated summary
        // in parentheses, built from the weather the job saved for Tokyo.
        String expected = celsius(weather.currently.temperature) + "°C (" + WeatherUtils.translateSummary(weather.currently.summary, context) + ")";
        assertTrue(posted().stream().anyMatch(n -> content(n).equals(expected)));

        // the afternoon slot has no places picked: the first place
        notifications.cancelAll();
        // Giving the current entry the Paris position makes it a place that can post, and as the
        // first place it is the one expected below.
        AppDataStore.updateCurrentAddress(context, "Paris, France", "France", "FR", 48.8566, 2.3522, true);
        localHour(18);
        runJob("TAG_DAILY_AFTERNOON_NOTIFICATION");
        server.runUntil(() -> posted().size() == 1);
        assertEquals("Paris, France", title(posted().get(0)));

        // daily notifications off: nothing is posted, and the job's queue leaves the event bus
        notifications.cancelAll();
        AppDataStore.setDailyNotification(context, false);
        runJob("TAG_DAILY_AFTERNOON_NOTIFICATION");
        server.runUntil(() -> true);
        assertTrue(posted().isEmpty());
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(SettingsEvent.class));
    }

    @Test
    public void rainPostsOnlyOverThirtyPercent() throws Exception {
        NotificationScheduler.schedulePrecipitationNotification();
        boolean wet = false, dry = false;
        // Samples latitudes 2, 6, … 30 at longitude 10, which is eight forecasts.
        for (double latitude = 2; latitude < 34; latitude += 4) {
            double chance = forecast(latitude, 10).currently.precipProbability;
            // Chances that round to 25–35 % are skipped, so values near the 30 % limit don't
            // decide a case. For example, 0.28 rounds to 28 and is skipped, while 0.42 rounds to
            // 42 and is kept.
            if (Math.round(chance * 100) > 35 || Math.round(chance * 100) < 25) {
                Address place = HomeDriver.save("Place " + latitude, "Nowhere", latitude, 10);
                AppPreferences.setAfternoonNotificationLocations(context, new ArrayList<>(Arrays.asList(place.id)));
                notifications.cancelAll();
                runJob("precipitation_notification");
                // The rain notification is checked only after this place's weather has been saved,
                // since a dry place posts nothing that could be waited for.
                server.runUntil(() -> AppDataStore.getWeatherEntity(context, place.id) != null);
                server.runUntil(() -> true);
                Notification rain = shadowOf(notifications).getNotification(1131);
                wet |= chance > 0.3;
                dry |= chance <= 0.3;
                if (chance > 0.3) {
                    assertNotNull(rain);
                    // The percentage is shown with a space, so 0.42 must appear as "42 %".
                    assertTrue(content(rain).contains(Math.round(chance * 100) + " %"));
                } else {
                    assertNull(rain);
                }
            }
        }
        // Both a rainy place and a dry place must have occurred, so each branch of the threshold
        // is exercised.
        assertTrue(wet && dry);
    }

    @Test
    public void temperatureChangePostsWarmerOrCoolerInTheChosenUnit() throws Exception {
        TemperatureNotificationJob.scheduleTemperatureNotification();
        boolean warmer = false, cooler = false;
        // Steps east by 7 degrees from -180 at latitude 40, and stops as soon as both a warmer
        // case and a cooler case have been checked.
        for (double longitude = -180; longitude < 180 && !(warmer && cooler); longitude += 7) {
            WeatherEntity weather = forecast(40, longitude);
            long today = celsius(weather.daily.data.get(0).temperatureMax);
            long tomorrow = celsius(weather.daily.data.get(1).temperatureMax);
            // Skips places where tomorrow's maximum differs from today's by less than 4 degrees C,
            // and directions already covered. For example, 20 then 22 is skipped, while 20 then 25
            // is a warmer case if none has been seen yet.
            if (Math.abs(tomorrow - today) < 4 || (tomorrow > today ? warmer : cooler)) continue;
            Address place = HomeDriver.save("Place " + longitude, "Nowhere", 40, longitude);
            AppPreferences.setAfternoonNotificationLocations(context, new ArrayList<>(Arrays.asList(place.id)));
            notifications.cancelAll();
            runJob("Temperature_Notification_Job");
            server.runUntil(() -> shadowOf(notifications).getNotification(1129) != null);
            String text = content(shadowOf(notifications).getNotification(1129));
            // A warmer day is reported by tomorrow's maximum and a cooler day by tomorrow's
            // minimum.
            long shown = tomorrow > today ? tomorrow : celsius(weather.daily.data.get(1).temperatureMin);
            String change = context.getString(tomorrow > today ? R.string.temperature_change_notification_warmer : R.string.temperature_change_notification_cooler);
            // For a warmer maximum of 25, the text must contain " 25° in " followed by the place's
            // formatted address and ", ", and end with the translated "warmer" and " than today.".
            // The text is passed as the failure message.
            assertTrue(text, text.contains(" " + shown + "° in " + place.formattedAddress + ", ") && text.endsWith(change + " than today."));
            warmer |= tomorrow > today;
            // The 4-degree gap above means tomorrow never equals today here, so every case counts
            // as exactly one direction.
            cooler |= tomorrow < today;
        }
        assertTrue(warmer && cooler);
    }

    private Notification ongoing() {
        return shadowOf(notifications).getNotification(NotificationHelper.ongoingNotificationId);
    }

    private String ongoingText(int id) {
        FrameLayout parent = new FrameLayout(context);
        // Inflates the notification's RemoteViews into a throwaway parent to read a TextView's
        // text; this throws if no ongoing notification is posted.
        View view = ongoing().contentView.apply(context, parent);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theOngoingNotificationFollowsTheFirstPlace() {
        // the current location has no position yet: located once, then its weather shows
        ServiceController<OngoingNotificationService> service = Robolectric.buildService(OngoingNotificationService.class).create();
        // "--" is the temperature text shown before any weather arrives, so the wait ends only
        // once real weather is displayed.
        server.runUntil(() -> ongoing() != null && !"--".equals(ongoingText(R.id.tv_notification_temperature)));
        assertEquals("Paris, France", AppDataStore.getCurrentAddress(context).formattedAddress);
        // The channel the notification names must exist in the NotificationManager.
        assertNotNull(notifications.getNotificationChannel(ongoing().getChannelId()));
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, AppDataStore.getCurrentAddress(context).id);
        assertEquals("Paris, France", ongoingText(R.id.tv_notification_address_name));
        assertEquals(String.valueOf(celsius(weather.currently.temperature)), ongoingText(R.id.tv_notification_temperature));
        assertEquals("C", ongoingText(R.id.tv_notification_temperature_type));
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), ongoingText(R.id.tv_notification_weather_summary));
        long level = celsius(weather.currently.temperature);
        // Temperatures below zero map to 60 plus their size: -5 gives level 65, while 12 gives
        // level 12.
        assertEquals(level < 0 ? -level + 60 : level, ongoing().iconLevel);

        // new weather for the place refreshes it
        weather.currently.temperature = 212;
        AppDataStore.saveWeatherData(context, weather.address_id, weather);
        server.runUntil(() -> "100".equals(ongoingText(R.id.tv_notification_temperature)));

        // no place left: it goes, and its half-hourly refresh of the old weather does not bring it back
        weather.updated -= 31 * 60 * 1000;
        AppDataStore.saveWeatherData(context, weather.address_id, weather);
        AppPreferences.setCurrentLocationEnable(context, false);
        server.runUntil(() -> ongoing() == null);
        // Advances the main looper past the half-hour, so any refresh the service scheduled fires
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        long refreshed = System.currentTimeMillis();
        // Allows up to one second by System.currentTimeMillis for the notification to return; if
        // it is still null, the refresh did not repost it.
        server.runUntil(() -> ongoing() != null || System.currentTimeMillis() > refreshed + 1000);
        assertNull(ongoing());

        AppDataStore.setOngoingNotification(context, false);
        server.runUntil(() -> true);
        assertNull(ongoing());
        // Destroys the service so that the last step checks removal with no service running.
        service.destroy();

        // with no service running, turning it off removes it too
        AppDataStore.setOngoingNotification(context, true);
        NotificationHelper.showOngoingNotification(context, "Paris, France", AppDataStore.getAppSettings(context), weather);
        assertNotNull(ongoing());
        AppDataStore.setOngoingNotification(context, false);
        // No wait comes before this check, so the removal must happen within
        // setOngoingNotification itself.
        assertNull(ongoing());
    }
}
