package com.github.mikephil.charting.components;

/** Stand-in for the chart library (not served here): the chart draws no legend. */
public class Legend extends AxisBase {
}
