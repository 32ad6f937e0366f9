/*
 * Detects the device position and turns it into the current address that the widgets show.
 * Starting the service connects a Google Play services client, which asks for one high-accuracy
 * fix; each fix is stored in lastLocation and in preferences, then enqueued to
 * FetchAddressIntentService together with addressReceiver. A usable address from that service is
 * written as the current address, while an empty or failed result falls back to ReverseGeocoder,
 * which reports back through onSuccess or onError. The flags locationRequested and
 * detectingCurrentLocation are shared across these callbacks, and a "RECEIVER_APPLICATION"
 * broadcast tells listeners once per detection whether it succeeded.
 */
package com.valrinor.weatherforecast2018.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.remote.forecast.ReverseGeocoder;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.utility.DebugLog;

/**
 * Acts as its own connection, location and address callback, so results from the client, the fused
 * provider and ReverseGeocoder all come back to this one instance.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationSource.OnLocationChangedListener,
        LocationListener, LocationCallback {

    /**
     * Built in onCreate and rebuilt only when null; connectGoogleApiClient disconnects and
     * reconnects this same instance.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Most recent fix; null until the first onLocationChanged and again after a
     * DETECT_CURRENT_LOCATION start, and requestLocation starts no lookup while it is null.
     */
    protected Location lastLocation;
    /**
     * Set by a DETECT_CURRENT_LOCATION start; lets sendCloseProgress broadcast once, after which
     * it is cleared.
     */
    protected boolean detectingCurrentLocation = false;
    /**
     * Created in onCreate with a Handler on the main thread, so onReceiveResult runs there even
     * though the lookup itself runs on a worker thread.
     */
    private LocationResultReceiver addressReceiver;
    private Context context;

    /**
     * True from requestLocation until an address result or error arrives; onConnected reads it to
     * retry a request made before the client was connected.
     */
    protected boolean locationRequested = false;
    /**
     * Reacts to location provider changes: with GPS on it reconnects to get a fresh fix, otherwise
     * it reuses the last fix or the coordinates stored in preferences.
     */
    BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WeatherUtils.isGpsEnabled(context)) {
                connectGoogleApiClient();
            } else {
                fetchLastKnownLocation();
            }
        }
    };

    /**
     * Reports the outcome only while a detection is pending and then clears the flag, so later
     * results of the same run send nothing; true means an address was stored.
     */
    private void sendCloseProgress(boolean result) {
        if (detectingCurrentLocation) {
            Intent intentReceiver = new Intent();
            intentReceiver.setAction("RECEIVER_APPLICATION");
            intentReceiver.putExtra("action", "CLOSE_PROGRESS");
            intentReceiver.putExtra("result", result);
            sendBroadcast(intentReceiver);
            detectingCurrentLocation = false;
        }
    }

    /**
     * Runs when the Location Provider sends notifications that the
     * location has changed
     *
     * @param location Update of the device's gps location
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            DebugLog.logd(("onLocationChanged:\n" +
                    "Latitude: " + location.getLatitude() + "\n" +
                    "Longitude: " + location.getLongitude()).trim());

            System.currentTimeMillis();
            // Persisted so fetchLastKnownLocation can still reverse-geocode these coordinates when
            // lastLocation is null.
            AppPreferences.setCurrentLatLng(context, location.getLatitude(), location.getLongitude());
            // Sets locationRequested and, since lastLocation is now non-null, enqueues the address
            // lookup.
            requestLocation();
        }
    }

    @Override
    public void onError(String error) {
        DebugLog.loge("onError: " + error);
        // Reverse geocoding was the last fallback, so the request is closed and a pending
        // detection reports failure.
        locationRequested = false;
        sendCloseProgress(false);
    }

    @Override
    public void onSuccess(String address) {
        locationRequested = false;
        sendCloseProgress(true);

        // Redraws widgets bound to the current address by its id; nothing is redrawn when no
        // current address is stored.
        Address oAddress = AppDataStore.getCurrentAddress(context);
        if (oAddress != null) {
            WidgetStateCache.refreshWidgetsUsing(context, oAddress.id);
        }
    }

    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            locationRequested = false;
            String message = resultData.getString("com.valrinor.weatherforecast2018.RESULT_DATA_KEY");
            if (resultCode == 0) {
                // Result code 0 with an empty message still counts as no address and goes to the
                // ReverseGeocoder fallback.
                if (message == null || message.isEmpty()) {
                    // Fetch the address from the current location
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    return;
                }
                Address oAddress = AppDataStore.getCurrentAddress(context);
                if (oAddress != null) {
                    WidgetStateCache.refreshWidgetsUsing(context, oAddress.id);
                }
                // The country code is kept from the stored current address, or empty if there is
                // none, because the returned message is only the address text.
                String countryCode = oAddress != null ? oAddress.country_code : "";
                // Stores the message as the current address name at lastLocation's coordinates, so
                // lastLocation must still be non-null when the result arrives.
                AppDataStore.updateCurrentAddress(context, message, "", countryCode,
                        lastLocation.getLatitude(), lastLocation.getLongitude(), true);
                sendCloseProgress(true);
                WeatherUtils.updateWidgets(context);
            } else {
                DebugLog.loge("ERROR: " + message);
                // A non-zero code, which FetchAddressIntentService sends as 1 when neither the
                // geocoder nor the cache had an address, retries with ReverseGeocoder at the same
                // coordinates.
                fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    private void fetchAddress(double latitude, double longitude) {
        DebugLog.logi("getAddressFromLatLng");
        // Passes this service as the LocationCallback, so the outcome arrives in onSuccess or
        // onError.
        ReverseGeocoder reverseGeocoder = new ReverseGeocoder(LocationService.this);
        reverseGeocoder.reverseGeocode(context, latitude, longitude);
    }

    private void fetchLastKnownLocation() {
        // A held fix is preferred; otherwise the stored pair, latitude at index 0 and longitude at
        // index 1, goes straight to ReverseGeocoder without the GPS setting check.
        double[] values = AppPreferences.getCurrentLatLng(context);
        if (lastLocation != null) {
            requestLocation();
        } else if (values != null && values.length > 0) {
            fetchAddress(values[0], values[1]);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        addressReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();
        // Both receivers registered here are unregistered together in onDestroy.
        registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(serviceReceiver, new IntentFilter("RECEIVER_SERVICE"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsStateReceiver);
        unregisterReceiver(serviceReceiver);
        disconnectGoogleApiClient();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Order matters: the detection flag and cleared fix are set before requestLocation, so a
        // detection waits for a new fix instead of reusing the old one.
        checkDetectAction(intent);
        connectGoogleApiClient();
        requestLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private void connectGoogleApiClient() {
        DebugLog.logd("connectGoogleApiClient");
        // Disconnecting first forces a fresh connect, so onConnected runs again and requests a new
        // update even when the client was already connected.
        disconnectGoogleApiClient();
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        googleApiClient.connect();
    }

    private void disconnectGoogleApiClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    private void checkDetectAction(Intent intent) {
        try {
            // A null intent throws here and is ignored, so onStartCommand still connects and
            // requests.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                DebugLog.loge("action: " + action);
                if (action.equals("DETECT_CURRENT_LOCATION")) {
                    detectingCurrentLocation = true;
                    // A detection names the new fix, not one held from before.
                    lastLocation = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a GoogleApiClient. Uses {@code #addApi} to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void requestLocation() {
        locationRequested = true;
        // Without a fix only the flag is set; onLocationChanged or onConnected later calls back
        // here to start the lookup.
        if (lastLocation != null) {
            startAddressService();
        }
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startAddressService() {
        // With GPS use turned off in settings, no lookup is enqueued; a detection ends as failed,
        // so the screen falls back to the network location.
        if (!AppDataStore.getAppSettings(context).isUsingGPS) {
            locationRequested = false;
            sendCloseProgress(false);
            return;
        }
        Intent intent = new Intent(LocationService.this, FetchAddressIntentService.class);
        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.valrinor.weatherforecast2018.RECEIVER", addressReceiver);
        // Pass the location data as an extra to the service.
        intent.putExtra("com.valrinor.weatherforecast2018.LOCATION_DATA_EXTRA", lastLocation);
        // Enqueue the work for the service.
        FetchAddressIntentService.start(this, intent);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        DebugLog.logi("onConnected");
        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
            // One high-accuracy update with 10 s and 5 s as the normal and fastest intervals;
            // after it arrives no more are delivered, so each connect yields at most one fix.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            DebugLog.loge("Location permission not granted");
        }
        // Re-runs a request made before connecting; it proceeds only if lastLocation is already
        // set.
        if (locationRequested) {
            requestLocation();
        }
    }

    /**
     * Runs when the GoogleApiClient connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Trying to reconnect
        DebugLog.loge("Connection suspended");
        // Reconnects the same client; the next onConnected requests another single update.
        googleApiClient.connect();
    }

    /**
     * Runs when the GoogleApiClient fails to connect; disconnects the client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        DebugLog.loge("Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // Only disconnects; no result is sent, so a pending detection is not closed here.
        disconnectGoogleApiClient();
    }
}
