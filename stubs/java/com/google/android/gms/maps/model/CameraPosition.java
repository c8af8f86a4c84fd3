package com.google.android.gms.maps.model;

/** Stand-in for the maps library (not rebuilt here): the camera's centre and zoom. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
