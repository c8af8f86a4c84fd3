/*
 * Pins the forecast widget to one size: both callbacks set layout and fix 2 columns and 1 row
 * before handing over, so MyAppWidgetProvider skips measuring, picks appwidget21 with three-letter
 * day labels, and a resize leaves the layout unchanged.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Forecast widget with a fixed 2x1 layout.
 */
public class MyAppWidgetProvider21 extends MyAppWidgetProvider {


    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget21;
        columns = 2;
        rows = 1;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        layout = R.layout.appwidget21;
        columns = 2;
        rows = 1;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
