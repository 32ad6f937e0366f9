/*
 * Robolectric tests that drive the LockScreen service and its LockScreenService keeper. They check
 * the overlay windows the service adds, the gestures that unlock it, the settings menu it opens,
 * and each condition that makes it stop itself. Setup stores Paris as the current place, waits for
 * its weather, turns the lock-screen setting on and grants overlay drawing. The helpers start the
 * service the way the system would, report it as running, list the added windows and say whether
 * it stopped. The field `service` holds the one live controller across helper calls, so start()
 * destroys the previous one, and tests that destroy it themselves set it back to null.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen;

import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.job.JobManager;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.customviews.UnlockBar;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.settings.SettingsActivity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.services.LockScreenService;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lock screen service, with the overlay windows it adds. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The rule instance is handed to HomeDriver below, so the driver and every runUntil wait in
     * these tests use the same local server.
     */
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    /**
     * The cast requires the driver's context to be the Application; this one object serves
     * settings writes, system-service lookups and shadow queries throughout.
     */
    private final Application context = (Application) home.context;
    /**
     * Controller of the LockScreen instance currently under test; null before the first start()
     * and after a test destroys it. Both start() and stopped() read it.
     */
    private ServiceController<LockScreen> service;
    private Address paris;

    @Before
    public void placeWithWeather() {
        // The returned Address supplies the id that keys the stored weather entity and the
        // coordinates passed to the loader.
        paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        // Asks the local server for Paris's weather, so the lock window has data to render.
        new WeatherLoader(null, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        // Waits until the weather entity is actually stored; otherwise the lock window could be
        // built with no weather and its labels would not match the assertions.
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, paris.id) != null);
        // Setting on plus overlay permission are the two preconditions for showing the window;
        // individual tests turn one of them off to check that the service stops.
        AppDataStore.setLockScreen(context, true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private List<View> windows() {
        // Every view currently added through the shadowed window manager; once a service is
        // destroyed, tests expect this list to be empty.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Two windows are added, and the lock window is the one with MATCH_PARENT width. Returns null
     * when no window has that width, for example after the service has stopped.
     */
    private View lockWindow() {
        for (View window : windows()) {
            if (window.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) return window;
        }
        return null;
    }

    /** Tells the system which of the two lock-screen services run. */
    private void running(Class<?>... services) {
        // The list given to setServices replaces the shadow's whole running-service list, so a
        // call with no arguments reports that nothing runs.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            // Only the component name is filled in; every other RunningServiceInfo field keeps its
            // default.
            info.service = new ComponentName(context, type);
            running.add(info);
        }
        ((ShadowActivityManager) Shadow.extract(context.getSystemService(Context.ACTIVITY_SERVICE))).setServices(running);
    }

    /** Starts the lock screen as the system starts a service, and tells the system it runs. */
    private LockScreen start() {
        // The old instance is destroyed first so that its windows are removed before the new
        // instance adds its own; otherwise windows() would count both.
        if (service != null) {
            service.destroy();
        }
        // Drains the stop records left by earlier steps and discards them, so the next stopped()
        // call reports only stops by the new instance.
        stopped();
        // Both LockScreen and its keeper are reported as running before creation, so the service
        // sees what the system would show for a normal start.
        running(LockScreen.class, LockScreenService.class);
        // create() followed by startCommand(0, 1) repeats the system's sequence: no flags, start
        // id 1.
        service = Robolectric.buildService(LockScreen.class).create().startCommand(0, 1);
        // The condition holds at once; the call gives startup work its pass through the server
        // rule before the instance is returned.
        server.runUntil(() -> true);
        return service.get();
    }

    /** Whether the service stopped itself or was stopped since the last call. */
    private boolean stopped() {
        // A stop counts if it came from either of two sources: the current instance calling
        // stopSelf, or a stopService intent aimed at LockScreen.
        boolean stopped = service != null && shadowOf(service.get()).isStoppedBySelf();
        // Every recorded stop is consumed, including stops of other services, so each call reports
        // only what happened since the previous call.
        for (Intent intent; (intent = shadowOf(context).getNextStoppedService()) != null; ) {
            // Matched by class name, so stops of LockScreenService are drained but do not count.
            stopped |= intent.getComponent().getClassName().equals(LockScreen.class.getName());
        }
        return stopped;
    }

    /**
     * Sends a synthetic drag from (100, 200) by (dx, dy): a down, a move to the halfway point, a
     * move to the end, then an up, 50 ms apart. For dx 300 and dy 0, x goes 100, 250, 400, 400.
     */
    private void swipe(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100 + dx, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100 + dx, 200 + dy, 0));
    }

    @Test
    public void theLockWindowShowsThePlacesWeather() {
        // With the 12-hour format the hour label must end in am or pm, as the pattern below
        // requires.
        AppDataStore.setTimeFormat(context, "12h");
        start();
        // Exactly two windows are expected, the full-width lock window and one other, and both
        // must be application overlays.
        assertEquals(2, windows().size());
        for (View window : windows()) {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        }
        View lock = lockWindow();
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        assertEquals("Paris, France", text(lock, R.id.tv_title_address_lock_home));
        assertTrue(text(lock, R.id.tv_time_hour_lock_home).matches("\\d\\d:\\d\\d [ap]m"));
        assertFalse(text(lock, R.id.tv_time_day_lock_home).isEmpty());
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(lock, R.id.tv_summary_lock_home));
        // The expected text is built from the stored Fahrenheit value with the same WeatherUtils
        // conversion, rounding and padding, plus a degree sign.
        assertEquals(WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(weather.currently.temperature))) + "°",
                text(lock, R.id.tv_temperature_lock_home));
        // The max label has text before the number, so only its ending is compared, against
        // today's first daily entry.
        assertTrue(text(lock, R.id.tv_temperature_max_lock_home).endsWith(
                WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(weather.daily.data.get(0).temperatureMax)))));
        // Only the unit suffix of the wind speed is checked, not its value.
        assertTrue(text(lock, R.id.tv_wind_speed_home).endsWith("km/h"));
        assertTrue(((RecyclerView) lock.findViewById(R.id.rv_hour_weather_lock_home)).getAdapter().getItemCount() > 0);

        ViewPager pages = lock.findViewById(R.id.viewpager_lock_screen);
        // Page 1 of the pager holds the hourly and daily details; after switching to it, the
        // container must exist and hold children.
        pages.setCurrentItem(1);
        server.runUntil(() -> true);
        ViewGroup details = lock.findViewById(R.id.fr_hourly_daily_lock_screen);
        assertNotNull(details);
        assertTrue(details.getChildCount() > 0);
    }

    @Test
    public void theStoredUnlockTypeDecidesTheGesture() {
        // Each unlock type is tried first with a gesture that must not unlock, then with the one
        // that must. start() between types makes a fresh instance that reads the newly stored
        // preference.
        for (String type : new String[] {"slideRight", "slideUpward", "unlockButton"}) {
            AppPreferences.setUnlockType(context, type);
            start();
            View surface = lockWindow().findViewById(R.id.view_main_lock_screen);
            UnlockBar bar = lockWindow().findViewById(R.id.iv_unlock_home);
            // other gestures leave it locked
            swipe(surface, type.equals("slideRight") ? 0 : 250, type.equals("slideRight") ? -300 : 0);
            if (type.equals("unlockButton")) {
                // Releasing the bar at half its range must not unlock; only the release at
                // getMax() further down does.
                bar.setProgress(bar.getMax() / 2);
                bar.onStopTrackingTouch(bar);
            }
            // The type string labels the assertion, so a failure names the unlock type that broke.
            assertFalse(type, shadowOf(service.get()).isStoppedBySelf());

            if (type.equals("slideRight")) swipe(surface, 300, 0);
            if (type.equals("slideUpward")) swipe(surface, 0, -300);
            if (type.equals("unlockButton")) {
                bar.setProgress(bar.getMax());
                bar.onStopTrackingTouch(bar);
            }
            assertTrue(type, shadowOf(service.get()).isStoppedBySelf());
            // Destroying the instance and clearing the field stops the next start() from
            // destroying it twice; after destruction both overlay windows must be gone.
            service.destroy();
            service = null;
            assertTrue(type, windows().isEmpty());
        }
    }

    @Test
    public void theAppIconOpensTheAppAndTheMenuStoresItsToggles() {
        start();
        // The settings icon opens a Dialog that is itself an application overlay, since it has to
        // draw over the lock window.
        home.click(lockWindow().findViewById(R.id.iv_setting_lock_home));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, menu.getWindow().getAttributes().type);
        ToggleButton daily = menu.findViewById(R.id.tg_notifi_screen_menu);
        ToggleButton ongoing = menu.findViewById(R.id.tg_ongoing_menu);
        ToggleButton lock = menu.findViewById(R.id.tg_lock_screen_menu);
        // All three toggles reflect the stored settings, which are all on at this point.
        assertTrue(daily.isChecked() && ongoing.isChecked() && lock.isChecked());
        daily.setChecked(false);
        ongoing.setChecked(false);
        // Done stores the toggles. Daily off clears the flag and leaves no job under the
        // daily-morning tag; ongoing off clears its flag; the lock toggle stayed on, so nothing
        // stops.
        menu.findViewById(R.id.tv_done_lock).performClick();
        assertFalse(AppDataStore.getAppSettings(context).isDailyNotification);
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_DAILY_MORNING_NOTIFICATION").isEmpty());
        assertFalse(AppDataStore.getAppSettings(context).isOngoingNotification);
        assertFalse(stopped());

        // The toggles captured from the first opening are changed again, so this step relies on
        // the click showing the same dialog.
        home.click(lockWindow().findViewById(R.id.iv_setting_lock_home));
        daily.setChecked(true);
        ongoing.setChecked(true);
        lock.setChecked(false);
        menu.findViewById(R.id.tv_done_lock).performClick();
        assertTrue(AppDataStore.getAppSettings(context).isDailyNotification);
        assertFalse(JobManager.instance().getAllJobRequestsForTag("TAG_DAILY_MORNING_NOTIFICATION").isEmpty());
        // Turning ongoing on starts OngoingNotificationService; turning the lock off stores false
        // and stops LockScreen.
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertFalse(AppDataStore.getAppSettings(context).isLockScreen);
        assertTrue(stopped());

        // The setting is turned back on so that the fresh instance stays up for the app-icon
        // check.
        AppDataStore.setLockScreen(context, true);
        start();
        home.click(lockWindow().findViewById(R.id.iv_application_lock_home));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent app = shadowOf(context).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), app.getComponent().getClassName());
        // The app icon stops the service and opens MainScreen with FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when an activity is started from a non-activity context.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void itStopsWithoutSettingNetworkOrPlaceAndOnACallOrLostNetwork() {
        // Each stop cause is checked alone: turn it on, start, expect a stop, then undo it before
        // the next case.
        AppDataStore.setLockScreen(context, false);
        start();
        assertTrue(stopped());
        AppDataStore.setLockScreen(context, true);

        // Setup saved Paris only as the current location, so turning the current location off
        // leaves no place to show.
        AppPreferences.setCurrentLocationEnable(context, false);
        start();
        assertTrue(stopped());
        AppPreferences.setCurrentLocationEnable(context, true);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the no-network case.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertTrue(stopped());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Phone-state permission is granted and the keeper service is started; with every
        // condition met, the fresh LockScreen must stay up.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        start();
        assertFalse(stopped());
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call is announced through the phone-state broadcast; the service must stop,
        // and once destroyed it must leave no windows.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        server.runUntil(() -> true);
        assertTrue(stopped());
        service.destroy();
        service = null;
        assertTrue(windows().isEmpty());

        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        start();
        // Back in the idle state with a running instance, losing the network and sending the
        // connectivity broadcast must stop it too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server.runUntil(() -> true);
        assertTrue(stopped());
    }

    /**
     * Sends a broadcast with no extras, then gives the receivers a pass through the server rule.
     */
    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        server.runUntil(() -> true);
    }

    @Test
    public void theSettingsRowKeepsAServiceThatLocksAtEachScreenOff() {
        // The setting starts off, so the click on the settings row turns it on.
        AppDataStore.setLockScreen(context, false);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The result is discarded here; the assertions below expect later calls to list only
        // services started after this point.
        HomeDriver.startedServices();
        home.click(settings.findViewById(R.id.btn_lock_screen));
        assertEquals(Arrays.asList(LockScreenService.class.getName()), HomeDriver.startedServices());
        // The keeper is built and started by hand, because the click only records its start
        // intent; it must not stop itself.
        ServiceController<LockScreenService> keeper = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(keeper.get()).isStoppedBySelf());

        // the window at a screen off, and again after an unlock
        for (int i = 0; i < 2; i++) {
            // Each screen-off must start LockScreen, and onUnlock must stop it. The second round
            // checks that the keeper still reacts after an unlock.
            broadcast(Intent.ACTION_SCREEN_OFF);
            assertEquals(Arrays.asList(LockScreen.class.getName()), HomeDriver.startedServices());
            start().onUnlock();
            assertTrue(stopped());
        }

        // not during a ringing call
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // During the ringing call, a screen-off must start no service at all.
        assertTrue(HomeDriver.startedServices().isEmpty());

        // the row off stops the service and the window
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // With the call idle again, a running instance is in place before the row is turned off.
        start();
        home.click(settings.findViewById(R.id.btn_lock_screen));
        // Turning the row off stops the keeper first, and LockScreen must then be stopped as well.
        assertEquals(LockScreenService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertTrue(stopped());
    }

    @Test
    public void withoutOverlayPermissionItAsksInANewTaskAndStops() {
        // Overlay drawing is refused before start, so the service cannot add its windows.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        Intent asked = shadowOf(context).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service opens the overlay-permission settings in a new task, stops itself and leaves
        // no windows.
        assertTrue(windows().isEmpty());
    }
}
