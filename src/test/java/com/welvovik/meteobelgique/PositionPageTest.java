/*
 * Robolectric tests of the start page, which holds the forecast of the chosen place. They cover
 * its slots, hourly list, chart and warning banner, the auto-location path, pull-to-refresh with a
 * failing service, the ongoing notification and the two-hour download alarm. Each test waits until
 * the action bar shows the expected place, which marks a finished download.
 */
package com.welvovik.meteobelgique;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PositionPageTest extends WithService {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only once the action bar title equals the place; waitFor polls until then.
     */
    private MainActivity showForecast(final String title) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Service.waitFor(() -> title.equals(activity.getSupportActionBar().getTitle()));
        return activity;
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection and calls the listener
     * directly, as a pull gesture would. getDeclaredField throws if the support library has no
     * field by that name.
     */
    private static void refresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void showsTheForecastOfTheChosenPlace() throws Exception {
        // The pos preference holds the place name that becomes the title.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pos", "4000 - Liège").commit();
        final MainActivity activity = showForecast("4000 - Liège");
        View today = activity.findViewById(R.id.fc1);
        assertEquals("7°C", text(today, R.id.tvTemp));
        assertTrue(text(today, R.id.tvDesc).contains("Pluie faible l'après-midi, vent modéré."));
        // The current slot's description also carries the observation time in parentheses.
        assertTrue(text(today, R.id.tvDesc).contains("(10:05)"));
        assertEquals("Maintenant", text(today, R.id.tvtype));
        assertEquals("Lundi matin", text(activity.findViewById(R.id.fc2), R.id.tvName));
        assertEquals("SSO", text(activity.findViewById(R.id.fc2).findViewById(R.id.fct1), R.id.tvdir));
        assertEquals("Mardi après-midi", text(activity.findViewById(R.id.fc5), R.id.tvName));
        // fc12 is the last slot checked, and fc6 shows a minimum and maximum temperature.
        assertEquals("dimanche 20 décembre", text(activity.findViewById(R.id.fc12), R.id.tvName));
        assertEquals("3/8°C", text(activity.findViewById(R.id.fc6), R.id.tvTemp));

        RecyclerView hours = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The adapter has ten hours, and the RecyclerView is measured before its first child is
        // read.
        assertEquals(10, hours.getAdapter().getItemCount());
        activity.findViewById(R.id.recyclerview).measure(0, 0);
        View firstHour = hours.getChildAt(0);
        assertEquals(View.GONE, firstHour.findViewById(R.id.tvwind).getVisibility());
        // The wind line starts GONE, and clicking an hour must make it visible.
        firstHour.performClick();
        Service.waitFor(() -> hours.getChildAt(0).findViewById(R.id.tvwind).getVisibility() == View.VISIBLE);

        LineChart chart = (LineChart) activity.findViewById(R.id.chart);
        // Nine chart points: x label 0 is the first time, and right-axis label 6 is the top
        // level's name.
        assertEquals(9, chart.getData().getDataSet().getValues().size());
        assertEquals("10:05", chart.getXAxis().getFormattedLabel(0));
        assertEquals("Extrême", chart.getAxisRight().getFormattedLabel(6));

        // The warning banner is visible with its message, and a click on it must switch to the
        // alerts page.
        View warn = activity.findViewById(R.id.warn);
        assertEquals(View.VISIBLE, warn.getVisibility());
        assertEquals("Avertissement orange pour vent fort", text(warn, R.id.mess));
        warn.performClick();
        assertTrue(MainActivityTest.content(activity) instanceof AlerteFragment);
    }

    @Test
    public void takesTheLastKnownLocationWhenAutoLocationIsOn() throws Exception {
        // With a device location set and auto-location on, the page must take that location and
        // store the longitude as the float preference lon.
        locateDeviceAt(51.2, 3.0);
        MainActivity activity = showForecast("8400 - Ostende");
        assertEquals(51.2, activity.mLastLocation.getLatitude(), 1e-6);
        assertEquals(3.0f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("lon", 0), 1e-6);
    }

    @Test
    public void pullingDownDownloadsAgainAndAFailingServiceKeepsTheLastForecast() throws Exception {
        // Changing pos and then refreshing moves the title to the new place; under a failing
        // service with another pos, the spinner must stop while the title and temperature stay
        // from the last good download.
        final MainActivity activity = showForecast("1000 - Bruxelles");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pos", "8400 - Ostende").commit();
        refresh(activity);
        Service.waitFor(() -> "8400 - Ostende".equals(activity.getSupportActionBar().getTitle()));

        Service.dataWith(null, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pos", "4000 - Liège").commit();
        refresh(activity);
        Service.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
        // The sleep and the always-true waitFor leave time for a late result, so the assertions
        // show the title was kept, not merely not yet changed.
        Thread.sleep(500);
        Service.waitFor(() -> true);
        assertEquals("8400 - Ostende", activity.getSupportActionBar().getTitle());
        assertEquals("10°C", text(activity.findViewById(R.id.fc1), R.id.tvTemp));
    }

    @Test
    public void theOngoingNotificationFollowsNotif() throws Exception {
        // While notif is off, there is no notification with id 0; once it is on, a new activity
        // must post one whose title is the temperature and the place.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        showForecast("1000 - Bruxelles");
        assertNull(shadowOf(nm).getNotification(0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif", true).commit();
        showForecast("1000 - Bruxelles");
        Service.waitFor(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("9°C - 1000 Bruxelles/Brussels", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text lists four half-day minimum and maximum temperatures, and the flag makes the
        // notification ongoing.
        assertEquals("Lun: 6/11°C - Lun: 7/12°C - Mar: 8/13°C - Mar: 9/14°C - ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void theTwoHourlyAlarmAsksMyReceiverForADownload() throws Exception {
        // The alarm repeats every 7 200 000 ms, which is two hours, and its PendingIntent carries
        // MY_INTENT_DOWNLOAD.
        showForecast("1000 - Bruxelles");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(7200000L, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReceiver.MY_INTENT_DOWNLOAD, intent.getAction());

        // The cache is cleared and the receiver is called directly with that intent; the download
        // must then write a cache that contains the place name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cache", "").commit();
        new MyReceiver().onReceive(app, intent);
        Service.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("cache", "").contains("Bruxelles"));
    }
}
