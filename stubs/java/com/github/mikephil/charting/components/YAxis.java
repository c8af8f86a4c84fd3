package com.github.mikephil.charting.components;

/** Stand-in for the chart library (not served here): a vertical axis. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
