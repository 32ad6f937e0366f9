/*
 * Stand-in for Google Play services (the device's fused location, not served by any registry):
 * the receiver of a location fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
