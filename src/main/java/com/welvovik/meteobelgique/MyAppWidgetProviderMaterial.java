/*
 * Draws a weather-forecast widget from meteo.json, stored in the app_flutter folder. onUpdate
 * parses that file with Gson into the rep field. For each widget id it then builds views from the
 * layout a subclass chose: a tap target that opens MainActivity, a background color taken from the
 * Flutter preferences or from the system accent, and five forecast rows. onAppWidgetOptionsChanged
 * defers to the platform when layout is set. Otherwise it redraws the one resized widget through
 * onUpdate.
 */
package com.welvovik.meteobelgique;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.welvovik.meteobelgique.bo.ApiResponse;
import com.welvovik.meteobelgique.bo.Prevision;
import com.welvovik.meteobelgique.bo.PrevisionAmPm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class MyAppWidgetProviderMaterial extends AppWidgetProvider {
    /**
     * -1 means no subclass has picked a layout yet. Subclasses assign it before calling into this
     * class.
     */
    protected int layout = -1;
    SharedPreferences prefs;
    /**
     * Holds the last parsed forecast. A failed read or parse leaves any earlier value in place.
     */
    ApiResponse rep;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int widgetCount = appWidgetIds.length;
        // Access the file content from the AppWidgetProvider object and send it to a widget component
        try {
            prefs = context.getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE);
            // The parent of the files directory is the app's data directory, so the JSON is read
            // from its app_flutter subfolder.
            File file = new File(context.getFilesDir().getParentFile(), "/app_flutter/meteo.json");
            String json ="";
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    // A newline follows every line, including the last one. Gson ignores this
                    // whitespace.
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                // This response will have Json Format String
                json = stringBuilder.toString();
            } catch (IOException e) {
                // A missing or unreadable file falls back to an empty string instead of aborting
                // the update.
                e.printStackTrace();
                json="";
            }
            Gson gson = new Gson();
            if (json != null) {
                rep = gson.fromJson(json, ApiResponse.class);
            }
        } catch (Exception e) {
            // Failures here are only logged, and drawing goes on with whatever rep holds.
            e.printStackTrace();
        }
        for (int i = 0; i < widgetCount; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews views = new RemoteViews(context.getPackageName(), layout);

            Intent intent = new Intent(context, MainActivity.class);
// Flags to reset the activity stack
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // nextInt(5000)+1 gives a request code from 1 to 5000, so pending intents built in
            // different updates usually get different codes.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    new Random().nextInt(5000)+1, intent, PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget, pendingIntent);

            // The stored color defaults to the widget1 resource. The cast to int below keeps its
            // low 32 ARGB bits.
            long color=prefs.getLong("flutter.widgetbgcolor",context.getResources().getColor(R.color.widget1));
            // On Android 12 and later, the materialcolors preference (true when unset) replaces
            // the stored color with the system accent1 500 shade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(prefs.getBoolean("flutter.materialcolors",true)){
                   color = context.getResources().getColor(android.R.color.system_accent1_500);}
            }
            views.setInt(R.id.widget, "setBackgroundColor", (int)color);

            // The rows are filled and updateAppWidget is called only when a response with a zone
            // exists. Otherwise this widget id receives no views.
            if(rep!=null&&rep.zone!=null){
                Prevision today=rep.zone.today;

            // If setting the full day text throws, only its first space-separated word is shown.
            try {
                views.setTextViewText(R.id.tv11, today.day);
            } catch (Exception e) {
                views.setTextViewText(R.id.tv11, today.day.split(" ")[0]);
            }
                views.setTextViewText(R.id.tvcity, rep.zone.city);

            views.setTextViewText(R.id.tv13, today.ppcp + "%");
                // The icon name is i_, then n for a night pictoprefix, then the id. For example,
                // night with id 12 gives i_n12, and any other prefix gives i_12. The name is
                // looked up as a drawable in this package.
                views.setImageViewResource(R.id.iv1, context.getResources().getIdentifier("i_"+("night".contentEquals(today.pictoprefix)?"n":"")+today.id_mobile_day, "drawable", context.getPackageName()));
            // For example, min 3 and max 9 show as 3/9 followed by a degree sign.
            views.setTextViewText(R.id.tv12, today.min + "/" + today.max + "\u00B0");
            // forecast_am_pm needs at least four entries. Indexes 0 to 3 fill rows two to five,
            // and each uses its pm icon id.
            PrevisionAmPm todayPmAM=rep.zone.forecast_am_pm.get(0);
            views.setTextViewText(R.id.tv21,todayPmAM.day);
            views.setImageViewResource(R.id.iv2, context.getResources().getIdentifier("i_"+("night".contentEquals(todayPmAM.pictoprefix)?"n":"")+todayPmAM.id_mobile_pm, "drawable", context.getPackageName()));
            views.setTextViewText(R.id.tv22, todayPmAM.min + "/" + todayPmAM.max + "\u00B0");
            views.setTextViewText(R.id.tv23, todayPmAM.ppcp + "%");
            PrevisionAmPm tomorrow=rep.zone.forecast_am_pm.get(1);
            views.setTextViewText(R.id.tv31,tomorrow.day);
            views.setImageViewResource(R.id.iv3, context.getResources().getIdentifier("i_"+("night".contentEquals(tomorrow.pictoprefix)?"n":"")+tomorrow.id_mobile_pm, "drawable", context.getPackageName()));
            views.setTextViewText(R.id.tv32, tomorrow.min + "/" + tomorrow.max + "\u00B0");
            views.setTextViewText(R.id.tv33, tomorrow.ppcp + "%");
            PrevisionAmPm dayTM1=rep.zone.forecast_am_pm.get(2);
            views.setTextViewText(R.id.tv41, dayTM1.day);
            views.setImageViewResource(R.id.iv4, context.getResources().getIdentifier("i_"+("night".contentEquals(dayTM1.pictoprefix)?"n":"")+dayTM1.id_mobile_pm, "drawable", context.getPackageName()));
            views.setTextViewText(R.id.tv42, dayTM1.min + "/" + dayTM1.max + "\u00B0");
            views.setTextViewText(R.id.tv43, dayTM1.ppcp + "%");
            PrevisionAmPm dayTM2=rep.zone.forecast_am_pm.get(3);
            views.setTextViewText(R.id.tv51, dayTM2.day);
            views.setImageViewResource(R.id.iv5, context.getResources().getIdentifier("i_"+("night".contentEquals(dayTM2.pictoprefix)?"n":"")+dayTM2.id_mobile_pm, "drawable", context.getPackageName()));
            views.setTextViewText(R.id.tv52, dayTM2.min + "/" + dayTM2.max + "\u00B0");
            views.setTextViewText(R.id.tv53, dayTM2.ppcp + "%");

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }}
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context , AppWidgetManager appWidgetManager,
                                  int appWidgetId, Bundle newOptions) {
        // When a subclass has set layout, only the platform's default handling runs, with no
        // redraw here.
        if(layout!=-1){//layout already set by a subclass
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            return;
        }
        // This is reached only while layout is still -1. The views are pushed, then onUpdate
        // redraws just this id, and the platform handling runs last.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        int[] ids=new int[]{appWidgetId};
        onUpdate(context,AppWidgetManager.getInstance(context),ids);

        super.onAppWidgetOptionsChanged(context,appWidgetManager,appWidgetId,newOptions);
    }
}
