/*
 * Holds a MainScreen for tests that also use a ServerRule. Places are stored first through
 * AppDataStore, as the current location or as saved ones; start then builds MainScreen and waits,
 * through server.runUntil, until the place's weather is stored and its page shows it. The other
 * methods read the pager, the page views and the services and activities started, and each read of
 * those drains Robolectric's queue. The constructor clears the first-use flag, so it has to run
 * before start.
 */
package com.valrinor.weatherforecast2018;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.interfaces.home.pager.WeatherPagerAdapter;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Drives the home screen as a user does, for the tests of it and of the screens it opens. */
public class HomeDriver {
    /**
     * The same application context that AppDataStore reads and writes.
     */
    public final Context context = RuntimeEnvironment.getApplication();
    private final ServerRule server;
    /**
     * Set by start; page, pager, shownAddressId and clickAndGetStarted need start to have run.
     */
    public MainScreen main;

    public HomeDriver(ServerRule server) {
        this.server = server;
        // Cleared before any activity is built.
        AppPreferences.setFirstTimeUseApp(context, false);
    }

    /** The current location, named and placed. */
    public Address current(String name, String country, double latitude, double longitude) {
        AppDataStore.updateCurrentAddress(context, name, country, "", latitude, longitude, true);
        // Read back from the store, so the caller gets the stored address with its id.
        return AppDataStore.getCurrentAddress(context);
    }

    /** A place saved as the search saves it. */
    public static Address save(String name, String country, double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        Address address = new Address();
        // A new id on every call, so saving the same name twice gives two addresses.
        address.id = WeatherUtils.generateId();
        address.formattedAddress = name;
        address.country = country;
        address.latitude = latitude;
        address.longitude = longitude;
        AppDataStore.addAddress(context, address);
        return address;
    }

    /** Starts MainScreen and waits until the place's page shows its weather. */
    public MainScreen start(Intent intent, Address shown) {
        main = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        // Waits for four things: weather stored for the id, a page for it, that page's temperature
        // view, and the pager showing this id; it fails after ServerRule's 10-second limit.
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, shown.id) != null && page(shown) != null
                && page(shown).findViewById(R.id.tv_temperature_address) != null && shown.id.equals(shownAddressId()));
        return main;
    }

    public MainScreen start(Address shown) {
        return start(new Intent(context, MainScreen.class), shown);
    }

    public WeatherView page(Address address) {
        // Keyed by address id; null when MainScreen made no page for it.
        return main.getWeatherViews().get(address.id);
    }

    public ViewPager pager() {
        return main.findViewById(R.id.view_pager_addresses);
    }

    public String shownAddressId() {
        // Maps the pager's current position to an address id through its adapter.
        return ((WeatherPagerAdapter) pager().getAdapter()).getAddressId(pager().getCurrentItem());
    }

    /** The classes of the services started since the last call. */
    public static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // the next call sees only later starts.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view and lets the main looper run, as between a user's taps. */
    public void click(View view) {
        assertTrue(view.performClick());
        // The condition holds at once, so runUntil idles the main looper one time and does not
        // move its clock.
        server.runUntil(() -> true);
    }

    /** Clicks the view and hands back the activity that MainScreen starts. */
    public Intent clickAndGetStarted(View view) {
        // Empties the started-activity queue so that the intent returned belongs to this click; it
        // is null if the click starts nothing.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what was started before the click
        }
        click(view);
        return shadowOf(main).getNextStartedActivity();
    }
}
