/*
 * Draws each forecast widget from meteo.json, a file in the app's data directory that Gson turns
 * into an ApiResponse, with settings read from the FlutterSharedPreferences file. onUpdate parses
 * the file once, then for every widget id gets a RemoteViews from getRemoteViews and fills in
 * today's block and three half-day blocks. Unless a subclass has set layout, getRemoteViews works
 * out columns and rows from the widget's minimum size through getCellsForSize. It also sets
 * tv11Length to tv51Length as a side effect, which onUpdate reads afterwards, so it must run
 * before any text is filled. Resizing a size-driven widget goes through onAppWidgetOptionsChanged,
 * which redraws it at the new size.
 */
package com.welvovik.meteobelgique;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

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
 * Home screen widget showing the forecast stored by the app in meteo.json.
 * The layout is chosen from the widget size in cells.
 */
public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * -1 marks a widget whose layout follows its size; the fixed-size subclasses put a layout id
     * here, which makes getRemoteViews keep their columns and rows and makes
     * onAppWidgetOptionsChanged skip the redraw.
     */
    protected int layout = -1;
    /**
     * Cell counts used as they are when layout is set; otherwise getRemoteViews overwrites them
     * from the measured size.
     */
    int columns = 4;
    int rows = 2;
    SharedPreferences prefs;
    /**
     * Last parsed forecast; a parse that throws is caught below and leaves the previous value in
     * place.
     */
    ApiResponse rep;


    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        try {
            // Every key read from this preferences file in this class carries the flutter. prefix.
            prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            // The parent of the files directory is the app's data directory, so the path resolves
            // to app_flutter/meteo.json inside it.
            File file = new File(context.getFilesDir().getParentFile(), "/app_flutter/meteo.json");
            String jsonString = "";


            // A read error is only logged and leaves jsonString empty; Gson returns null for empty
            // text, so rep is null and no widget is updated below.
            try {

                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                jsonString = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            if (jsonString != null) {
                rep = gson.fromJson(jsonString, ApiResponse.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Minimum width and height are in dp; a missing option reads as 0, which
            // getCellsForSize turns into one cell.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Get the layout for the App Widget
            RemoteViews views = getRemoteViews(context, minWidth, minHeight);
            // Create an Intent to launch MainActivity when the widget is tapped
            Intent in = new Intent(context, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are finished when
            // the widget is tapped.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is a random number from 1 to 5000.
            PendingIntent pi = PendingIntent.getActivity(context, new Random().nextInt(5000) + 1, in,
                    PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget, pi);
            // The colour is stored as a long; the int cast keeps its low 32 bits, the ARGB value,
            // and without a stored colour the widget1 colour resource is used.
            views.setInt(R.id.widget, "setBackgroundColor", (int) prefs.getLong("flutter.widgetbgcolor", context.getResources().getColor(R.color.widget1)));

            // Without a parsed forecast and zone, updateAppWidget is not called for this widget,
            // so it keeps whatever it last showed.
            if (rep != null && rep.zone != null) {
                Prevision p = rep.zone.today;

                try {
                    // Shows the first tv11Length characters of the day text; when the text is
                    // shorter, substring throws and the first space-separated word is shown
                    // instead, so with length 15 the text "Mon 12" gives "Mon".
                    views.setTextViewText(R.id.tv11, p.day.substring(0, tv11Length));
                } catch (Exception e) {
                    views.setTextViewText(R.id.tv11, p.day.split(" ")[0]);
                }
                views.setTextViewText(R.id.tvcity, rep.zone.city);
                // Takes the second space-separated word of the day text, so that text needs a
                // space in it; "Mon 12" gives "12".
                views.setTextViewText(R.id.tv13, p.day.split(" ")[1]);

                // The drawable name is i_, then n when pictoprefix is night, then id_mobile:
                // id_mobile 5 at night gives i_n5; a name with no drawable resolves to 0.
                views.setImageViewResource(R.id.iv1, context.getResources().getIdentifier("i_" + ("night".contentEquals(p.pictoprefix) ? "n" : "") + p.id_mobile, "drawable", context.getPackageName()));
                views.setTextViewText(R.id.tv12, p.temp + "°");

                // 15 is the value getRemoteViews uses to mean the whole first word; the only
                // smaller value, 3, cuts the day text to three characters, so "Tuesday 13" gives
                // "Tue" or "Tuesday".
                if (tv21Length < 15) {
                    views.setTextViewText(R.id.tv21, p.day.substring(0, tv21Length));
                } else {
                    views.setTextViewText(R.id.tv21, p.day.split(" ")[0]);
                }
                // The second block shows today's id_mobile_day icon with the same night rule, then
                // min/max and ppcp as a percentage.
                views.setImageViewResource(R.id.iv2, context.getResources().getIdentifier("i_" + ("night".contentEquals(p.pictoprefix) ? "n" : "") + p.id_mobile_day, "drawable", context.getPackageName()));
                views.setTextViewText(R.id.tv22, p.min + "/" + p.max + "°");
                views.setTextViewText(R.id.tv23, p.ppcp + "%");


                // The three half-day blocks read entries 0 to 2 of forecast_am_pm, so the list
                // must hold at least three entries or get throws.
                PrevisionAmPm pr = rep.zone.forecast_am_pm.get(0);

                if (tv31Length < 15) {
                    views.setTextViewText(R.id.tv31, pr.day.substring(0, tv31Length));
                } else {
                    views.setTextViewText(R.id.tv31, pr.day.split(" ")[0]);
                }
                views.setImageViewResource(R.id.iv3, context.getResources().getIdentifier("i_" + ("night".contentEquals(pr.pictoprefix) ? "n" : "") + pr.id_mobile, "drawable", context.getPackageName()));
                views.setTextViewText(R.id.tv32, pr.min + "/" + pr.max + "°");
                views.setTextViewText(R.id.tv33, pr.ppcp + "%");


                pr = rep.zone.forecast_am_pm.get(1);
                if (tv41Length < 15) {
                    views.setTextViewText(R.id.tv41, pr.day.substring(0, tv41Length));
                } else {
                    views.setTextViewText(R.id.tv41, pr.day.split(" ")[0]);
                }
                views.setImageViewResource(R.id.iv4, context.getResources().getIdentifier("i_" + ("night".contentEquals(pr.pictoprefix) ? "n" : "") + pr.id_mobile, "drawable", context.getPackageName()));
                views.setTextViewText(R.id.tv42, pr.min + "/" + pr.max + "°");
                views.setTextViewText(R.id.tv43, pr.ppcp + "%");

                pr = rep.zone.forecast_am_pm.get(2);
                if (tv51Length < 15) {
                    views.setTextViewText(R.id.tv51, pr.day.substring(0, tv51Length));
                } else {
                    views.setTextViewText(R.id.tv51, pr.day.split(" ")[0]);
                }
                views.setImageViewResource(R.id.iv5, context.getResources().getIdentifier("i_" + ("night".contentEquals(pr.pictoprefix) ? "n" : "") + pr.id_mobile, "drawable", context.getPackageName()));
                views.setTextViewText(R.id.tv52, pr.min + "/" + pr.max + "°");
                views.setTextViewText(R.id.tv53, pr.ppcp + "%");


                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);


            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A fixed-size subclass has set layout, so a resize only reaches the framework handler and
        // the widget keeps its layout.
        if (layout != -1) {
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        } else {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The new-size layout is pushed at once without data, so the widget changes shape even
            // when onUpdate finds no forecast to fill in.
            RemoteViews views = getRemoteViews(context, minWidth, minHeight);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            int[] ids = {appWidgetId};
            // onUpdate recomputes the views from the same options and refills them with the
            // forecast.
            onUpdate(context, AppWidgetManager.getInstance(context), ids);
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Set by getRemoteViews: true only for three columns, and line follows the same rule.
     */
    boolean direction;
    /**
     * Day-label lengths for the five blocks: 3 cuts the text to an abbreviation, 15 makes onUpdate
     * show the whole first word.
     */
    int tv11Length, tv21Length, tv31Length, tv41Length, tv51Length;

    boolean line;

    private RemoteViews getRemoteViews(Context context, int minWidth, int minHeight) {

        // Only a size-driven widget measures its cells; fixed subclasses keep the columns and rows
        // they set.
        if (layout == -1) {
            rows = getCellsForSize(minHeight, context, "rows");
            columns = getCellsForSize(minWidth, context, "columns");
        }
        // With flutter.debugdebug set, each call shows the dp size and the cells it gives, such as
        // 250/180 => 3*2.
        if (context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.debugdebug", false)) {
            Toast.makeText(context, "Taille du widget: " + minWidth + "/" + minHeight + " => " + columns + "*" + rows, Toast.LENGTH_LONG).show();
        }


        // One column takes the two-column limits, five or more the four-column ones.
        if (columns <= 2) {
            direction = false;
            tv11Length = 3;
            tv21Length = 3;
            tv31Length = 3;
            tv41Length = 3;
            tv51Length = 3;
            line = false;
        } else if (columns == 3) {
            direction = true;
            tv11Length = 15;
            tv21Length = 15;
            tv31Length = 15;
            tv41Length = 15;
            tv51Length = 15;
            if (rows == 2) {
                tv21Length = 3;
                tv31Length = 3;
                tv41Length = 3;
                tv51Length = 3;
            }
            line = true;
        } else {
            direction = false;
            tv11Length = 15;
            tv21Length = 15;
            tv31Length = 15;
            tv41Length = 15;
            tv51Length = 15;
            line = false;
        }

        // One or two rows leave room only for three-letter labels in blocks 2 to 5, whatever the
        // column branch chose; tv11Length keeps its value.
        if (rows == 1) {
            tv21Length = 3;
            tv31Length = 3;
            tv41Length = 3;
            tv51Length = 3;
            if (columns == 2) {
                // One row has only a 2-column and a 4-column layout, so one column or three or
                // more all use appwidget41.
                return new RemoteViews(context.getPackageName(), R.layout.appwidget21);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget41);
            }
        } else if (rows == 2) {
            tv21Length = 3;
            tv31Length = 3;
            tv41Length = 3;
            tv51Length = 3;
            if (columns == 2) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget22);
            } else if (columns == 3) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget32);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget42);
            }
        } else if (rows == 3) {
            // Two columns, three columns and anything else pick the x3 layouts in turn; a
            // one-column widget, 110 dp wide, gets appwidget43.
            if (columns == 2) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget23);
            } else if (columns == 3) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget33);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget43);
            }
        } else if (rows == 4) {
            if (columns == 2) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget24);
            } else if (columns == 3) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget34);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget44);
            }
        }
        // Zero rows or five or more fall back to the 4x2 layout, keeping the label lengths from
        // the column branch.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget42);


    }

    /**
     * Turns a dp size into cells: a count saved as a string under flutter.rows or flutter.columns
     * wins, otherwise n grows from 2 until 70n-30 reaches the size and n-1 is returned, so sizes
     * up to 110 give 1, 111 to 180 give 2 and 181 to 250 give 3.
     */
    private int getCellsForSize(int size, Context context, String key) {
        int n = 2;
        int i = Integer.valueOf(context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter." + key, "-1"));
        if (i != -1) {
            return i;
        }

        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }
}
