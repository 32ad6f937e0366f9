/*
 * Robolectric tests of the my-locations screen and the location search, reached from the home
 * drawer's edit-locations row. Setup stores Paris as the current place and Tokyo and Lisbon as
 * saved places, fills the famous and French local city caches, and starts the home screen on
 * Paris. Each test then drives toggles, taps, deletes or searches, and checks the list, the home
 * pager's page count, the notification location lists and the stored addresses. Page counts move
 * with the places: 6 with the current place plus two saved, 5 after one is removed, 7 after one is
 * added. listed() lays a RecyclerView out by hand, because rows exist as children only after
 * layout.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation;

import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.search.SearchLocationActivity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My locations and the search, from the drawer's "edit locations", against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {
    @Rule public final ServerRule server = new ServerRule();

    /**
     * The driver shares the rule's server, and it owns the home activity whose pager pages()
     * reads.
     */
    private final HomeDriver home = new HomeDriver(server);
    private Address current;
    private Address tokyo;
    private Address lisbon;

    @Before
    public void openHome() {
        current = home.current("Paris, France", "France", 48.8566, 2.3522);
        tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        lisbon = HomeDriver.save("Lisbon, Portugal", "Portugal", 38.7223, -9.1393);
        // Fills the caches that the empty-query search shows: famous cities from the bundled file,
        // and local cities for France, the current place's country.
        CityCache.saveFamousCities(home.context, WeatherUtils.readCityFile(home.context, "Famous_Cities"));
        CityCache.loadDefaultCities(home.context, "France");
        // Home opens on the current place; every pages() call below reads this home screen's
        // pager.
        home.start(current);
    }

    private MyLocationActivity openMyLocations() {
        // The drawer row only records the start intent; the test checks its target and then builds
        // the activity from that intent by hand.
        Intent intent = home.clickAndGetStarted(home.main.findViewById(R.id.ll_edit_location_menu));
        assertEquals(MyLocationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
    }

    private List<String> listed(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        // A RecyclerView creates row views only during layout. Measuring and laying it out at 1000
        // by 10000 makes room for every row of these short lists, read top to bottom.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), textId));
        }
        return names;
    }

    private List<String> places(MyLocationActivity screen) {
        return listed(screen.findViewById(R.id.rv_my_location), R.id.tv_address_location);
    }

    private int pages() {
        return home.pager().getAdapter().getCount();
    }

    @Test
    public void theCurrentLocationSwitchRemovesAndRestoresItsPage() {
        MyLocationActivity screen = openMyLocations();
        // Only saved places are listed; the current place is controlled by its own on/off row.
        assertEquals(Arrays.asList("Tokyo, Japan", "Lisbon, Portugal"), places(screen));
        assertEquals(6, pages());
        View toggle = screen.findViewById(R.id.tv_current_my_location);
        assertEquals(home.context.getString(R.string.lbl_on), text(screen.getWindow().getDecorView(), R.id.tv_current_my_location));

        home.click(toggle);
        // Switching the current location off removes one page, 6 to 5, and stores false; switching
        // it back on restores 6.
        server.runUntil(() -> pages() == 5);
        assertFalse(AppPreferences.isCurrentLocationEnabled(home.context));
        assertEquals(home.context.getString(R.string.lbl_off), text(screen.getWindow().getDecorView(), R.id.tv_current_my_location));
        home.click(toggle);
        server.runUntil(() -> pages() == 6);
    }

    @Test
    public void aTappedPlaceShowsItsPage() {
        MyLocationActivity screen = openMyLocations();
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        // Called only to lay the list out, so that row 1 (Lisbon) exists as a child before it is
        // tapped.
        places(screen);
        list.getChildAt(1).findViewById(R.id.ll_my_location).performClick();
        // A tapped row finishes the screen, and the home screen then moves to that place.
        assertTrue(screen.isFinishing());
        server.runUntil(() -> lisbon.id.equals(home.shownAddressId()));
    }

    @Test
    public void deletedPlacesLeaveTheListTheNotificationListsAndThePages() {
        // Both places go into both notification lists, so the test can check that deleting a place
        // prunes it from each.
        ArrayList<String> both = new ArrayList<>(Arrays.asList(tokyo.id, lisbon.id));
        AppPreferences.setMorningNotificationLocations(home.context, both);
        AppPreferences.setAfternoonNotificationLocations(home.context, both);
        MyLocationActivity screen = openMyLocations();
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        places(screen);
        // Row 0 is Tokyo; its delete icon asks for confirmation in a platform AlertDialog.
        list.getChildAt(0).findViewById(R.id.iv_delete_my_location).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.runUntil(() -> pages() == 5);
        assertEquals(Arrays.asList("Lisbon, Portugal"), places(screen));
        assertEquals(Arrays.asList(lisbon.id), AppPreferences.getMorningNotificationLocations(home.context));
        assertEquals(Arrays.asList(lisbon.id), AppPreferences.getAfternoonNotificationLocations(home.context));

        // Saving Tokyo again must reach the open list without reopening the screen.
        HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        server.runUntil(() -> places(screen).size() == 2);
        // Bulk path: enter select mode, select all, delete the selection. This confirmation is a
        // MaterialDialog with its own message.
        home.click(screen.findViewById(R.id.iv_select_to_delete));
        home.click(screen.findViewById(R.id.iv_select_all));
        home.click(screen.findViewById(R.id.iv_delete_item_selected));
        MaterialDialog selected = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.context.getString(R.string.lbl_confirm_delete_address_selected), selected.getContentView().getText().toString());
        selected.getActionButton(DialogAction.POSITIVE).performClick();
        // Removing both saved places leaves 4 pages and empties the list, both notification lists
        // and the stored addresses.
        server.runUntil(() -> pages() == 4);
        assertTrue(places(screen).isEmpty());
        assertTrue(AppPreferences.getMorningNotificationLocations(home.context).isEmpty());
        assertTrue(AppPreferences.getAfternoonNotificationLocations(home.context).isEmpty());
        assertTrue(AppDataStore.loadSavedAddresses(home.context).isEmpty());
    }

    /**
     * Goes to search through the add row and returns the set-up controller rather than the
     * activity, so a caller can drive the rest of its lifecycle.
     */
    private ActivityController<SearchLocationActivity> startSearch() {
        MyLocationActivity screen = openMyLocations();
        home.click(screen.findViewById(R.id.ll_add_my_location));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchLocationActivity.class, intent).setup();
    }

    private SearchLocationActivity openSearch() {
        return startSearch().get();
    }

    private List<String> results(SearchLocationActivity search) {
        return listed(search.findViewById(R.id.rv_address), R.id.tv_address);
    }

    private void tapResult(SearchLocationActivity search, RecyclerView list, String name) {
        List<String> names = listed(list, R.id.tv_address);
        // A name that is not listed gives index -1; getChildAt then returns null and the test
        // fails with an exception.
        list.getChildAt(names.indexOf(name)).findViewById(R.id.tv_address).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchListsLocalThenServerResultsAndATapAddsThePlaceOnce() {
        SearchLocationActivity search = openSearch();
        EditText query = search.findViewById(R.id.et_search);
        query.setText("Lon");
        // Local results for "Lon" come from the cached cities; the wait ends once London is among
        // them.
        server.runUntil(() -> results(search).contains("London, United Kingdom"));

        // no stored city has a word starting with "ris": the server's answer, every result of it
        query.setText("ris");
        // Exactly two results means the server's answer is shown complete, with no local match
        // added.
        server.runUntil(() -> results(search).size() == 2);
        assertTrue(results(search).containsAll(Arrays.asList("Paris, France", "Paris, Texas, United States")));
        tapResult(search, search.findViewById(R.id.rv_address), "Paris, Texas, United States");
        // Adding Paris, Texas adds one page: 6 to 7.
        server.runUntil(() -> pages() == 7);

        SearchLocationActivity again = openSearch();
        ((EditText) again.findViewById(R.id.et_search)).setText("Paris, Tex");
        server.runUntil(() -> results(again).contains("Paris, Texas, United States"));
        // Tapping the same place again must not add it twice; after half a second the pager still
        // has 7 pages.
        tapResult(again, again.findViewById(R.id.rv_address), "Paris, Texas, United States");
        long started = System.currentTimeMillis();
        server.runUntil(() -> System.currentTimeMillis() > started + 500);
        assertEquals(7, pages());
        // Stored order is Tokyo, Lisbon, then the new place, so it sits at index 2.
        Address texas = AppDataStore.loadSavedAddresses(home.context).get(2);
        assertEquals("Paris, Texas, United States", texas.formattedAddress);
        // Moving the pager to page 4 brings up the new place's page, so the test can wait for its
        // weather and its title.
        home.pager().setCurrentItem(4);
        server.runUntil(() -> AppDataStore.getWeatherEntity(home.context, texas.id) != null
                && "Paris, Texas, United States".equals(text(home.page(texas), R.id.tv_title_address)));
    }

    @Test
    public void closingTheSearchWhileItReadsItsCacheDoesNotCrash() {
        ActivityController<SearchLocationActivity> search = startSearch();
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught errors on this thread are collected instead of ending the test at once; the
        // previous handler is put back in finally.
        Thread.UncaughtExceptionHandler system = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            ((EditText) search.get().findViewById(R.id.et_search)).setText("zzqx");
            // the query leaves the debounce; the screen closes before the cache answers that nothing matches
            ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
            // Runs everything already posted, including the work queued by the text change.
            looper.idle();
            // Polls the main looper 50 ms at a time, for up to 5 seconds, until a task is posted
            // to it.
            long deadline = System.currentTimeMillis() + 5000;
            while (looper.isIdle() && System.currentTimeMillis() < deadline) {
                looper.poll(50);
            }
            // Runs only that one task, then destroys the activity before any later answer can
            // arrive.
            looper.runOneTask();
            search.pause().stop().destroy();
            long closed = System.currentTimeMillis();
            // Half a second more, so late callbacks land on the destroyed screen while errors are
            // still being collected.
            server.runUntil(() -> System.currentTimeMillis() > closed + 500);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(system);
        }
        // The collected errors serve as the failure message.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void anEmptyQueryOffersTheCitiesAndNoMatchSaysSo() {
        SearchLocationActivity search = openSearch();
        // With no query the screen shows the famous cities and the local cities, with the local
        // header visible.
        List<String> famous = listed(search.findViewById(R.id.rv_famous_cities), R.id.tv_address);
        assertTrue(famous.contains("London, United Kingdom"));
        assertTrue(listed(search.findViewById(R.id.rv_local_cities), R.id.tv_address).contains("Lyon, France"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_local_cities).getVisibility());

        EditText query = search.findViewById(R.id.et_search);
        query.setText("zzqx");
        // A query with no match shows the no-result label. Clearing it brings the city lists back,
        // and tapping London there adds a place: 6 to 7 pages.
        server.runUntil(() -> search.findViewById(R.id.tv_no_address_found).getVisibility() == View.VISIBLE);
        query.setText("");
        tapResult(search, search.findViewById(R.id.rv_famous_cities), "London, United Kingdom");
        server.runUntil(() -> pages() == 7);
    }
}
