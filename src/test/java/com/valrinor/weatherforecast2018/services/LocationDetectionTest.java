/*
 * Robolectric tests of the current-location button on the home page and of LocationService, with
 * DeviceShadows standing in for the job scheduler and the Geocoder. Before each test, device()
 * clears the shadows' static state, adds Shibuya and Namba as places, makes Paris the current
 * address and turns location on. A typical test sets a GPS fix, starts MainScreen until the
 * current page shows a temperature, and presses the button. runDetection then runs the started
 * LocationService intents and the address work they enqueued. The test finally waits for the new
 * name and reloaded weather. Without GPS or without permission, the expected outcome is the
 * network location, Paris.
 */
package com.valrinor.weatherforecast2018.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The current-location button and LocationService, with the device's location and Geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.WorkKeepingJobScheduler.class, DeviceShadows.DeviceGeocoder.class})
public class LocationDetectionTest {
    @Rule public final ServerRule server = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Set by startHome and used to find the current place's page.
    private MainScreen main;
    // Created on the first LocationService start and reused for every later start in the same
    // test.
    private ServiceController<LocationService> service;

    @Before
    public void device() {
        // The shadows' lists are static, so they are cleared before each test to drop the previous
        // test's work and places.
        DeviceShadows.WorkKeepingJobScheduler.reset();
        DeviceShadows.DeviceGeocoder.places.clear();
        DeviceShadows.DeviceGeocoder.places.add(place("Shibuya, Tokyo, Japan", 35.66, 139.70));
        DeviceShadows.DeviceGeocoder.places.add(place("Namba, Osaka, Japan", 34.67, 135.50));
        AppPreferences.setFirstTimeUseApp(context, false);
        // Paris is the starting current address; tests that expect the network location to return
        // Paris first replace it with Tokyo.
        AppDataStore.updateCurrentAddress(context, "Paris, France", "France", "FR", 48.8566, 2.3522, true);
        // Location, GPS and network providers all start enabled; one test turns GPS off itself.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Address place(String line, double latitude, double longitude) {
        // Only the first address line and the coordinates are set, and the line is the name the
        // tests expect to see.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        // Set as the GPS provider's last known location, so a later fix replaces an earlier one.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void grantLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private WeatherView currentPage() {
        // Looks the page up by the current address's id, so it stays correct when the current
        // address is renamed.
        return main.getWeatherViews().get(AppDataStore.getCurrentAddress(context).id);
    }

