package com.google.android.gms.maps;

/** Stand-in for the maps library (not rebuilt here): told when the map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
