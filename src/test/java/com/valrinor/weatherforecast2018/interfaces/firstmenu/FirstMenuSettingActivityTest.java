/*
 * Each test launches FirstMenuSettingActivity as the launcher does, with a fresh LocalServer,
 * waits through server.runUntil for the location and country code, and then checks stored data and
 * the row texts. The server's default answer puts the device in Paris, France, and setting
 * networkCity before the launch changes it. Done is checked for the home-screen intent, and in one
 * test a widget's place is carried into MainScreen.
 */
package com.valrinor.weatherforecast2018.interfaces.firstmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.utility.SharedPreference;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.home.pager.WeatherPagerAdapter;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run screen from the launcher intent, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FirstMenuSettingActivityTest {
    /**
     * A new server and a cleared EventBus for every test.
     */
    @Rule public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The last launched activity; each launch replaces it.
     */
    private FirstMenuSettingActivity screen;

    private FirstMenuSettingActivity launch(Intent intent) {
        // Sets action and category on the caller's own intent, so extras put on it beforehand
        // stay.
        screen = Robolectric.buildActivity(FirstMenuSettingActivity.class,
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return screen;
    }

    private FirstMenuSettingActivity launchAndLocate() {
        launch(new Intent());
        // Waits for both the position and the stored country code, then idles once more so the
        // views take them up.
        server.runUntil(() -> AppDataStore.getCurrentAddress(context).latitude != 0
                && !SharedPreference.getString(context, "KEY_COUNTRY_CODE", "").isEmpty());
        server.runUntil(() -> true);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchStoresCitiesCountryAndLocationAndKeepsFrenchUnits() {
        launchAndLocate();
        // All four results come from the one launch.
        assertFalse(AppDataStore.getFamousCities(context).isEmpty());
        assertEquals("FR", SharedPreference.getString(context, "KEY_COUNTRY_CODE", ""));
        assertEquals("Paris, France", AppDataStore.getCurrentAddress(context).formattedAddress);
        assertFalse(AppDataStore.getLocalCities(context).isEmpty());
        assertEquals("Temperature: °C", text(R.id.tv_first_temperature));
        assertEquals("Wind speed: km/h", text(R.id.tv_first_wind_speed));
    }

    @Test
    public void aUsLocationSwitchesToFahrenheitAndMph() {
        // Set before the launch, because the location is asked for during setup.
        server.get().networkCity = "Chicago";
        launchAndLocate();
        assertEquals("US", SharedPreference.getString(context, "KEY_COUNTRY_CODE", ""));
        // The US answer changes the stored settings as well as the texts.
        assertEquals("F", AppDataStore.getAppSettings(context).temperature);
        assertEquals("Temperature: °F", text(R.id.tv_first_temperature));
        assertEquals("Wind speed: mph", text(R.id.tv_first_wind_speed));
    }

    @Test
    public void withTheServerStoppedTheScreenShowsAndTheUnitsStay() {
        // Stopped before the launch, so every request of the screen fails.
        server.get().stop();
        launch(new Intent());
        long started = System.currentTimeMillis();
        // A condition that only time can make true: one wall-clock second of looper turns for the
        // failures to be handled.
        server.runUntil(() -> System.currentTimeMillis() > started + 1000);
        assertEquals("Temperature: °C", text(R.id.tv_first_temperature));
        assertEquals("Wind speed: km/h", text(R.id.tv_first_wind_speed));
        // A delta of 0: latitude must stay exactly 0.
        assertEquals(0, AppDataStore.getCurrentAddress(context).latitude, 0);
    }

    @Test
    public void eachRowTogglesItsSettingAndDoneOpensTheHomeScreen() {
        launchAndLocate();
        AppSettings before = AppDataStore.getAppSettings(context);
        int[] rows = {R.id.tv_first_temperature, R.id.tv_first_wind_speed, R.id.tv_first_time_format,
                R.id.tv_first_daily_notification, R.id.tv_first_ongoing_notification, R.id.tv_first_lock_screen};
        for (int row : rows) {
            String shown = text(row);
            screen.findViewById(row).performClick();
            server.runUntil(() -> true);
            // Each click has to change its row's text; the message is the text from before the
            // click.
            assertFalse(shown, shown.equals(text(row)));
        }
        AppSettings after = AppDataStore.getAppSettings(context);
        // The unit rows are expected at fixed values after one click each from the Paris start;
        // the boolean rows are compared with the values read before.
        assertEquals("F", after.temperature);
        assertEquals("Mph", after.windSpeed);
        assertEquals("12h", after.timeFormat);
        assertEquals("Time format: 12h", text(R.id.tv_first_time_format));
        assertEquals(!before.isDailyNotification, after.isDailyNotification);
        assertEquals(!before.isOngoingNotification, after.isOngoingNotification);
        assertEquals(!before.isLockScreen, after.isLockScreen);

        // Done clears the first-use flag, starts MainScreen and finishes the screen.
        screen.findViewById(R.id.btn_first_done).performClick();
        assertFalse(AppPreferences.isFirstTimeUseApp(context));
        assertEquals(MainScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // With first use done, a second launch goes straight to MainScreen and finishes.
        launch(new Intent());
        assertEquals(MainScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWidgetsPlaceReachesTheHomeScreenAfterDone() {
        // Saved before the launch, so the widget's name matches a stored address.
        Address tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        launch(new Intent().putExtra("KEY_LOCATION_WIDGET", "Tokyo, Japan"));
        server.runUntil(() -> AppDataStore.getCurrentAddress(context).latitude != 0);
        screen.findViewById(R.id.btn_first_done).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        // The widget's place reaches the home intent under "address_name".
        assertEquals("Tokyo, Japan", home.getStringExtra("address_name"));

        MainScreen main = Robolectric.buildActivity(MainScreen.class, home).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager_addresses);
        // Waits until the pager shows Tokyo; runUntil fails after 10 seconds otherwise.
        server.runUntil(() -> pager.getAdapter() != null
                && tokyo.id.equals(((WeatherPagerAdapter) pager.getAdapter()).getAddressId(pager.getCurrentItem())));
    }
}
