package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Stand-in for the chart library (not served here): an axis, its bounds and its labels. */
public class AxisBase {
    int textColor = Color.BLACK;
    IAxisValueFormatter formatter;
    Float minimum, maximum;

    /** The chart draws only the x axis and the right axis; this one is not drawn either way. */
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label of a value: the formatter's, or the value itself. */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public float getAxisMinimum(float dataMin) {
        return minimum != null ? minimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return maximum != null ? maximum : dataMax;
    }
}
