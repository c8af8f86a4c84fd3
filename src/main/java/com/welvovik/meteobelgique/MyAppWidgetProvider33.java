/*
 * Sets up a 3-column, 3-row widget that uses the appwidget33 layout. Each handler writes the
 * inherited layout, columns and rows fields before delegating to MyAppWidgetProvider, so the
 * parent works with these values.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider33 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget33;
        columns=3;
        rows=3;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are repeated because a resize broadcast may arrive on an instance where
        // onUpdate was never called.
        layout = R.layout.appwidget33;
        columns=3;
        rows=3;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
