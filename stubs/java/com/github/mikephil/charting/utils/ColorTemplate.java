package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Stand-in for the chart library (not served here). */
public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
