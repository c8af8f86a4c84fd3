package com.github.mikephil.charting.data;

/** Stand-in for the chart library (not served here): one point of a line. */
public class Entry {
    private final float x;
    private final float y;

    /**
     * data is dropped here; the library keeps it for getData.
     */
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