    private void startHome() {
        main = Robolectric.buildActivity(MainScreen.class).setup().get();
        String id = AppDataStore.getCurrentAddress(context).id;
        // Waits until the current place's weather is stored and its page shows the temperature
        // view, so the button exists.
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, id) != null && currentPage() != null
                && currentPage().findViewById(R.id.tv_temperature_address) != null);
        // Drains the services started during startup, so later startedServices and runDetection
        // calls see only new starts.
        startedServices();
    }

    /** The services started since the last call, as the system would run them, with their actions. */
    private List<String> startedServices() {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the queue, until it returns
        // null.
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                // String.valueOf turns a missing action into "null" instead of failing.
                actions.add(String.valueOf(intent.getAction()));
            }
        }
        return actions;
    }

    /** Runs the started LocationService and the address jobs it enqueues, as the system would. */
    private void runDetection() {
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            // Only LocationService starts are run; other started services are skipped.
            if (!intent.getComponent().getClassName().equals(LocationService.class.getName())) continue;
            if (service == null) {
                service = Robolectric.buildService(LocationService.class, intent).create();
            }
            // Every start, the first included, is delivered with flags 0 and start id 1 to the
            // same service instance.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Lets the service's own work finish before the jobs it enqueued are run.
        server.runUntil(() -> true);
        try {
            // Runs the enqueued address work on the test thread, and wraps InterruptedException as
            // an assertion failure.
            DeviceShadows.WorkKeepingJobScheduler.runWork(false);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        server.runUntil(() -> true);
    }

    private boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private void pressAndExpect(String name, double latitude) {
        // performClick returns true only when a click listener was attached.
        assertTrue(currentPage().findViewById(R.id.btn_current_location).performClick());
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog is expected as soon as the button is pressed.
        assertTrue(progress.isShowing());
        runDetection();
        // Waits for both the progress dialog to close and the stored address to take the expected
        // name.
        server.runUntil(() -> !progress.isShowing() && name.equals(AppDataStore.getCurrentAddress(context).formattedAddress));
        server.runUntil(() -> {
            WeatherEntity weather = AppDataStore.getWeatherEntity(context, AppDataStore.getCurrentAddress(context).id);
            // The page counts as reloaded when its weather was updated, lies within 0.01 degrees
            // of the expected latitude, and its title shows the name; for the Shibuya fix that is
            // 35.6595.
            return weather.updated > 0 && Math.abs(weather.latitude - latitude) < 0.01
                    && name.equals(((TextView) currentPage().findViewById(R.id.tv_title_address)).getText().toString());
        });
    }

    @Test
    public void theButtonNamesTheDevicesFixAndReloadsThePage() {
        grantLocation();
        startHome();
        fix(35.6595, 139.7005);
        pressAndExpect("Shibuya, Tokyo, Japan", 35.6595);
    }

    @Test
    public void aSecondPressAfterMovingNamesTheNewPlace() {
        grantLocation();
        startHome();
        fix(35.6595, 139.7005);
        pressAndExpect("Shibuya, Tokyo, Japan", 35.6595);
        // A second fix near Namba: the same service instance must name the new place.
        fix(34.6687, 135.5013);
        pressAndExpect("Namba, Osaka, Japan", 34.6687);
    }

    @Test
    public void withUseGpsOffTheButtonEndsWithTheNetworkLocation() {
        grantLocation();
        // With GPS off the fix is ignored; Tokyo as the starting place shows that the name really
        // changed to the network location.
        AppDataStore.updateCurrentAddress(context, "Tokyo, Japan", "Japan", "JP", 35.6762, 139.6503, true);
        AppDataStore.setUsingGps(context, false);
        startHome();
        fix(35.6595, 139.7005);
        pressAndExpect("Paris, France", 48.8566);
    }

    @Test
    public void withoutPermissionTheNetworkLocationIsUsedAndStartAsksForIt() {
        AppDataStore.updateCurrentAddress(context, "Tokyo, Japan", "Japan", "JP", 35.6762, 139.6503, true);
        startHome();
        // Starting without permission asks for location permission with request code 1004.
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        pressAndExpect("Paris, France", 48.8566);
        // Without permission, the press starts no LocationService.
        assertTrue(startedServices().isEmpty());

        grantLocation();
        // Feeding the grant back to the activity is expected to start LocationService with
        // DETECT_CURRENT_LOCATION.
        main.onRequestPermissionsResult(1004, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(startedServices().contains("DETECT_CURRENT_LOCATION"));
    }

    @Test
    public void gpsTurnedOffNamesTheStoredPosition() {
        AppDataStore.updateCurrentAddress(context, "Tokyo, Japan", "Japan", "JP", 35.6762, 139.6503, true);
        // The stored position is (48.85, 2.35), near Paris and not Tokyo.
        AppPreferences.setCurrentLatLng(context, 48.85, 2.35);
        // Creating the service is what makes it react to the providers-changed broadcast sent
        // below.
        Robolectric.buildService(LocationService.class).create();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        server.runUntil(() -> "Paris, France".equals(AppDataStore.getCurrentAddress(context).formattedAddress));
        // The latitude is the stored 48.85, not the network location's 48.8566.
        assertEquals(48.85, AppDataStore.getCurrentAddress(context).latitude, 0);
        // This path never shows a progress dialog.
        assertFalse(progressShowing());
    }
}
