/*
 * Sets up a 3-column, 4-row widget that uses the appwidget34 layout. Both handlers assign the
 * inherited layout, columns and rows fields first and then call MyAppWidgetProvider, which reads
 * them.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider34 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget34;
        columns=3;
        rows=4;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are set again here since a resize broadcast can reach an instance that never
        // saw onUpdate.
        layout = R.layout.appwidget34;
        columns=3;
        rows=4;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
