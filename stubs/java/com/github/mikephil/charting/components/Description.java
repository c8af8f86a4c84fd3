package com.github.mikephil.charting.components;

/** Stand-in for the chart library (not served here): a text drawn in the chart's corner. */
public class Description {
    /**
     * Starts empty, unlike the chart library, whose default is "Description Label".
     */
    String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
