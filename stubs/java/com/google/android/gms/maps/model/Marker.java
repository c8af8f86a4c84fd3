package com.google.android.gms.maps.model;

import android.view.View;

/** Stand-in for the maps library (not rebuilt here): a marker that the map draws. */
public class Marker {
    private final MarkerOptions options;
    private final View view;

    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        view.invalidate();
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }
}
