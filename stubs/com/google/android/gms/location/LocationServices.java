/*
 * Stand-in for Google Play services (the device's fused location, not served by any registry):
 * the fused location provider hands on to Android's LocationManager. A request is answered with
 * the newest last known fix of the device's providers; with none, with the next fix of an
 * enabled provider.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        @SuppressLint("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The request is ignored and the listener gets at most one fix, unlike the SDK, which
            // keeps sending updates until they are removed.
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null) {
                final Location fix = best;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(fix);
                    }
                });
                return;
            }
            // Only the first enabled provider is asked, because the loop returns after it; with
            // none enabled the listener is never called.
            for (String provider : manager.getProviders(true)) {
                manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        }
    }
}
