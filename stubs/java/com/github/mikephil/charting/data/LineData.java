package com.github.mikephil.charting.data;

/** Stand-in for the chart library (not served here): the data set a chart draws. */
public class LineData {
    private final LineDataSet set;

    public LineData(LineDataSet set) {
        this.set = set;
    }

    public LineDataSet getDataSet() {
        return set;
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
