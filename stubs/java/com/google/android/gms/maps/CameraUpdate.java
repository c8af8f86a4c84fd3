package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for the maps library (not rebuilt here): where the camera goes. */
public class CameraUpdate {
    final LatLngBounds bounds;
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, Float zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }
}
