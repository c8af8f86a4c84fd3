/*
 * Robolectric tests of the menu pages, each opened by picking its entry in a new MainActivity:
 * radar, satellite, stations, video and alerts. NATIVE graphics mode draws real bitmaps, so
 * decoded pictures and drawables can be checked. Service.waitFor and Service.runFor advance the
 * asynchronous downloads and timers. dataWith changes what is served for a case, and
 * dataWith(null, null) is used where the service is expected to fail.
 */
package com.welvovik.meteobelgique;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.welvovik.meteobelgique.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends WithService {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds its own activity, so a test can open a page again under other data.
     */
    private MainActivity open(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.pick(activity, page);
        MainActivityTest.content(activity);
        return activity;
    }

    /**
     * Searches the whole window, so a view is found wherever it sits in the activity.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void radarLaysItsPicturesOverBelgiumWithTheLightningAndTheLegend() throws Exception {
        // The device location is set before the page opens, so the map is later expected to hold a
        // marker at that latitude.
        locateDeviceAt(50.5, 4.5);
        MainActivity activity = open(1);
        final RadarFragment radar = (RadarFragment) MainActivityTest.content(activity);
        // Two overlays are expected, the radar picture and the lightning picture, each with bounds
        // from the test data.
        Service.waitFor(() -> radar.map != null && radar.map.getGroundOverlays().size() == 2);
        GroundOverlay picture = radar.map.getGroundOverlays().get(0);
        assertEquals(49.24, picture.getBounds().southwest.latitude, 1e-9);
        assertNotNull(picture.getImage().getBitmap(activity));
        assertEquals(51.99493, radar.map.getGroundOverlays().get(1).getBounds().northeast.latitude, 1e-9);
        // Only the hour prefix of the frame date is checked, because the animation keeps moving
        // between frames.
        assertTrue(text(activity, R.id.title).startsWith("14/12 10:"));
        Service.waitFor(() -> ((ImageView) activity.findViewById(R.id.legend)).getDrawable() != null);
        assertEquals(50.5, radar.map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // With blitz off and a refresh, one overlay must remain; the sleep and the always-true
        // waitFor leave time for the reload before the count.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("blitz", false).commit();
        activity.findViewById(R.id.refresh).performClick();
        Thread.sleep(2500);
        Service.waitFor(() -> true);
        assertEquals(1, radar.map.getGroundOverlays().size());

        // Putting the alerts page on top must pause the animation: loop is read once the switch
        // settles and must not move for two seconds, and back must start it again.
        MainActivityTest.pick(activity, 5);
        Service.runFor(500);
        int frame = radar.loop;
        Service.runFor(2000);
        assertEquals(frame, radar.loop);
        activity.onBackPressed();
        Service.waitFor(() -> radar.loop != frame && text(activity, R.id.title).startsWith("14/12 10:"));
    }

    @Test
    public void aRadarFrameThatFailsToLoadLaysNothing() throws Exception {
        // One frame whose URL gives no image: the legend still loads, but no overlay may be laid.
        Service.dataWith("radar_be_map_v2.json", "{\"radar_be_anim\":{\"legend_png_fr\":\"http://www.meteobelgium.be/media/legend_fr.png\","
                + "\"pictures_transparent\":[{\"date\":\"14/12 10:00\",\"url\":\"http://www.meteobelgium.be/media/none.gif\"}],\"blitz_transparent\":[]}}");
        MainActivity activity = open(1);
        final RadarFragment radar = (RadarFragment) MainActivityTest.content(activity);
        Service.waitFor(() -> ((ImageView) activity.findViewById(R.id.legend)).getDrawable() != null);
        // runFor gives the failing load time to finish before the map is checked.
        Service.runFor(2000);
        assertTrue(radar.map.getGroundOverlays().isEmpty());
    }

    @Test
    public void satelliteAnimatesItsPicturesWithTheirDatesAndAPinchZooms() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainActivityTest.pick(activity, 2);
        final Radar2Fragment sat = (Radar2Fragment) MainActivityTest.content(activity);
        final TouchImageView iv = (TouchImageView) activity.findViewById(R.id.iv);
        Service.waitFor(() -> iv.getDrawable() != null && text(activity, R.id.title).equals("14/12 09:15"));

        // Counts live threads named Timer-, the default name of java.util.Timer threads; three
        // refreshes, each waiting for a new imageTask, must not raise that count.
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            final Object task = sat.imageTask;
            activity.findViewById(R.id.refresh).performClick();
            Service.waitFor(() -> sat.imageTask != task);
        }
        Thread.sleep(200);
        assertTrue(timerThreads() <= timers);

        // Pausing the activity must freeze the loop counter, and resuming it must restart the
        // counter.
        controller.pause();
        Service.runFor(500);
        final int frame = sat.loop;
        Service.runFor(1500);
        assertEquals(frame, sat.loop);
        controller.resume();
        Service.waitFor(() -> sat.loop != frame);

        // Builds a synthetic pinch. Both pointers stay at y 200 while x goes from 100 and 300 to
        // -300 and 700, so the span grows from 200 to 1000, a fivefold zoom, clamped at the
        // maximum.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        float[][] steps = {{100, 300}, {0, 400}, {-100, 500}, {-200, 600}, {-300, 700}};
        iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(steps[0]), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second pointer goes down with its index in the action bits, which is how MotionEvent
        // encodes a pointer-down.
        iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(steps[0]), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i < steps.length; i++) {
            iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 10, MotionEvent.ACTION_MOVE, 2, props, coords(steps[i]), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(iv.getScaleX() > 2);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /**
     * Both pointers share y 200 and get pressure and size 1; only x differs between them.
     */
    private static MotionEvent.PointerCoords[] coords(float[] xs) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = xs[0];
        c[1].x = xs[1];
        c[0].y = c[1].y = 200;
        c[0].pressure = c[1].pressure = c[0].size = c[1].size = 1;
        return c;
    }

    @Test
    public void stationsShowTheChosenStationAndItsWebcam() throws Exception {
        MainActivity activity = open(3);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // The spinner holds three stations.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Ostende", spinner.getAdapter().getItem(2).toString());
        // The default station's reading includes gusts, while station 1 shows temperature,
        // humidity, pressure and wind but no gusts line. Its index is then stored in
        // stationSpinner.
        Service.waitFor(() -> text(activity, R.id.tv).contains("Rafales: 45"));

        spinner.setSelection(1);
        Service.waitFor(() -> text(activity, R.id.tv).contains("Température: 8°C"));
        assertTrue(text(activity, R.id.tv).contains("Humidité: 85%"));
        assertTrue(text(activity, R.id.tv).contains("Pression: 1011hPa"));
        assertTrue(text(activity, R.id.tv).contains("Vent: 24km/h"));
        assertFalse(text(activity, R.id.tv).contains("Rafales"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("stationSpinner", 0));
        final ImageView webcam = (ImageView) activity.findViewById(R.id.iv);
        Service.waitFor(() -> webcam.getDrawable() != null);

        // After two clicks on the webcam a dialog is expected to show, and a click on its content
        // view must close it.
        webcam.performClick();
        webcam.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());

        // Under a failing service, a fresh page must still show station 1's reading from the
        // earlier run.
        Service.dataWith(null, null);
        MainActivity again = open(3);
        Service.waitFor(() -> text(again, R.id.tv).contains("Température: 8°C"));
    }

    @Test
    public void videoPlaysTheVideoThatTheServiceNames() throws Exception {
        MainActivity activity = open(4);
        // The title gets the video's date text, the URI is the served video URL, and the START
        // state shows that playback was started.
        Service.waitFor(() -> text(activity, R.id.title).equals("Prévisions du 14/12/2026"));
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals("http://www.meteobelgium.be/media/video_fr.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void alertsListEachWarningOrSayWhyThereIsNone() throws Exception {
        new AlerteFragment().setMenuVisibility(true);
        MainActivity activity = open(5);
        final ListView list = ((AlerteFragment) MainActivityTest.content(activity)).getListView();
        // Three warnings are expected. The first row shows the period, the type and the
        // description, and its icon loads on its own, so it is waited for separately.
        Service.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("14/12 12:00 - 15/12 06:00", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Vent fort", ((TextView) first.findViewById(R.id.tvTemp)).getText().toString());
        assertEquals("Rafales jusqu'à 90 km/h sur l'ensemble du pays.", ((TextView) first.findViewById(R.id.tvDesc)).getText().toString());
        Service.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv1)).getDrawable() != null);

        // An empty warn list must show the status view with the no-alert message, and a failing
        // service must show the no-connection message.
        Service.dataWith("warn.json", "{\"warn\":[]}");
        MainActivity none = open(5);
        Service.waitFor(() -> text(none, R.id.tvState).equals("Aucune alerte en cours"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.status).getVisibility());

        Service.dataWith(null, null);
        MainActivity failing = open(5);
        Service.waitFor(() -> text(failing, R.id.tvState).equals("Pas de connexion avec le service météo"));
    }
}
