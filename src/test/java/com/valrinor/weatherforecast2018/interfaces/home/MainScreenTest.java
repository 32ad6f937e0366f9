/*
 * Tests the home screen end to end under Robolectric: each test starts MainScreen through the
 * shared HomeDriver, which is built on the ServerRule's local server, then drives views,
 * broadcasts and dialogs. It checks what the screen shows, what it stores through AppDataStore and
 * which intents it starts. Before each test a current place (Paris) and one saved place (Tokyo)
 * are stored, so the pager holds exactly those two place pages. Asynchronous work is awaited with
 * server.runUntil and a condition rather than fixed sleeps. The start helpers record the started
 * activity in main, which later steps read for started activities, dialogs and finishing.
 */
package com.valrinor.weatherforecast2018.interfaces.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valrinor.weatherforecast2018.interfaces.mylocation.MyLocationActivity;
import com.valrinor.weatherforecast2018.interfaces.notification.SettingDailyNotificationActivity;
import com.valrinor.weatherforecast2018.interfaces.settings.SettingsActivity;
import com.valrinor.weatherforecast2018.interfaces.themes.ThemeWidgetsActivity;
import org.robolectric.shadows.ShadowSettings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.daily.DailyActivity;
import com.valrinor.weatherforecast2018.interfaces.hourly.HourlyActivity;
import com.valrinor.weatherforecast2018.interfaces.radar.RadarActivity;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.services.LockScreenService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** The home screen's jobs, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit only applies rules on public fields; home is built from this same instance during
     * field initialization, so driver and rule share one server per test.
     */
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    private final Context context = home.context;
    private Address current;
    private Address tokyo;
    /**
     * Set only by the start helpers, so it is null until a test calls start; a screen built
     * directly with Robolectric does not replace it.
     */
    private MainScreen main;

    @Before
    public void savePlaces() {
        // Runs before every test: Paris is marked as the current place through home.current, while
        // Tokyo is only saved, and the pager counts asserted below depend on exactly these two
        // places.
        current = home.current("Paris, France", "France", 48.8566, 2.3522);
        tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
    }

    private MainScreen start(Intent intent, Address shown) {
        return main = home.start(intent, shown);
    }

    /**
     * The default start: a plain intent with no extras, with Paris as the page expected to be
     * shown.
     */
    private MainScreen start() {
        return start(new Intent(context, MainScreen.class), current);
    }

    private WeatherView page(Address address) {
        return home.page(address);
    }

    private ViewPager pager() {
        return home.pager();
    }

    private String shownAddressId() {
        return home.shownAddressId();
    }

    @Test
    public void startShowsOnePagePerPlaceWithTheServersWeather() {
        start();
        // Read after start, so the entity is the one fetched from the server on launch; every
        // expected value below is derived from it rather than hard-coded.
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, current.id);
        // current, Tokyo and the add-location page, with a copy at each end for wrapping round
        assertEquals(5, pager().getAdapter().getCount());
        assertEquals(current.id, shownAddressId());

        WeatherView page = page(current);
        assertEquals("Paris, France", text(page, R.id.tv_title_address));
        String before = ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        // Both the current and the previous UTC minute are accepted, so a minute rolling over
        // between drawing and checking still passes: drawn at 12:59:59.9 and checked at 13:00:00.1
        // gives now 13:00 and before 12:59.
        String now = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HH:mm"));
        String clock = text(page, R.id.tv_hour_time_address);
        assertTrue(clock, clock.equals(now) || clock.equals(before));
        assertEquals(celsius(weather.currently.temperature), text(page, R.id.tv_temperature_address));
        assertEquals(celsius(weather.daily.data.get(0).temperatureMax), text(page, R.id.tv_max_temperature_address));
        assertEquals(celsius(weather.daily.data.get(0).temperatureMin), text(page, R.id.tv_min_temperature_address));
        assertEquals(celsius(weather.currently.apparentTemperature), text(page, R.id.tv_fell_like));
        // precipProbability is a fraction shown as a rounded percentage: 0.456 becomes 46%.
        assertEquals(Math.round(weather.currently.precipProbability * 100) + "%", text(page, R.id.tv_rain_probability));
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(page, R.id.tv_summary_address));
        // The daily list is expected to hold exactly 8 rows; the hourly list only needs at least a
        // full day of 24.
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rv_day_weather_address)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) page.findViewById(R.id.rv_hour_weather_address)).getAdapter().getItemCount() >= 24);
        assertTrue(text(page, R.id.tv_win_speed_address).endsWith("km/h"));
        assertEquals(Math.round(weather.currently.pressure) + " mbar", text(page, R.id.tv_pressure_address));
        // the server's sunrise: 6:00 plus a minute for each 1.5 degrees of latitude
        assertEquals("06:32", text(page, R.id.tv_sunrise_address));
        assertEquals("17:27", text(page, R.id.tv_sunset_address));
        // The moon phase text is only checked to be non-empty.
        assertFalse(text(page, R.id.tv_waxing_address).isEmpty());
        // the radar preview loads once scrolled into view
        page.findViewById(R.id.scroll_weather).scrollTo(0, 100000);
        WebView radar = page.findViewById(R.id.map_view_address);
        // The WebView's URL is known only once the preview has loaded, so the test waits for the
        // shadow to record one, then compares it with the URL RadarFacade builds from the same
        // radar type, Paris coordinates and settings.
        server.runUntil(() -> shadowOf(radar).getLastLoadedUrl() != null);
        assertEquals(RadarFacade.getRadarUrl(AppPreferences.getRadarType(context), 48.8566, 2.3522, AppDataStore.getAppSettings(context)),
                shadowOf(radar).getLastLoadedUrl());
    }

    /**
     * Mirrors the page's temperature format: convert, round, format with padZeroLong, then append
     * a degree sign. For example, 50.0 °F converts to 10.0 and rounds to 10 before formatting.
     */
    private static String celsius(double fahrenheit) {
        return WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit))) + "°";
    }

    @SuppressWarnings("unchecked")
    private SwipeRefreshLayout.OnRefreshListener pullToRefresh(WeatherView page) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection. Calling onRefresh on it stands in for a pull gesture; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh_weather));
    }

    private void makeOld(Address address) {
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, address.id);
        // 16 minutes back (960000 ms) puts the data just past the fifteen-minute age the refresh
        // test relies on, so the next refresh must fetch.
        weather.updated = System.currentTimeMillis() - 16 * 60 * 1000;
        AppDataStore.saveWeatherData(context, address.id, weather);
    }

    private long updated(Address address) {
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, address.id);
        // A place never fetched reads as 0, so Tokyo starts at 0 and any fetch raises it.
        return weather == null ? 0 : weather.updated;
    }

    @Test
    public void refreshFetchesDataOlderThanFifteenMinutes() throws Exception {
        start();
        long loaded = updated(current);
        // Right after start the data is fresh: the test lets more than a second pass so a fetch
        // could complete, then checks the timestamp did not change.
        pullToRefresh(page(current)).onRefresh();
        server.runUntil(() -> System.currentTimeMillis() > loaded + 1000);
        assertEquals(loaded, updated(current));

        makeOld(current);
        pullToRefresh(page(current)).onRefresh();
        // Once the data is aged, the same pull must fetch and raise the stored timestamp.
        server.runUntil(() -> updated(current) > loaded);

        // selecting a page fetches its place
        pager().setCurrentItem(2);
        // Position 0 is the wrapping copy and position 1 is Paris, so 2 is Tokyo's page; its
        // timestamp rises from 0 once fetched.
        server.runUntil(() -> updated(tokyo) > 0);

        // a connectivity broadcast reloads the shown page
        makeOld(tokyo);
        // Captured after aging, so the wait below only ends when the broadcast has caused a new
        // fetch.
        long old = updated(tokyo);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server.runUntil(() -> updated(tokyo) > old);

        // offline: the network dialog
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh(page(tokyo)).onRefresh();
        // With no active network the pull shows the dialog instead of fetching; getLatestDialog
        // returns the last dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.lbl_require_network_connect),
                ((MaterialDialog) dialog).getContentView().getText().toString());
    }

    @Test
    public void theNetworkDialogShowsOnlyWhenOfflineAtStart() {
        start();
        assertEquals("Paris, France", text(page(current), R.id.tv_title_address));
        // An online start must show no dialog at all, not merely a hidden one.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second MainScreen is built directly after the network is removed; main still refers to
        // the first one.
        Robolectric.buildActivity(MainScreen.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.lbl_require_network_connect),
                ((MaterialDialog) dialog).getContentView().getText().toString());
    }

    @Test
    public void theAddressExtraAndTheNavigateBroadcastSelectThatPage() {
        // The extra names Tokyo's address, and the driver is told Tokyo is the page expected to be
        // shown.
        start(new Intent(context, MainScreen.class).putExtra("address_name", "Tokyo, Japan"), tokyo);

        // Moving to Paris first gives the broadcast a page to move away from.
        pager().setCurrentItem(1);
        assertEquals(current.id, shownAddressId());
        context.sendBroadcast(new Intent("RECEIVER_APPLICATION").putExtra("action", "NAVIGATE_PAGE").putExtra("address_name", "Tokyo, Japan"));
        // The switch is waited for, not assumed to happen while the broadcast is sent.
        server.runUntil(() -> tokyo.id.equals(shownAddressId()));
    }

    private Intent clickAndGetStarted(View view) {
        return home.clickAndGetStarted(view);
    }

    @Test
    public void sectionsRowsAndTheRadarOpenTheirScreens() {
        start();
        WeatherView page = page(current);
        // The stored entity's timezone must travel in the time_zone extra of every list intent.
        String zone = AppDataStore.getWeatherEntity(context, current.id).timezone;
        RecyclerView hours = page.findViewById(R.id.rv_hour_weather_address);
        RecyclerView days = page.findViewById(R.id.rv_day_weather_address);
        // The section header and the first hour row must start HourlyActivity with the same place
        // extras.
        View[] hourly = {page.findViewById(R.id.ll_hourly_address), hours.getChildAt(0).findViewById(R.id.ll_hour)};
        for (View view : hourly) {
            Intent intent = clickAndGetStarted(view);
            assertEquals(HourlyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(current.id, intent.getStringExtra("address_id"));
            assertEquals("Paris, France", intent.getStringExtra("address_name"));
            assertEquals(zone, intent.getStringExtra("time_zone"));
        }
        // The same check for the daily list; this intent is not checked for address_name.
        View[] daily = {page.findViewById(R.id.ll_daily_address), days.getChildAt(0).findViewById(R.id.rl_day)};
        for (View view : daily) {
            Intent intent = clickAndGetStarted(view);
            assertEquals(DailyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(current.id, intent.getStringExtra("address_id"));
            assertEquals(zone, intent.getStringExtra("time_zone"));
        }
        // A day's name in the second row opens that single day's hours, identified by the cache
        // key built from the day's time and the place's coordinates rather than by the address id.
        Intent day = clickAndGetStarted(days.getChildAt(1).findViewById(R.id.tv_day_item));
        assertEquals(HourlyActivity.class.getName(), day.getComponent().getClassName());
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, current.id);
        assertEquals(WeatherUtils.buildCacheKey(weather.daily.data.get(1).time, weather.latitude, weather.longitude),
                day.getStringExtra("hourly_data_id"));
        assertEquals(zone, day.getStringExtra("time_zone"));

        // The map is scrolled into view first, as the radar preview is only loaded once it is
        // visible.
        page.findViewById(R.id.scroll_weather).scrollTo(0, 100000);
        server.runUntil(() -> true);
        assertTrue(page.findViewById(R.id.iv_zoom_map_address).performClick());
        server.runUntil(() -> true);
        org.robolectric.shadows.ShadowActivity.IntentForResult radar = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), radar.intent.getComponent().getClassName());
        assertEquals(current.id, radar.intent.getStringExtra("ADDRESS_ID"));
        // The radar screen is started for a result with request code 808, and its extra key
        // ADDRESS_ID is upper-case, unlike address_id in the list intents.
        assertEquals(808, radar.requestCode);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndIntents() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The menu button is on the page, but the drawer it opens belongs to the activity.
        assertTrue(page(current).findViewById(R.id.ll_navigation_menu).performClick());
        // the host draws no frames: run the drawer's slide as frames would
        server.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        // Each row pairs a view id name, looked up at run time with getIdentifier, with the class
        // it must start; the id name is also the assertion message, so a failure names the row.
        String[][] rows = {
                {"ll_setting_menu", SettingsActivity.class.getName()},
                {"ll_daily_notificaion", SettingDailyNotificationActivity.class.getName()},
                {"ll_edit_location_menu", MyLocationActivity.class.getName()},
                {"ll_home_setting_menu", ThemeWidgetsActivity.class.getName()}};
        for (String[] row : rows) {
            Intent intent = clickAndGetStarted(drawer.findViewById(context.getResources().getIdentifier(row[0], "id", context.getPackageName())));
            assertEquals(row[0], row[1], intent.getComponent().getClassName());
        }
        Intent share = clickAndGetStarted(drawer.findViewById(R.id.ll_invite_friends));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SENDTO, clickAndGetStarted(drawer.findViewById(R.id.ll_feedback_setting_menu)).getAction());
        // The rating row opens the store entry for the app's own package; the full-version row
        // below is only checked for the store prefix.
        assertEquals("market://details?id=" + context.getPackageName(),
                clickAndGetStarted(drawer.findViewById(R.id.ll_rate_setting_menu)).getDataString());
        assertTrue(clickAndGetStarted(drawer.findViewById(R.id.ll_get_full_version)).getDataString().startsWith("market://details?id="));
    }

    @Test
    public void shareOffersTheCurrentPlacesWeather() {
        start();
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, current.id);
        Intent chooser = clickAndGetStarted(main.findViewById(R.id.btn_share_home));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the place name, the translated summary and the rounded Celsius
        // temperature with °C. For example, 50.0 °F is shared as "Paris, France: " plus the
        // summary, then ", 10°C".
        assertEquals("Paris, France: " + WeatherUtils.translateSummary(weather.currently.summary, context) + ", "
                + Math.round(WeatherUtils.fahrenheitToCelsius(weather.currently.temperature)) + "°C",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForARatingThenOffersToExit() {
        start();
        main.onBackPressed();
        // The first back press shows a rating request rather than closing; its negative button
        // only dismisses it.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_rate_app), text(rate.getWindow().getDecorView(), android.R.id.message));
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second press shows a different dialog, the exit prompt, whose text is read from the
        // title view.
        assertNotEquals(rate, exit);
        assertEquals(context.getString(R.string.msg_exit_app), text(exit.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the exit prompt keeps the screen open.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.runUntil(() -> main.isFinishing());

        // a new start: the fourth press asks for a rating again, the fifth closes at once
        start();
        main.onBackPressed();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.onBackPressed();
        // Finishing with the rating dialog still the latest shows that no exit prompt was created
        // on this press.
        assertTrue(main.isFinishing());
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockToggleAsksForOverlayPermissionThenStartsTheLockScreen() {
        start();
        View lock = page(current).findViewById(R.id.ll_lock_address);
        // Without overlay permission a click must ask for it with request code 1002 and leave the
        // lock setting off.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(lock.performClick());
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1002, asked.requestCode);
        assertFalse(AppDataStore.getAppSettings(context).isLockScreen);

        // Once the permission is granted, the same click stores the setting and starts
        // LockScreenService.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(lock.performClick());
        assertTrue(AppDataStore.getAppSettings(context).isLockScreen);
        assertTrue(HomeDriver.startedServices().contains(LockScreenService.class.getName()));
    }

    @Test
    public void changedSettingsAndAnAddedPlaceRedrawThePages() {
        start();
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, current.id);
        AppDataStore.setTemperatureUnit(context, "F");
        AppDataStore.setTimeFormat(context, "12h");
        // The settings change through AppDataStore while the screen runs; the test lets queued
        // work run so the pages redraw without a restart.
        server.runUntil(() -> true);
        WeatherView page = page(current);
        // In Fahrenheit the server's value is only rounded and padded, with no conversion.
        assertEquals(WeatherUtils.padZeroLong(Math.round(weather.currently.temperature)) + "°", text(page, R.id.tv_temperature_address));
        String clock = text(page, R.id.tv_hour_time_address);
        assertTrue(clock, clock.endsWith("AM") || clock.endsWith("PM"));

        HomeDriver.save("Berlin, Germany", "Germany", 52.52, 13.405);
        // A third place makes 6 pages: three places, the add-location page and two wrapping
        // copies.
        server.runUntil(() -> pager().getAdapter().getCount() == 6);
    }

    @Test
    public void liveWallpaperShowsAServerPhotoOfThePlace() {
        start();
        AppDataStore.setLiveWallpaper(context, true);
        // Turning the wallpaper on leads to a fetch, and the photo URL stored for the place must
        // come from the local server.
        server.runUntil(() -> !AppDataStore.getWeatherEntity(context, current.id).wallpaper_url.isEmpty());
        assertTrue(AppDataStore.getWeatherEntity(context, current.id).wallpaper_url.startsWith(server.get().baseUrl()));
        ImageView background = page(current).findViewById(R.id.iv_background);
        // The image loads asynchronously, so the test waits until the background holds a drawable.
        server.runUntil(() -> background.getDrawable() != null);
    }
}
