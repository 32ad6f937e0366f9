/*
 * Stand-in for Google Maps (a map renderer, not served by any registry): the listener of a location source.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
