/*
 * Shows the large weather-forecast layout through MyAppWidgetProviderMaterial. Both callbacks set
 * layout before calling the parent, so its update renders this layout.
 */
package com.welvovik.meteobelgique;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherForecastAppWidget extends MyAppWidgetProviderMaterial {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        layout = R.layout.widget_weather_forecast_large;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Because layout is no longer -1, the parent's options handler takes its early return and
        // skips its redraw.
        layout = R.layout.widget_weather_forecast_large;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
