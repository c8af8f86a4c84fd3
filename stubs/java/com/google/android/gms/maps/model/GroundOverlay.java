package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for the maps library (not rebuilt here): an overlay that the map shows. */
public class GroundOverlay {
    private final GroundOverlayOptions options;
    private final GoogleMap map;

    public GroundOverlay(GroundOverlayOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public BitmapDescriptor getImage() {
        return options.image;
    }

    public LatLngBounds getBounds() {
        return options.bounds;
    }

    public void remove() {
        map.removeGroundOverlay(this);
    }
}
