/*
 * Sets up a 4-column, 4-row widget that uses the appwidget44 layout. Each handler assigns the
 * inherited layout, columns and rows fields and then calls MyAppWidgetProvider, which works with
 * them.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MyAppWidgetProvider44 extends MyAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.appwidget44;
        columns=4;
        rows=4;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The fields are set again since a resize broadcast may reach an instance whose onUpdate
        // never ran.
        layout = R.layout.appwidget44;
        columns=4;
        rows=4;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
