/*
 * Drives the settings screen and the daily-notification screen the way a user reaches them from
 * the home screen's drawer. Each test opens a screen from the intent that a drawer row starts,
 * clicks its buttons, and then checks what was stored in AppDataStore or AppPreferences, which
 * jobs JobManager holds, which services were started, and how the home page now renders. Before
 * every test, the driver opens the home screen on a current address for Paris. The ServerRule
 * serves the weather and lets the tests run pending work. startedServices empties the queue of
 * started services, so calling it once before an action means the next call sees only what that
 * action started.
 */
package com.valrinor.weatherforecast2018.interfaces.settings;

import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.notification.SettingDailyNotificationActivity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.services.LocationService;
import com.valrinor.weatherforecast2018.services.LockScreenService;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings and daily-notification settings, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The driver below is built on this rule, so the rule and the driver share one fake server.
     */
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    /**
     * The current-location address set up before each test. Its stored weather and its home page
     * are what the unit checks read.
     */
    private Address current;

    @Before
    public void openHome() {
        // The address is created first because start opens the home screen on that address.
        current = home.current("Paris, France", "France", 48.8566, 2.3522);
        home.start(current);
    }

    /**
     * Clicks the drawer row, checks that the started intent names the expected activity, and
     * builds that activity from the same intent so its extras arrive. A row that starts an intent
     * with no component fails here.
     */
    private <T extends Activity> T open(Class<T> type, int row) {
        // setup() runs the activity through create, start and resume, so its views are bound
        // before the test clicks them.
        Intent intent = home.clickAndGetStarted(home.main.findViewById(row));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Any background counts as the selected mark, so this relies on unselected choice buttons
     * having a null background.
     */
    private boolean selected(Activity screen, int id) {
        return screen.findViewById(id).getBackground() != null;
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Pops started services until the queue is empty. String concatenation writes an intent
        // with no action as "null", which is why some checks below match on " null".
        for (Intent service; (service = shadowOf(home.main).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName() + " " + service.getAction());
        }
        return started;
    }

    private boolean scheduled(String tag) {
        // True when at least one request, of any state JobManager keeps, exists for the tag.
        return !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty();
    }

    @Test
    public void unitsAndTimeFormatAreStoredShownAndFollowedByTheHomePages() {
        SettingsActivity settings = open(SettingsActivity.class, R.id.ll_setting_menu);
        // Celsius is the default choice before any click.
        assertTrue(selected(settings, R.id.btn_temperature_c));
        home.click(settings.findViewById(R.id.btn_temperature_f));
        home.click(settings.findViewById(R.id.btn_wind_mph));
        home.click(settings.findViewById(R.id.btn_time_12));
        AppSettings stored = AppDataStore.getAppSettings(home.context);
        // The stored settings are the raw strings "F", "Mph" and "12h".
        assertEquals(Arrays.asList("F", "Mph", "12h"), Arrays.asList(stored.temperature, stored.windSpeed, stored.timeFormat));
        assertTrue(selected(settings, R.id.btn_temperature_f));
        assertFalse(selected(settings, R.id.btn_temperature_c));
        assertTrue(selected(settings, R.id.btn_wind_mph));
        assertTrue(selected(settings, R.id.btn_time_12));

        WeatherEntity weather = AppDataStore.getWeatherEntity(home.context, current.id);
        View page = home.page(current);
        // Stored temperatures are in Fahrenheit, so with F chosen the page shows the stored value
        // only rounded. For example, 54.6 rounds to 55 before padding.
        assertEquals(WeatherUtils.padZeroLong(Math.round(weather.currently.temperature)) + "°", text(page, R.id.tv_temperature_address));
        assertTrue(text(page, R.id.tv_win_speed_address).endsWith("mph"));
        // The 12-hour format uses two-digit hours with an AM/PM suffix, for example "08:05 PM".
        assertTrue(text(page, R.id.tv_hour_time_address).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void switchesStoreTheirSettingAndScheduleOrCancelTheirWork() {
        // Both location permissions are granted before the screen opens, so the GPS switch runs
        // with permission already held.
        shadowOf((android.app.Application) home.context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsActivity settings = open(SettingsActivity.class, R.id.ll_setting_menu);
        // Each pair gives a button's id name, resolved at run time, and the tag of the job that
        // the button's switch controls.
        String[][] jobs = {{"btn_rain_snow", "precipitation_notification"}, {"btn_temperature", "Temperature_Notification_Job"},
                {"btn_weather_news", "new_notification"}};
        for (String[] job : jobs) {
            // getIdentifier returns 0 for an unknown name, so a misspelt id yields a null view and
            // the click fails.
            View button = settings.findViewById(home.context.getResources().getIdentifier(job[0], "id", home.context.getPackageName()));
            // All three jobs start out scheduled. Turning a switch off cancels every request for
            // its tag and labels the button lbl_off, and the second click schedules the job again.
            assertTrue(job[1], scheduled(job[1]));
            home.click(button);
            assertFalse(job[1], scheduled(job[1]));
            assertEquals(home.context.getString(R.string.lbl_off), ((android.widget.TextView) button).getText().toString());
            home.click(button);
            assertTrue(job[1], scheduled(job[1]));
        }
        AppSettings stored = AppDataStore.getAppSettings(home.context);
        // After the loop, each switch has been clicked twice, so all three settings are back on.
        assertTrue(stored.isDailyRain && stored.isDailyTemperature && stored.isWeatherNews);

        // Discards earlier service starts, so the check after the GPS clicks sees only the starts
        // those clicks caused.
        startedServices();
        home.click(settings.findViewById(R.id.btn_using_gps));
        assertFalse(AppDataStore.getAppSettings(home.context).isUsingGPS);
        home.click(settings.findViewById(R.id.btn_using_gps));
        assertTrue(AppDataStore.getAppSettings(home.context).isUsingGPS);
        // Only turning GPS back on is checked to start LocationService with the
        // DETECT_CURRENT_LOCATION action.
        assertTrue(startedServices().contains(LocationService.class.getName() + " DETECT_CURRENT_LOCATION"));

        home.click(settings.findViewById(R.id.btn_ongoing_notification));
        assertFalse(AppDataStore.getAppSettings(home.context).isOngoingNotification);
        home.click(settings.findViewById(R.id.btn_ongoing_notification));
        assertTrue(AppDataStore.getAppSettings(home.context).isOngoingNotification);
        // OngoingNotificationService is started with an intent that has no action.
        assertTrue(startedServices().contains(OngoingNotificationService.class.getName() + " null"));
        // with notifications blocked, the app's settings open for a result (no new task, which would cancel it)
        home.click(settings.findViewById(R.id.btn_ongoing_notification));
        shadowOf((android.app.NotificationManager) home.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        home.click(settings.findViewById(R.id.btn_ongoing_notification));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult appSettings = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.intent.getAction());
        // The screen must receive the result under this request code.
        assertEquals(1009, appSettings.requestCode);
        assertEquals(0, appSettings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        home.click(settings.findViewById(R.id.btn_live_wallpaper));
        // One click turns the wallpaper setting on, so the setting starts off.
        assertTrue(AppDataStore.getAppSettings(home.context).isLiveWallpaper);
    }

    @Test
    public void lockScreenAsksForOverlayPermissionAndTheUnlockTypeIsKept() {
        SettingsActivity settings = open(SettingsActivity.class, R.id.ll_setting_menu);
        // With overlays reported as not allowed, the click asks for the overlay permission under
        // request code 1002 instead of turning the setting on.
        ShadowSettings.setCanDrawOverlays(false);
        home.click(settings.findViewById(R.id.btn_lock_screen));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1002, asked.requestCode);
        assertFalse(AppDataStore.getAppSettings(home.context).isLockScreen);

        // Overlays are allowed before the result is delivered, and the result then turns the
        // setting on.
        ShadowSettings.setCanDrawOverlays(true);
        startedServices();
        // receiveResult matches the intent the screen started to its pending request code, so the
        // same intent must be passed back.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(AppDataStore.getAppSettings(home.context).isLockScreen);
        assertTrue(startedServices().contains(LockScreenService.class.getName() + " null"));
        assertEquals(home.context.getString(R.string.lbl_on), text(settings.getWindow().getDecorView(), R.id.btn_lock_screen));

        // With overlays already allowed, a click turns the setting off directly, with no prompt.
        home.click(settings.findViewById(R.id.btn_lock_screen));
        assertFalse(AppDataStore.getAppSettings(home.context).isLockScreen);

        home.click(settings.findViewById(R.id.btn_setting_lock_screen_type));
        MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> keys = Arrays.asList(WeatherUtils.getLockScreenKeys());
        // The single-choice list is built from getLockScreenKeys, and "slideRight" is preselected
        // by default.
        assertEquals(keys.indexOf("slideRight"), types.getSelectedIndex());
        // Takes the next key and wraps to 0 after the last one. For example, with three keys and
        // slideRight at index 2, other is 0.
        int other = (types.getSelectedIndex() + 1) % keys.size();
        RecyclerView items = types.getRecyclerView();
        // Measuring and laying out make the RecyclerView create its rows. The tall 2000-pixel
        // bounds keep every row on screen, so child index equals item index.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        items.getChildAt(other).performClick();
        types.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(keys.get(other), AppPreferences.getUnlockType(home.context));
        // Closes the dialog and reopens it, so the preselection is read back from the stored
        // unlock type.
        types.dismiss();
        home.click(settings.findViewById(R.id.btn_setting_lock_screen_type));
        assertEquals(other, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
    }

    /**
     * Opens the picker from the given button, sets a time in 24-hour form and confirms. It then
     * gives the server rule one pass with an always-true condition, so work posted by the confirm
     * can run.
     */
    private void pickTime(SettingDailyNotificationActivity screen, int button, int hours, int minutes) {
        home.click(screen.findViewById(button));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        server.runUntil(() -> true);
    }

    private long startOf(String tag) {
        // Takes the first request for the tag, and fails with NoSuchElementException when none is
        // scheduled. It returns -1 when the extra is missing.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // The checks below read this extra as milliseconds from midnight. For example, 6:45 is 405
        // minutes, which is 24,300,000 ms.
        return request.getExtras().getLong("EXTRA_START_MS", -1);
    }

    @Test
    public void dailyNotificationTimesPlacesAndJobs() {
        // A second saved place, so the location dialog lists two rows.
        Address tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        // The 12-hour format makes the time labels read as "08:00 AM".
        AppDataStore.setTimeFormat(home.context, "12h");
        SettingDailyNotificationActivity screen = open(SettingDailyNotificationActivity.class, R.id.ll_daily_notificaion);
        // the stored state shows on opening
        assertEquals(View.GONE, screen.findViewById(R.id.view_morning_disable).getVisibility());
        assertEquals(home.context.getString(R.string.lbl_on), text(screen.getWindow().getDecorView(), R.id.btn_daily_notification_enable));
        assertEquals("08:00 AM", text(screen.getWindow().getDecorView(), R.id.tv_morning_time));

        pickTime(screen, R.id.btn_setting_afternoon_time, 12, 30);
        assertEquals("12:30 PM", text(screen.getWindow().getDecorView(), R.id.tv_afternoon_time));
        // A morning time of 13:00 is refused with a dialog that names 11:59 AM, and an afternoon
        // time of 9:00 is refused with one that names 12:00 PM. The morning slot therefore ends
        // before noon, and the afternoon slot starts at noon.
        pickTime(screen, R.id.btn_setting_morning_time, 13, 0);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.md_content).contains("11:59 AM"));
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(screen, R.id.btn_setting_afternoon_time, 9, 0);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.md_content).contains("12:00 PM"));
        ShadowDialog.getLatestDialog().dismiss();
        // Hour 0 shows as 12 in the 12-hour format.
        pickTime(screen, R.id.btn_setting_morning_time, 0, 15);
        assertEquals("12:15 AM", text(screen.getWindow().getDecorView(), R.id.tv_morning_time));
        pickTime(screen, R.id.btn_setting_morning_time, 6, 45);
        pickTime(screen, R.id.btn_setting_afternoon_time, 23, 59);
        DailyNotification morning = AppPreferences.getMorningNotification(home.context);
        DailyNotification afternoon = AppPreferences.getAfternoonNotification(home.context);
        // The stored times stay in 24-hour form whatever the display format.
        assertEquals(Arrays.asList(6, 45, 23, 59), Arrays.asList(morning.hours, morning.minutes, afternoon.hours, afternoon.minutes));
        assertEquals((6 * 60 + 45) * 60000L, startOf("TAG_DAILY_MORNING_NOTIFICATION"));
        assertEquals((23 * 60 + 59) * 60000L, startOf("TAG_DAILY_AFTERNOON_NOTIFICATION"));

        home.click(screen.findViewById(R.id.btn_morning_location));
        MaterialDialog places = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = places.getCustomView().findViewById(R.id.rv_select_locations);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Taps the second row, Tokyo. After confirming, the stored morning list holds Tokyo's id
        // alone.
        list.getChildAt(1).findViewById(R.id.tv_location_name).performClick();
        places.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList(tokyo.id), AppPreferences.getMorningNotificationLocations(home.context));

        home.click(screen.findViewById(R.id.btn_daily_notification_enable));
        assertFalse(AppDataStore.getAppSettings(home.context).isDailyNotification);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_morning_disable).getVisibility());
        // The double negative asserts that no morning request remains once the switch is off.
        assertFalse(!JobManager.instance().getAllJobRequestsForTag("TAG_DAILY_MORNING_NOTIFICATION").isEmpty());
        home.click(screen.findViewById(R.id.btn_daily_notification_enable));
        assertTrue(AppDataStore.getAppSettings(home.context).isDailyNotification);
        // Turning the switch on again schedules the job at the stored 6:45, not at the 08:00
        // default.
        assertEquals((6 * 60 + 45) * 60000L, startOf("TAG_DAILY_MORNING_NOTIFICATION"));
    }
}
