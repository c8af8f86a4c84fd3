/*
 * Sets up a 4-column, 2-row widget that uses the appwidget42 layout. Each handler writes the
 * inherited layout, columns and rows fields before the call to MyAppWidgetProvider reads them.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider42 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget42;
        columns=4;
        rows=2;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are set again because a resize broadcast may be handled by an instance that
        // never ran onUpdate.
        layout = R.layout.appwidget42;
        columns=4;
        rows=2;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
