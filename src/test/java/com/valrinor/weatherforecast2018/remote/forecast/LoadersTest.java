/*
 * Robolectric tests of WeatherLoader, LocationLoader, ReverseGeocoder and PlaceSearcher, called
 * the way the app calls them against the local server of ServerRule. A single Results object
 * implements every callback and records each one as "success x" or "error x" in arrival order.
 * Tests start a load and wait with server.runUntil until the expected number of events has
 * arrived. They then check what landed in AppDataStore, AppPreferences and CityCache. Failures are
 * produced with the server's junk mode, by stopping it, and by pointing SERVER_URL at a socket
 * that never answers.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.GeoPlace;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.SearchCallback;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.interfaces.search.models.ResultSearch;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.utility.SharedPreference;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The loaders as the app calls them, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    /**
     * Each test gets a fresh server, so junk mode, stop and networkCity changes do not leak
     * between tests.
     */
    @Rule public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    /** Every callback of the loaders, as "success x" or "error x". */
    static class Results implements WeatherCallback, LocationCallback, SearchCallback, WallpaperListener {
        /**
         * Order matters: tests read events by index, so callbacks are expected to arrive in the
         * order the loads were waited on.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the last search result, set only by the search success callback.
         */
        ResultSearch search;
        /**
         * Stays null until a wallpaper arrives, which is what wallpaperIsAServerPhoto waits on.
         */
        String wallpaper;

        @Override public void onWeatherSuccess(String id) { events.add("success " + id); }
        @Override public void onWeatherError(String message) { events.add("error " + message); }
        @Override public void onSuccess(String result) { events.add("success " + result); }
        @Override public void onError(String message) { events.add("error " + message); }
        /**
         * The result is stored before the event is added, so a waiter that sees the event also
         * sees the result.
         */
        @Override public void onSuccess(String query, ResultSearch result) { search = result; events.add("success " + query); }
        /**
         * Records the query rather than the message, so the event still starts with "error".
         */
        @Override public void onError(String query, String message) { events.add("error " + query); }
        /**
         * Adds no event, so a wallpaper never changes the event counts the other waits rely on.
         */
        @Override public void onWallpaperReady(String url) { wallpaper = url; }
    }

    private Address savedPlace() {
        return HomeDriver.save("Paris, France", "France", 48.8566, 2.3522);
    }

    @Test
    public void forecastForAnAddressIsSaved() {
        Address paris = savedPlace();
        // A null second argument means no wallpaper listener.
        new WeatherLoader(results, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        server.runUntil(() -> !results.events.isEmpty());

        assertEquals("success " + paris.id, results.events.get(0));
        WeatherEntity entity = AppDataStore.getWeatherEntity(context, paris.id);
        assertEquals(48.8566, entity.latitude, 0);
        assertNotNull(entity.currently.summary);
        // The local server's forecast is expected to hold 48 hourly entries and 8 daily ones.
        assertEquals(48, entity.hourly.data.size());
        assertEquals(8, entity.daily.data.size());
        assertTrue(entity.daily.data.get(0).temperatureMax > entity.daily.data.get(0).temperatureMin);

        // the current location's weather is saved while its page is switched off
        AppPreferences.setCurrentLocationEnable(context, false);
        Address current = AppDataStore.getCurrentAddress(context);
        new WeatherLoader(results, null).loadWeather(context, current.id, 48.8566, 2.3522, false);
        // Waits for a second event, since the first is still in the list.
        server.runUntil(() -> results.events.size() == 2);
        assertEquals("success " + current.id, results.events.get(1));
        assertNotNull(AppDataStore.getWeatherEntity(context, current.id));
    }

    @Test
    public void hoursOfTwoDaysOnOneLoader() {
        WeatherLoader loader = new WeatherLoader(results, null);
        // Times are in epoch seconds, so one day is 86400.
        long today = System.currentTimeMillis() / 1000;
        long tomorrow = today + 86400;
        // Both fetches use the same loader, one after the other, each waited on before the next
        // starts.
        loader.fetchHourlyWeather(context, today, 10.8231, 106.6297);
        server.runUntil(() -> results.events.size() == 1);
        loader.fetchHourlyWeather(context, tomorrow, 10.8231, 106.6297);
        server.runUntil(() -> results.events.size() == 2);

        // Each day is stored under its own key built from the time and position, and the success
        // event carries that key.
        String todayKey = WeatherUtils.buildCacheKey(today, 10.8231, 106.6297);
        String tomorrowKey = WeatherUtils.buildCacheKey(tomorrow, 10.8231, 106.6297);
        assertEquals("success " + todayKey, results.events.get(0));
        assertEquals("success " + tomorrowKey, results.events.get(1));
        assertEquals("Etc/GMT-7", AppDataStore.getHourlyWeather(context, todayKey).timezone);
        // The first hour of tomorrow's data is exactly one day after today's.
        assertEquals(86400, AppDataStore.getHourlyWeather(context, tomorrowKey).hourly.data.get(0).time
                - AppDataStore.getHourlyWeather(context, todayKey).hourly.data.get(0).time);
    }

    @Test
    public void currentLocationFromTheNetworkFetchesAndRenewsTheKey() {
        // No position is given, so the location comes from the server's network lookup.
        new LocationLoader(results).fetchLocation(context);
        server.runUntil(() -> !results.events.isEmpty());
        Address current = AppDataStore.getCurrentAddress(context);
        assertEquals("success " + current.id, results.events.get(0));
        assertEquals("Paris, France", current.formattedAddress);
        assertEquals(48.8566, current.latitude, 0);
        // A successful fetch leaves a key stored.
        assertFalse(AppPreferences.getApiKey(context).isEmpty());

        // The network city is changed and an invalid key is stored, so the second fetch has to get
        // a new key and a new place.
        server.get().networkCity = "Chicago";
        AppPreferences.setApiKey(context, "expired");
        new LocationLoader(results).fetchLocation(context);
        server.runUntil(() -> results.events.size() == 2);
        // The current address keeps its id while its name and country change to Chicago.
        assertEquals("success " + current.id, results.events.get(1));
        assertEquals("Chicago, United States", AppDataStore.getCurrentAddress(context).formattedAddress);
        assertEquals("US", AppDataStore.getCurrentAddress(context).country_code);
        assertNotEquals("expired", AppPreferences.getApiKey(context));
    }

    @Test
    public void addressForAPositionIsTheNearestCity() {
        // (48.85, 2.4) is not Paris's exact point, but the nearest city is expected to be Paris.
        new ReverseGeocoder(results).reverseGeocode(context, 48.85, 2.4);
        server.runUntil(() -> !results.events.isEmpty());

        assertEquals("Paris, France", AppDataStore.getCurrentAddress(context).formattedAddress);
        assertEquals("FR", AppDataStore.getCurrentAddress(context).country_code);
        // The place is cached under the strings of the position as it was asked, "48.85" and
        // "2.4".
        GeoPlace place = CityCache.getCachedPlace(context, "48.85", "2.4");
        assertEquals("Paris, France", place.full_address_name);
    }

    @Test
    public void searchFindsPlacesByTheirNamesStart() {
        // Search matches the start of a name, so "Par" finds Paris among at least two results.
        new PlaceSearcher(results).search("Par");
        server.runUntil(() -> !results.events.isEmpty());

        assertEquals("success Par", results.events.get(0));
        List<String> names = new ArrayList<>();
        for (AddressComponent result : results.search.results) {
            names.add(result.formatted_address);
        }
        assertTrue(names.size() >= 2);
        assertTrue(names.contains("Paris, France"));
    }

    @Test
    public void wallpaperIsAServerPhoto() throws Exception {
        // Live wallpaper must be on, and Results is passed as the wallpaper listener too.
        AppDataStore.setLiveWallpaper(context, true);
        Address paris = savedPlace();
        new WeatherLoader(results, results).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        server.runUntil(() -> results.wallpaper != null);

        // The URL is on the local server, not on any outside host.
        assertTrue(results.wallpaper.startsWith(server.get().baseUrl()));
        // The same URL is stored on both the address and its weather.
        assertEquals(results.wallpaper, AppDataStore.getAddressById(context, paris.id).wallpaper_url);
        assertEquals(results.wallpaper, AppDataStore.getWeatherEntity(context, paris.id).wallpaper_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(results.wallpaper).openConnection();
        assertEquals("image/jpeg", connection.getContentType());
        // ImageIO.read returns null when it cannot decode the bytes, so non-null means a real
        // image was served.
        assertNotNull(ImageIO.read(connection.getInputStream()));
    }

    @Test
    public void aStoppedOrJunkServerReachesEachErrorCallback() {
        // The junk pass runs first because stop() is not undone inside the test.
        for (boolean stopped : new boolean[] {false, true}) {
            if (stopped) {
                server.get().stop();
            } else {
                server.get().junk = true;
            }
            // Clears the first pass's events so the count of five covers only this pass.
            results.events.clear();
            Address paris = savedPlace();
            // Five loads start at once, each expected to end in exactly one error callback, which
            // is why the wait is for five events.
            new WeatherLoader(results, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
            new WeatherLoader(results, null).fetchHourlyWeather(context, 1700000000L, paris.latitude, paris.longitude);
            new LocationLoader(results).fetchLocation(context);
            new ReverseGeocoder(results).reverseGeocode(context, paris.latitude, paris.longitude);
            new PlaceSearcher(results).search("Par");
            server.runUntil(() -> results.events.size() == 5);

            for (String event : results.events) {
                assertTrue(event, event.startsWith("error"));
            }
            // A failure stores nothing: no weather, no hourly data, no current position, and no
            // cached place.
            assertNull(AppDataStore.getWeatherEntity(context, paris.id));
            assertNull(AppDataStore.getHourlyWeather(context, WeatherUtils.buildCacheKey(1700000000L, paris.latitude, paris.longitude)));
            // The current address stays at latitude 0 when no location was ever fetched.
            assertEquals(0, AppDataStore.getCurrentAddress(context).latitude, 0);
            assertNull(CityCache.getCachedPlace(context, "48.8566", "2.3522"));
        }
    }

    @Test
    public void hourlyTimeoutTellsTheCallerAndFreesTheLoader() throws Exception {
        // Port 0 picks a free port; with a backlog of 5 connections are queued but never accepted,
        // so a request hangs until the loader's timeout fires.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The loaders read the server address from this preference, so the hourly fetch goes
            // to the silent socket.
            SharedPreference.setString(context, "SERVER_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            WeatherLoader loader = new WeatherLoader(results, null);
            loader.fetchHourlyWeather(context, 1700000000L, 48.8566, 2.3522);
            // Advancing the main looper's clock by 10 seconds is what lets the timeout fire, and
            // the error arrives with an empty message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("error ", results.events.get(0));

            // The same loader is then pointed back at the real server; its success shows the
            // timed-out request did not keep it busy.
            SharedPreference.setString(context, "SERVER_URL", server.get().baseUrl());
            loader.fetchHourlyWeather(context, 1700000000L, 48.8566, 2.3522);
            server.runUntil(() -> results.events.size() == 2);
            assertTrue(results.events.get(1).startsWith("success"));
        }
    }
}
