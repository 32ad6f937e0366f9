/*
 * Stand-in for Google Maps (a map renderer, not served by any registry): a map that draws nothing and keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;

    /**
     * Returns nothing here, where the SDK returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }
}
