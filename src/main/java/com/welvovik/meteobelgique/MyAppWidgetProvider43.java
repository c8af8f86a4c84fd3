/*
 * Sets up a 4-column, 3-row widget that uses the appwidget43 layout. Both handlers store the
 * inherited layout, columns and rows fields first and then delegate to MyAppWidgetProvider.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider43 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget43;
        columns=4;
        rows=3;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are repeated here so that a resize handled on a new instance still passes
        // this grid to the parent.
        layout = R.layout.appwidget43;
        columns=4;
        rows=3;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
