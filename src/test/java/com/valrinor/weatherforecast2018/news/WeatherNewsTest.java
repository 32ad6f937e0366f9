/*
 * Robolectric tests of the weather news job, checking the notification it posts and, with SDK_INT
 * forced to Android 9, the overlay dialog it shows. The @Before step makes Paris the current place
 * and schedules the job. runNewsJob then finds the job's request by tag and runs it through
 * android-job's JobProxy.Common. It waits with server.runUntil until the queued place's weather is
 * stored. The news is read back from notification 101's inflated content view or from the latest
 * showing dialog's decor view. One test changes the default time zone, and the @After step puts
 * back the zone captured when the test object was built.
 */
package com.valrinor.weatherforecast2018.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.utility.SharedPreference;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/** The morning weather news, run as android-job runs its job, and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    /**
     * Every wait in these tests goes through this rule's runUntil, and HomeDriver is built from
     * it.
     */
    @Rule public final ServerRule server = new ServerRule();

    /**
     * Field initializers run in textual order, so server exists before home is built, and home
     * exists before context is taken from it.
     */
    private final HomeDriver home = new HomeDriver(server);
    private final Application context = (Application) home.context;
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Captured when the test object is built, before any test changes the default, so deviceZone()
     * can restore it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    /**
     * Set in place() before each test; its id is the key under which the tests read stored
     * weather.
     */
    private Address paris;

    @Before
    public void place() {
        // Makes Paris the current place, which both the notification and the dialog are expected
        // to name.
        paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        // runNewsJob needs this request to exist, because iterator().next() on an empty set throws
        // NoSuchElementException.
        NotificationScheduler.scheduleNewsNotification();
    }

    private void runNewsJob() {
        // Without an argument, the job is expected to store Paris's weather before it is
        // considered done.
        runNewsJob(paris);
    }

    /** Runs the job as android-job does, until the queued place's weather is stored. */
    private void runNewsJob(Address queued) {
        // Takes the first request scheduled under "new_notification", which is the one place()
        // scheduled.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("new_notification").iterator().next();
        // Runs the request on the test thread through android-job's own execution path, passing
        // null as the second argument.
        new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        // Waits until the queued place, which may differ from the current place, has stored
        // weather.
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, queued.id) != null);
        // The always-true condition gives the work that follows the store one more turn before the
        // caller inspects notifications or dialogs.
        server.runUntil(() -> true);
    }

    /** Runs as on Android 9, where the news is a dialog. */
    private static void onAndroid9(Runnable run) {
        // SDK_INT is static, so it is overwritten by reflection for the duration of run only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            run.run();
        } finally {
            // Runs in finally, so a failing assertion inside run still leaves SDK_INT at
            // VANILLA_ICE_CREAM for the rest of the test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    private static Dialog showing() {
        // getLatestDialog also returns dismissed dialogs, so only one that is still showing
        // counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null for a dismissed dialog lets callers wait on showing() != null and assert
        // that nothing is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog of the job's next run on Android 9. */
    private View newsDialog(Address queued) {
        // Both the job run and the wait for the dialog happen while SDK_INT reads as P.
        onAndroid9(() -> {
            runNewsJob(queued);
            server.runUntil(() -> showing() != null);
        });
        // The decor view holds the whole dialog layout, so findViewById reaches every view of the
        // news.
        return showing().getWindow().getDecorView();
    }

    private View news() {
        // Returns null when nothing was posted under id 101, which lets tests assert that the news
        // is absent.
        Notification notification = shadowOf(notifications).getNotification(101);
        // Inflates the RemoteViews into a throwaway FrameLayout, so its TextViews can be read and
        // its buttons clicked like ordinary views.
        return notification == null ? null : notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View parent, int id) {
        // Throws a NullPointerException when the id is not in the layout, and a ClassCastException
        // when the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void inTheBackgroundTheJobPostsTheNews() {
        runNewsJob();
        View news = news();
        assertNotNull(news);
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        assertEquals("Paris, France", text(news, R.id.tv_address_name_news));
        // The stored Fahrenheit value converted to Celsius and rounded half up, so 21.5 shows as
        // "22" and 21.4 as "21".
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.currently.temperature))), text(news, R.id.tv_temperature_news));
        assertEquals("C", text(news, R.id.tv_temperature_type_news));
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(news, R.id.tv_status_summary_news));

        // More details opens FirstMenuSettingActivity and leaves the notification posted, as the
        // next assertion shows.
        news.findViewById(R.id.btn_more_details_weather_news).performClick();
        assertEquals(FirstMenuSettingActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(news());
        // The close button is expected to cancel the notification, but only after pending work
        // runs, hence the runUntil before asserting null.
        news.findViewById(R.id.btn_close_weather_news).performClick();
        server.runUntil(() -> true);
        assertNull(news());
    }

    @Test
    public void withTheAppInFrontNothingShows() {
        // MainScreen is started and resumed, so the app is in front while the job runs.
        Robolectric.buildActivity(MainScreen.class).setup();
        runNewsJob();
        assertNull(news());
        // Other dialogs may be showing, so every shown dialog is checked for the news container
        // instead of only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.container_weather_news));
        }
    }

    @After
    public void deviceZone() {
        // Runs after every test, including ones that never changed the zone.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void onAndroid9TheJobShowsTheCurrentPlacesWindAndHourInTheSettingsUnits() {
        // The dialog is an overlay, so overlay drawing must be allowed for it to show at all.
        ShadowSettings.setCanDrawOverlays(true);
        // the device's clock in the afternoon, where 24-hour and 12-hour times differ
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // the queue's place is Tokyo; Paris, the current place, has no weather yet: no dialog
        Address tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        // Only Tokyo is queued, so the job waits on Tokyo's weather, yet the dialog is expected to
        // describe Paris, the current place.
        AppPreferences.setAfternoonNotificationLocations(context, new ArrayList<>(Arrays.asList(tokyo.id)));
        onAndroid9(() -> runNewsJob(tokyo));
        // Paris has no stored weather yet, so even with overlays allowed no dialog is showing.
        assertNull(showing());

        // Loads Paris directly with no callbacks, and the next line waits on the store instead.
        new WeatherLoader(null, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, paris.id) != null);
        Currently weather = AppDataStore.getWeatherEntity(context, paris.id).currently;
        // The compass text is computed by the same helper the dialog is expected to use, so only
        // the speed and unit differ between the two checks.
        String direction = ", " + WeatherUtils.getWindDirection(weather.windBearing, context);
        View view = newsDialog(tokyo);
        assertEquals("Paris, France", text(view, R.id.tv_address_name));
        // The default units are km/h: the speed is converted by milesToKm and formatted with one
        // decimal, so 3.46 becomes "3.5".
        assertEquals(new DecimalFormat("#0.0").format(WeatherUtils.milesToKm(weather.windSpeed)) + " km/h" + direction, text(view, R.id.tvWind));
        // now() runs after the dialog was built, so the minute may have rolled over; the dialog's
        // time is accepted if it matches this minute or the one before.
        assertTrue(text(view, R.id.tvHour), text(view, R.id.tvHour).equals(now("HH:mm", 0)) || text(view, R.id.tvHour).equals(now("HH:mm", 1)));
        // In 24-hour mode the AM/PM field is empty.
        assertEquals("", text(view, R.id.tvHourType));
        // Dismisses the first dialog so newsDialog can wait for the next one to show.
        home.click(view.findViewById(R.id.btn_got_it));

        // After switching to mph and 12-hour time, the job is run again for the same queue.
        AppDataStore.setWindSpeedUnit(context, "Mph");
        AppDataStore.setTimeFormat(context, "12h");
        view = newsDialog(tokyo);
        // In mph the stored speed is shown unconverted.
        assertEquals(new DecimalFormat("#0.0").format(weather.windSpeed) + " mph" + direction, text(view, R.id.tvWind));
        // The zone was chosen so the local hour is near 14, for example 09 UTC with offset +5
        // gives 14:30, which must show as "02:30" and not "14:30".
        assertTrue(text(view, R.id.tvHour), text(view, R.id.tvHour).equals(now("hh:mm", 0)) || text(view, R.id.tvHour).equals(now("hh:mm", 1)));
        // Locale.US gives "PM" for the afternoon hour.
        assertEquals(now("a", 0), text(view, R.id.tvHourType));
    }

    /** The device's time, minutes ago. */
    private static String now(String pattern, int minutesAgo) {
        // Reads TimeZone.getDefault() on every call, so it uses the zone the test set and not the
        // one captured in deviceZone.
        return ZonedDateTime.now(TimeZone.getDefault().toZoneId()).minusMinutes(minutesAgo).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    @Test
    public void theDialogShowsThePlaceInAnOverlayAndItsButtonsAct() {
        // The dialog is shown directly here, not through the job, so Paris's weather is loaded and
        // stored first.
        new WeatherLoader(null, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, paris.id) != null);
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        ShadowSettings.setCanDrawOverlays(true);
        String[] buttons = {"btn_got_it", "btn_more_details", "tv_link_app_settings"};
        // Each button gets a fresh dialog, so one button's dismissal cannot affect the next round.
        for (String button : buttons) {
            WeatherNewsDialog news = new WeatherNewsDialog();
            // A one-element array lets the lambda set the flag, since captured locals must be
            // effectively final.
            boolean[] dismissed = {false};
            news.show(context, dialog -> dismissed[0] = true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(news.isDialogShowing());
            // The window type must be TYPE_APPLICATION_OVERLAY so the dialog can show over other
            // apps from an Application context.
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
            View view = dialog.getWindow().getDecorView();
            assertEquals("Paris, France", text(view, R.id.tv_address_name));
            // The maximum is taken from the first daily entry, converted to Celsius and rounded
            // the same way as the notification's temperature.
            assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.daily.data.get(0).temperatureMax))), text(view, R.id.tvMaxTemperature));
            assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(view, R.id.tvSummary));

            // The id is looked up from the button's resource name, which lets one loop cover all
            // three buttons.
            home.click(view.findViewById(context.getResources().getIdentifier(button, "id", context.getPackageName())));
            assertTrue(button, dismissed[0]);
            assertFalse(news.isDialogShowing());
            // Every button except got-it also opens MainScreen.
            if (!button.equals("btn_got_it")) {
                assertEquals(MainScreen.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // After the three rounds the counter stored under this key reads 3.
        assertEquals(3, SharedPreference.getInt(context, "com.valrinor.weatherforecast2018COUNT_TURN_OFF_DESCRIPTION", 0));
        // The flag holds the day of the last show in dd/MM/yyyy, here today.
        assertEquals(com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"),
                SharedPreference.getString(context, "com.valrinor.weatherforecast2018FLAG_SHOW_WEATHER_NEWS", ""));
    }
}
