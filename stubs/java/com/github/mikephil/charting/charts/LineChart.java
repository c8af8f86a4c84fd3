/*
 * Draws only one data set's line, the right axis labels and the x labels, so the left axis and
 * legend settings are never drawn here, unlike the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for the chart library's line chart (not served here): draws the data set's line
 * between the right axis' bounds, the y labels down the right side and the x labels along the
 * bottom, each through the axis' formatter.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Touch settings are ignored in this stub, unlike the library, where this turns chart gestures
     * on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, this stub draws nothing, unlike the library, which shows its no-data text.
        if (data == null || data.getDataSet().getValues().isEmpty()) {
            return;
        }
        float text = 10 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(text);
        float labelWidth = 0;
        float yMin = axisRight.getAxisMinimum(0), yMax = axisRight.getAxisMaximum(1);
        for (int y = (int) Math.ceil(yMin); y <= yMax; y++) {
            labelWidth = Math.max(labelWidth, paint.measureText(axisRight.getFormattedLabel(y)));
        }
        float left = text, right = getWidth() - labelWidth - text / 2, top = text, bottom = getHeight() - 2 * text;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (Entry e : data.getDataSet().getValues()) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
        }
        float xSpan = Math.max(xMax - xMin, 1), ySpan = Math.max(yMax - yMin, 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axisRight.getTextColor());
        for (int y = (int) Math.ceil(yMin); y <= yMax; y++) {
            canvas.drawText(axisRight.getFormattedLabel(y), right + text / 2, bottom - (y - yMin) / ySpan * (bottom - top) + text / 3, paint);
        }
        paint.setColor(xAxis.getTextColor());
        int step = Math.max(1, (int) Math.ceil(xSpan / Math.max(1, (right - left) / (paint.measureText("00:00") * 1.5f))));
        for (int x = (int) xMin; x <= xMax; x += step) {
            String label = xAxis.getFormattedLabel(x);
            canvas.drawText(label, left + (x - xMin) / xSpan * (right - left) - paint.measureText(label) / 2, getHeight() - text / 2, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(data.getDataSet().getColor());
        paint.setStrokeWidth(data.getDataSet().getLineWidth() * getResources().getDisplayMetrics().density);
        Entry previous = null;
        for (Entry e : data.getDataSet().getValues()) {
            if (previous != null) {
                canvas.drawLine(left + (previous.getX() - xMin) / xSpan * (right - left), bottom - (previous.getY() - yMin) / ySpan * (bottom - top),
                        left + (e.getX() - xMin) / xSpan * (right - left), bottom - (e.getY() - yMin) / ySpan * (bottom - top), paint);
            }
            previous = e;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(description.getText(), left, top, paint);
    }
}
