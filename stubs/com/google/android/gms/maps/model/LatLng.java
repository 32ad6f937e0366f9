/*
 * Stand-in for Google Maps (a map renderer, not served by any registry): a position.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the SDK clamps latitude to ±90 and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
