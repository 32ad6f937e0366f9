/*
 * Stand-in for Google Maps (a map renderer, not served by any registry): the map callback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
