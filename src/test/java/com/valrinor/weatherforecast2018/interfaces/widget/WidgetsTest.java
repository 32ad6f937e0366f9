/*
 * Drives every widget provider the way a launcher host would. Widgets are created through the
 * shadow AppWidgetManager, the main looper is idled so each provider's delayed publish lands, and
 * the views the host inflated are read back as flat lists of texts. Setup makes the providers
 * reachable by explicit broadcast only, resets the job-scheduler shadow, and loads weather from
 * the ServerRule for Paris, the current place, and for a saved Tokyo. Refresh work is kept by
 * WorkKeepingJobScheduler until a test runs it, and runUntil then waits on the server for the
 * expected state. One test changes the default time zone, and that zone is restored after each
 * test.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.settings.SettingsActivity;
import com.valrinor.weatherforecast2018.interfaces.themes.ThemeWidgetsActivity;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.HourlyWidgetProvider_4x4;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.WidgetHourlyService;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.WidgetProvider_5x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.TransparentWeatherWidget;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentDailyService;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x3;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x4;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.services.DeviceShadows;
import com.valrinor.weatherforecast2018.services.WidgetService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** The home-screen widgets as a launcher drives them, and the widget gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.WorkKeepingJobScheduler.class})
public class WidgetsTest {
    @Rule public final ServerRule server = new ServerRule();

    // Order matters because one test reads widget ids by index. Index 11 is
    // WidgetTransparentProvider_4x3.
    private static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(WidgetProvider.class,
            WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_5x1.class,
            WidgetProvider_5x2.class, WidgetProvider_5x3.class, HourlyWidgetProvider_4x4.class, WidgetProvider_5x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
            WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            TransparentWeatherWidget.class, WidgetTransparentProvider_5x4.class);

    private final HomeDriver home = new HomeDriver(server);
    // Captured when the test instance is built, before any test changes the zone, so the @After
    // method can restore it.
    private final TimeZone deviceZone = TimeZone.getDefault();
    // The cast lets shadowOf return the application shadow, which records receivers and started
    // activities.
    private final Application context = (Application) home.context;
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private Address paris;
    private Address tokyo;

    private void load(Address address) {
        // Requests the weather for the place and waits until the entity is stored, so the widgets
        // have data to draw once they are added.
        new WeatherLoader(null, null).loadWeather(context, address.id, address.latitude, address.longitude, false);
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, address.id) != null);
    }

    /**
     * Android hands an explicit broadcast to its component alone; the host also hands it to every
     * receiver whose filter matches. The providers are registered again to be reached by
     * component only.
     */
    @Before
    public void explicitBroadcasts() {
        // Iterates over a copy, because the loop unregisters and re-registers receivers.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(context).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                context.unregisterReceiver(wrapper.broadcastReceiver);
                // Nothing sends this action, so the filter matches no broadcast, and a provider is
                // then reached only by an intent that names its component.
                context.registerReceiver(wrapper.broadcastReceiver, new IntentFilter("by component only"), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    @Before
    public void places() {
        // Cleared before the places load, so no kept work from an earlier test runs in this one.
        DeviceShadows.WorkKeepingJobScheduler.reset();
        paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        load(paris);
        load(tokyo);
    }

    private int add(Class<? extends AppWidgetProvider> provider) {
        // The widget starts from the empty layout, and the provider's update then replaces it. One
        // server pass lets that update's work run.
        int id = shadowOf(widgets).createWidget(provider, R.layout.view_widget_empty);
        server.runUntil(() -> true);
        return id;
    }

    /** The widget as the launcher shows it, once its provider's delayed publish is done. */
    private View view(int id) {
        // 500 ms of main-looper time must cover the provider's delay before it publishes its
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(widgets).getViewFor(id);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks depth first in child order. Buttons extend TextView, so their labels are collected
        // too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static boolean holds(List<String> texts, String part) {
        // Matches a part of any text, unlike List.contains, which needs a whole text to be equal.
        for (String text : texts) if (text.contains(part)) return true;
        return false;
    }

    private String celsius(Address address) {
        // as the widgets convert: the Fahrenheit value rounded, converted and rounded again
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(AppDataStore.getWeatherEntity(context, address.id).currently.temperature))));
    }

    @After
    public void deviceZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void everyProviderRendersItsPlaceAtThePlacesTime() {
        // a saved place a day away from the device: Honolulu at the server's UTC-11, the device at UTC+14
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        // Current location is turned off and Tokyo is removed, so Honolulu is the only place every
        // widget can show.
        AppPreferences.setCurrentLocationEnable(context, false);
        AppDataStore.removeAddress(context, tokyo);
        Address honolulu = HomeDriver.save("Honolulu, USA", "United States", 21.3069, -157.8583);
        load(honolulu);
        // 83.33 °F: 28 °C from the rounded 83 °F, 29 °C (28.5) unrounded
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, honolulu.id);
        // 83.33 is chosen because converting before or after rounding gives different results, so
        // only the widgets' order of rounding passes the check.
        weather.currently.temperature = 83.33;
        AppDataStore.saveWeatherData(context, honolulu.id, weather);
        ZonedDateTime there = ZonedDateTime.now(ZoneOffset.ofHours(-11));
        String now = there.format(DateTimeFormatter.ofPattern("HH:mm"));
        // One minute either side is accepted, since the clock may turn between rendering and this
        // check.
        String before = there.minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        String after = there.plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            List<String> texts = texts(view(add(provider)));
            String name = provider.getSimpleName();
            assertTrue(name + texts, holds(texts, "Honolulu"));
            // Whole-text equality, so "28" must be a text by itself. A widget showing "29" fails.
            assertTrue(name + texts, texts.contains(celsius(honolulu)));
            assertTrue(name + texts, holds(texts, now) || holds(texts, before) || holds(texts, after));
        }
        // the date at the place, on the classic widget, on a sized one and on the transparent 4x1
        int classic = add(WidgetProvider.class);
        assertTrue(texts(view(classic)).contains(there.format(DateTimeFormatter.ofPattern("EEE, dd MMMM", Locale.getDefault()))));
        String date = there.format(DateTimeFormatter.ofPattern("EEE, M/d/yy", Locale.getDefault()));
        assertEquals(date, ((TextView) view(add(WidgetProvider_4x2.class)).findViewById(R.id.tv_widget_date)).getText().toString());
        View transparent = view(add(WidgetTransparentProvider_4x1.class));
        assertEquals(date, ((TextView) transparent.findViewById(R.id.tv_widget_day)).getText().toString());
        // UTC+14 and UTC-11 are 25 hours apart, so the device's date always differs from
        // Honolulu's, and finding it would mean a widget used the device date.
        assertFalse(texts(transparent).toString(), holds(texts(transparent), ZonedDateTime.now().format(DateTimeFormatter.ofPattern("M/d/yy"))));
        // The summary is shown translated, not as the raw string from the server.
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context),
                ((TextView) view(classic).findViewById(R.id.tv_summary_widget)).getText().toString());
    }

    @Test
    public void twoInstancesShowTheirOwnPlacesAndNoPlaceShowsThePlaceholder() {
        int first = add(WidgetProvider.class);
        int second = add(WidgetProvider.class);
        // Only the second instance moves to Tokyo, and the first still shows Paris, so the place
        // is kept per widget id.
        view(second).findViewById(R.id.iv_next_widget).performClick();
        server.runUntil(() -> holds(texts(view(second)), "Tokyo"));
        assertTrue(holds(texts(view(first)), "Paris"));

        // With current location off and Tokyo removed, no place is left, so the new widget shows
        // the ll_widget_empty placeholder.
        AppPreferences.setCurrentLocationEnable(context, false);
        AppDataStore.removeAddress(context, tokyo);
        int empty = add(WidgetProvider.class);
        View placeholder = view(empty).findViewById(R.id.ll_widget_empty);
        assertNotNull(placeholder);
        placeholder.performClick();
        // Tapping the placeholder opens FirstMenuSettingActivity.
        assertEquals(FirstMenuSettingActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextAndPreviousSwitchThePlaceAndATapOpensIt() {
        int classic = add(WidgetProvider.class);
        int sized = add(WidgetProvider_4x1.class);
        view(classic).findViewById(R.id.iv_next_widget).performClick();
        server.runUntil(() -> holds(texts(view(classic)), "Tokyo"));
        // A tap on the classic widget opens the place it shows, named in the address_name extra.
        view(classic).findViewById(R.id.ll_widget).performClick();
        assertEquals("Tokyo, Japan", shadowOf(context).getNextStartedActivity().getStringExtra("address_name"));
        // With two places, next from Tokyo wraps back to Paris.
        view(classic).findViewById(R.id.iv_next_widget).performClick();
        server.runUntil(() -> holds(texts(view(classic)), "Paris"));

        // Previous from Paris wraps backward to Tokyo.
        view(sized).findViewById(R.id.iv_previous_widget).performClick();
        server.runUntil(() -> holds(texts(view(sized)), "Tokyo"));
        view(sized).findViewById(R.id.rl_widget).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(FirstMenuSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The sized widget's tap opens FirstMenuSettingActivity instead, with the place in
        // KEY_LOCATION_WIDGET.
        assertEquals("Tokyo, Japan", opened.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    private void runWidgetWork() throws InterruptedException {
        // Runs the work that the scheduler shadow kept, then gives the server one pass.
        DeviceShadows.WorkKeepingJobScheduler.runWork(false);
        server.runUntil(() -> true);
    }

    private boolean spinning(int id) {
        // The widget is spinning while the refresh animation view is visible.
        return view(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    @Test
    public void refreshAsksTheServerAndEndsTheSpinner() throws Exception {
        int id = add(WidgetProvider_4x2.class);
        // the stale data's own refresh and the tap's both end before the next tap
        AtomicInteger open = new AtomicInteger();
        // Counts Volley requests in flight. Queued adds one and finished subtracts one, so 0 means
        // every request has ended.
        AppBase.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        });
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        // Moves the update time back 31 minutes (1,860,000 ms), which makes the stored data stale.
        weather.updated -= 31 * 60 * 1000;
        // 212 °F converts to 100 °C, so "100" on the widget shows that it redrew from this stored
        // value.
        weather.currently.temperature = 212;
        AppDataStore.saveWeatherData(context, paris.id, weather);
        WeatherUtils.updateWidgets(context);
        assertTrue(holds(texts(view(id)), "100"));

        home.click(view(id).findViewById(R.id.iv_refresh_widget));
        // the spinner is a partial update, which the host does not apply: its state, and the
        // texts and taps kept
        assertTrue(WidgetStateCache.isLoading(id));
        // The texts are still shown while loading.
        assertTrue(holds(texts(view(id)), "Paris"));
        runWidgetWork();
        // Waits until the loading flag is cleared, the spinner is hidden, the server's temperature
        // shows in Celsius and no request is left open.
        server.runUntil(() -> !WidgetStateCache.isLoading(id) && !spinning(id) && holds(texts(view(id)), celsius(paris)) && open.get() == 0);
        // The fake 212 °F value has been replaced by the server's data.
        assertFalse(holds(texts(view(id)), "100"));

        // the server fails: the spinner goes, the values stay
        weather = AppDataStore.getWeatherEntity(context, paris.id);
        weather.updated -= 31 * 60 * 1000;
        AppDataStore.saveWeatherData(context, paris.id, weather);
        // Makes the server answer with junk, so the refresh fails.
        server.get().junk = true;
        home.click(view(id).findViewById(R.id.iv_refresh_widget));
        assertTrue(WidgetStateCache.isLoading(id));
        runWidgetWork();
        server.runUntil(() -> !WidgetStateCache.isLoading(id) && !spinning(id));
        // After the failure, the Celsius value from the last good load is still shown.
        assertTrue(holds(texts(view(id)), celsius(paris)));

        // offline: the toast
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.click(view(id).findViewById(R.id.iv_refresh_widget));
        assertEquals(context.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnlocatedCurrentPlaceIsLocatedByTheRefreshWork() throws Exception {
        // Current location is turned off and on again before the current address is read.
        AppPreferences.setCurrentLocationEnable(context, false);
        AppPreferences.setCurrentLocationEnable(context, true);
        Address unlocated = AppDataStore.getCurrentAddress(context);
        // A latitude and longitude of 0 with an empty name make the place unlocated. The wait
        // below ends only once a nonzero latitude is stored.
        unlocated.latitude = 0;
        unlocated.longitude = 0;
        unlocated.formattedAddress = "";
        AppDataStore.saveCurrentAddress(context, unlocated);
        // The work intent carries the WIDGET_REFRESH extra and the id of the current address.
        Intent work = new Intent().putExtra("WIDGET_REFRESH", "WIDGET_REFRESH").putExtra("address_id", unlocated.id);
        WidgetService.start(context, work);
        // the system runs the work on a worker thread
        DeviceShadows.WorkKeepingJobScheduler.runWork(true);
        server.runUntil(() -> AppDataStore.getCurrentAddress(context).latitude != 0);
        // The refresh work has located the place and given it the Paris name.
        assertEquals("Paris, France", AppDataStore.getCurrentAddress(context).formattedAddress);
    }

    @Test
    public void aTallerSizePicksTheProvidersVariant() {
        int id = add(WidgetProvider_4x1.class);
        Bundle options = new Bundle();
        // 400 by 130 is the size the test gives for a taller 4x1, and the broadcast must carry it
        // in the options extra.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 130);
        // Names the provider's component, which is the only way a provider is reached after setup.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(context, WidgetProvider_4x1.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // the base layout's root is rl_widget; the tall variant wraps it
        server.runUntil(() -> view(id) instanceof FrameLayout && view(id).findViewById(R.id.rl_widget) != view(id));
    }

    @Test
    public void aChangedUnitOrTimeFormatRedrawsEveryWidgetAndItsRows() {
        List<Integer> ids = new ArrayList<>();
        // Ids are added in PROVIDERS order, so ids.get(i) belongs to PROVIDERS.get(i).
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) ids.add(add(provider));
        // The settings screen is built directly, without the drawer, and its clicks must redraw
        // widgets that already exist.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        home.click(settings.findViewById(R.id.btn_temperature_f));
        home.click(settings.findViewById(R.id.btn_time_12));
        // With F chosen, the widgets show the stored temperature only rounded.
        String fahrenheit = String.valueOf(Math.round(AppDataStore.getWeatherEntity(context, paris.id).currently.temperature));
        for (int i = 0; i < ids.size(); i++) {
            List<String> texts = texts(view(ids.get(i)));
            assertTrue(PROVIDERS.get(i).getSimpleName() + texts, holds(texts, fahrenheit));
            assertTrue(PROVIDERS.get(i).getSimpleName() + texts, holds(texts, "AM") || holds(texts, "PM")
                    || holds(texts, "am") || holds(texts, "pm"));
        }
        // a daily row of a transparent widget, an hourly row of the hourly widget
        List<String> day = firstRow(WidgetTransparentDailyService.class, ids.get(11));
        // The first day's maximum, rounded, is the value the first daily row must show.
        String max = String.valueOf(Math.round(AppDataStore.getWeatherEntity(context, paris.id).daily.data.get(0).temperatureMax));
        assertTrue(day.toString(), holds(day, max));
        List<String> hour = firstRow(WidgetHourlyService.class, ids.get(PROVIDERS.indexOf(HourlyWidgetProvider_4x4.class)));
        assertTrue(hour.toString(), holds(hour, "AM") || holds(hour, "PM"));
        // a forecast of five days fills the transparent widget's rows from its first day
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        // With only five days left, the first row must still show the first day's maximum.
        weather.daily.data = weather.daily.data.subList(0, 5);
        AppDataStore.saveWeatherData(context, paris.id, weather);
        assertTrue(holds(firstRow(WidgetTransparentDailyService.class, ids.get(11)), max));
    }

    /** The texts of the first row that the widget's list service hands to the launcher. */
    private List<String> firstRow(Class<? extends RemoteViewsService> service, int widgetId) {
        // The widget id tells the factory whose place and rows to build.
        Intent rows = new Intent(context, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(rows);
        // Follows the launcher's order: onCreate, then onDataSetChanged to load the rows, and only
        // then getViewAt.
        factory.onCreate();
        factory.onDataSetChanged();
        // Applies the row's RemoteViews into a plain parent to get real views whose texts can be
        // read.
        return texts(factory.getViewAt(0).apply(context, new FrameLayout(context)));
    }

    @Test
    public void anHourlyListWithNoRowsShowsItsEmptyViewBesideAFullDailyList() {
        // The 4x3 layout holds both an hourly list and a daily list.
        View widget = view(add(WidgetProvider_4x3.class));
        ListView hourly = widget.findViewById(R.id.widget_hourly_list);
        ListView daily = widget.findViewById(R.id.widget_daily_list);
        // the launcher fills the lists: no hours, then the five days
        hourly.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        daily.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "3", "4", "5")));
        assertEquals(View.VISIBLE, hourly.getEmptyView().getVisibility());
        assertEquals(View.VISIBLE, daily.getVisibility());
    }

    @Test
    public void theGalleryListsTheWidgetsAndPinsTheTappedOne() {
        // Pinning is reported as supported, so a tap on a gallery entry can ask to pin a widget.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        ThemeWidgetsActivity gallery = Robolectric.buildActivity(ThemeWidgetsActivity.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.rv_widgets);
        list.measure(0, 0);
        // The 10000-pixel height lets the RecyclerView bind many rows at once.
        list.layout(0, 0, 1000, 10000);
        // The gallery lists at least one entry for each provider.
        assertTrue(list.getAdapter().getItemCount() >= PROVIDERS.size());
        assertNotNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.iv_thumbnail_widget)).getDrawable());
        list.getChildAt(0).findViewById(R.id.btn_widget).performClick();
        server.runUntil(() -> true);
        // The first gallery entry is the 4x1 widget, and one tap pins exactly one instance of it.
        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x1.class)).length);
    }
}
