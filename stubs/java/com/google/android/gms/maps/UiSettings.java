package com.google.android.gms.maps;

/** Stand-in for the maps library (not rebuilt here): the map has no gestures to turn off. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
