package com.github.mikephil.charting.components;

/** Stand-in for the chart library (not served here): the horizontal axis, drawn at the bottom. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored here; the library places the labels where it is told.
     */
    public void setPosition(XAxisPosition position) {
    }
}
