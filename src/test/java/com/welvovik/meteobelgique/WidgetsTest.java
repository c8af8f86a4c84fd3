/*
 * Checks the home-screen widget providers against a meteo.json written where the Flutter side
 * keeps it. ShadowAppWidgetManager creates each widget and gives back the view it renders. Widget
 * settings such as background colour, Material colours, rows and columns are written to the
 * Flutter preferences file before a provider runs. The download path is checked by sending
 * MyReceiver its download intent and polling the widget's view.
 */
package com.welvovik.meteobelgique;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends WithService {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    /**
     * Flutter's shared_preferences plugin keeps its values in this file under keys prefixed
     * "flutter.", so the tests write widget settings here with that prefix.
     */
    private final SharedPreferences flutter = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    /** What the Flutter side saves after a download. */
    private void writeMeteo() throws Exception {
        // Half-day entry i gets min 3+i, max 8+i, ppcp 10·i and icons i+1 and i+2. Entry 0 is
        // "lundi matin" at 3/8° and 0%, and entry 3 is "mardi après-midi" at 6/11° and 30%.
        StringBuilder halves = new StringBuilder();
        String[] days = {"lundi matin", "lundi après-midi", "mardi matin", "mardi après-midi"};
        for (int i = 0; i < 4; i++) {
            halves.append(i == 0 ? "" : ",").append("{\"day\":\"").append(days[i]).append("\",\"min\":\"").append(3 + i)
                    .append("\",\"max\":\"").append(8 + i).append("\",\"ppcp\":\"").append(10 * i).append("\",\"id_mobile\":\"").append(i + 1)
                    .append("\",\"id_mobile_pm\":\"").append(i + 2).append("\"}");
        }
        // The file goes into app_flutter beside the files folder, under the parent of
        // getFilesDir().
        File file = new File(app.getFilesDir().getParentFile(), "app_flutter/meteo.json");
        file.getParentFile().mkdirs();
        // Today's values (day "lundi 14", temp 6, min 2, max 9, ppcp 40) differ from every
        // half-day's, so each assertion below shows which source a field came from.
        Files.write(file.toPath(), ("{\"zone\":{\"city\":\"Namur\",\"today\":{\"day\":\"lundi 14\",\"temp\":6,\"min\":\"2\",\"max\":\"9\",\"ppcp\":40,"
                + "\"id_mobile\":3,\"id_mobile_day\":4},\"forecast_am_pm\":[" + halves + "]}}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eachProviderFillsItsWidgetsFromMeteoJson() throws Exception {
        writeMeteo();
        // Providers and layouts are paired by index. Each widget is built with its own layout and
        // must show the city and a first icon.
        Class<?>[] providers = {MyAppWidgetProvider21.class, MyAppWidgetProvider22.class, MyAppWidgetProvider23.class, MyAppWidgetProvider24.class,
                MyAppWidgetProvider32.class, MyAppWidgetProvider33.class, MyAppWidgetProvider34.class, MyAppWidgetProvider41.class,
                MyAppWidgetProvider42.class, MyAppWidgetProvider43.class, MyAppWidgetProvider44.class, WeatherForecastAppWidget.class};
        int[] layouts = {R.layout.appwidget21, R.layout.appwidget22, R.layout.appwidget23, R.layout.appwidget24, R.layout.appwidget32,
                R.layout.appwidget33, R.layout.appwidget34, R.layout.appwidget41, R.layout.appwidget42, R.layout.appwidget43,
                R.layout.appwidget44, R.layout.widget_weather_forecast_large};
        for (int i = 0; i < providers.length; i++) {
            View widget = widgets.getViewFor(widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]));
            // The provider's simple name is the assertion message, so a failure names the provider
            // that broke.
            assertEquals(providers[i].getSimpleName(), "Namur", text(widget, R.id.tvcity));
            assertNotNull(((ImageView) widget.findViewById(R.id.iv1)).getDrawable());
        }
        View small = widgets.getViewFor(widgets.createWidget(MyAppWidgetProvider21.class, R.layout.appwidget21));
        // The appwidget21 view shows today's "lundi 14" as its first three letters and its day
        // number, and today's temp 6 with a degree sign.
        assertEquals("lun", text(small, R.id.tv11));
        assertEquals("14", text(small, R.id.tv13));
        assertEquals("6°", text(small, R.id.tv12));
        View big = widgets.getViewFor(widgets.createWidget(MyAppWidgetProvider44.class, R.layout.appwidget44));
        // The appwidget44 view keeps day names to their first word. tv32 holds entry 0's min/max
        // (3/8°) and tv43 holds entry 1's rain chance (10 × 1 = 10%).
        assertEquals("lundi", text(big, R.id.tv11));
        assertEquals("lundi", text(big, R.id.tv31));
        assertEquals("3/8°", text(big, R.id.tv32));
        assertEquals("10%", text(big, R.id.tv43));
        View material = widgets.getViewFor(widgets.createWidget(WeatherForecastAppWidget.class, R.layout.widget_weather_forecast_large));
        // The Material widget keeps today's day text whole and shows today's 2/9° and 40%. tv51
        // shows the last half-day's full name.
        assertEquals("lundi 14", text(material, R.id.tv11));
        assertEquals("2/9°", text(material, R.id.tv12));
        assertEquals("40%", text(material, R.id.tv13));
        assertEquals("mardi après-midi", text(material, R.id.tv51));
    }

    @Test
    public void withNoFileTheWidgetIsLeftAsItIs() {
        // No meteo.json is written in this test, so the city must keep the layout's empty text.
        View widget = widgets.getViewFor(widgets.createWidget(MyAppWidgetProvider42.class, R.layout.appwidget42));
        assertEquals("", text(widget, R.id.tvcity));
    }

    @Test
    public void theResizableWidgetPicksItsLayoutFromItsSizeOrTheSetting() throws Exception {
        writeMeteo();
        // The resizable provider starts on appwidget42 but picks its layout from the reported
        // minimum size, or from the Flutter rows and columns once they are set.
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget42);
        Bundle options = new Bundle();
        // 180 by 40 dp must give the smallest layout: the short day name and no tv21 view at all.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 40);
        manager.updateAppWidgetOptions(id, options);
        // The options are stored in the manager and the provider's callback is then called by
        // hand.
        new MyAppWidgetProvider().onAppWidgetOptionsChanged(app, manager, id, options);
        View widget = widgets.getViewFor(id);
        assertEquals("lun", text(widget, R.id.tv11));
        assertNull(widget.findViewById(R.id.tv21));

        // 320 by 320 dp must give the largest layout, with full day names, entry 0's 3/8° and
        // "mardi" in tv51.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 320);
        manager.updateAppWidgetOptions(id, options);
        new MyAppWidgetProvider().onAppWidgetOptionsChanged(app, manager, id, options);
        widget = widgets.getViewFor(id);
        assertEquals("lundi", text(widget, R.id.tv11));
        assertEquals("3/8°", text(widget, R.id.tv32));
        assertEquals("mardi", text(widget, R.id.tv51));

        // Rows and columns are stored as strings and take effect on onUpdate. 1 by 1 gives the
        // short layout, 3 rows by 5 columns gives one with tv31, and 2 by 2 gives one with tv21
        // but no tv31.
        flutter.edit().putString("flutter.rows", "1").putString("flutter.columns", "1").commit();
        new MyAppWidgetProvider().onUpdate(app, manager, new int[]{id});
        assertEquals("lun", text(widgets.getViewFor(id), R.id.tv11));
        flutter.edit().putString("flutter.rows", "3").putString("flutter.columns", "5").commit();
        new MyAppWidgetProvider().onUpdate(app, manager, new int[]{id});
        assertEquals("lundi", text(widgets.getViewFor(id), R.id.tv31));

        flutter.edit().putString("flutter.rows", "2").putString("flutter.columns", "2").commit();
        new MyAppWidgetProvider().onUpdate(app, manager, new int[]{id});
        widget = widgets.getViewFor(id);
        assertEquals("lun", text(widget, R.id.tv21));
        assertNull(widget.findViewById(R.id.tv31));
    }

    @Test
    public void theBackgroundFollowsTheSettingAndTheMaterialWidgetTheAccent() throws Exception {
        writeMeteo();
        // The colour is stored as a long, the type Flutter's int values take in this file.
        flutter.edit().putLong("flutter.widgetbgcolor", 0xFF336699L).commit();
        View widget = widgets.getViewFor(widgets.createWidget(MyAppWidgetProvider42.class, R.layout.appwidget42));
        assertEquals(0xFF336699, ((ColorDrawable) widget.getBackground()).getColor());
        View material = widgets.getViewFor(widgets.createWidget(WeatherForecastAppWidget.class, R.layout.widget_weather_forecast_large));
        // By default the Material widget uses the system accent colour and ignores the stored one.
        // Setting flutter.materialcolors to false makes it use the stored colour.
        assertEquals(app.getColor(android.R.color.system_accent1_500), ((ColorDrawable) material.getBackground()).getColor());
        flutter.edit().putBoolean("flutter.materialcolors", false).commit();
        material = widgets.getViewFor(widgets.createWidget(WeatherForecastAppWidget.class, R.layout.widget_weather_forecast_large));
        assertEquals(0xFF336699, ((ColorDrawable) material.getBackground()).getColor());
    }

    @Test
    public void aDownloadRedrawsTheWidgetsAndATapOpensTheApp() throws Exception {
        // The widget exists before meteo.json does, so its city only turns to Namur once the
        // download broadcast makes the provider redraw it. The condition is polled for up to ten
        // seconds.
        final int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget42);
        writeMeteo();
        new MyReceiver().onReceive(app, new android.content.Intent(MyReceiver.MY_INTENT_DOWNLOAD));
        Service.waitFor(() -> "Namur".equals(text(widgets.getViewFor(id), R.id.tvcity)));

        // Clicking the widget view fires its pending intent, which must start MainActivity, after
        // one pass of the main looper.
        widgets.getViewFor(id).performClick();
        Service.waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
