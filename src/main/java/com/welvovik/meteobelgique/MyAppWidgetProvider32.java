/*
 * Sets up a 3-column, 2-row widget that uses the appwidget32 layout. Both handlers assign the
 * inherited layout, columns and rows fields and then delegate to MyAppWidgetProvider, so the
 * parent runs with these values.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider32 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget32;
        columns=3;
        rows=2;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are set again here because a resize broadcast can reach a fresh instance
        // whose onUpdate never ran.
        layout = R.layout.appwidget32;
        columns=3;
        rows=2;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
