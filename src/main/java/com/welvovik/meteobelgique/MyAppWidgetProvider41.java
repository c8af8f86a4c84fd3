/*
 * Sets up a 4-column, single-row widget that uses the appwidget41 layout. Both handlers assign the
 * inherited layout, columns and rows fields and then hand control to MyAppWidgetProvider.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider41 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget41;
        columns=4;
        rows=1;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The values are repeated so that a resize broadcast handled by a new instance still
        // passes the right grid to the parent.
        layout = R.layout.appwidget41;
        columns=4;
        rows=1;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
