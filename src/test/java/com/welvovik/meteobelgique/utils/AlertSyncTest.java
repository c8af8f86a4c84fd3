/*
 * Checks the alert sync: MainActivity registering the sync account, and SyncService's adapter
 * turning warnings into notifications plus a download broadcast. Each test clears the static
 * adapter and runs one sync by hand through sync(), then reads the notification posted under
 * NOTIF_ALERT. Warnings come from the service's default data unless Service.dataWith writes a
 * test's own warn.json, built from the WARN template.
 */
package com.welvovik.meteobelgique.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.welvovik.meteobelgique.AlerteFragment;
import com.welvovik.meteobelgique.MainActivity;
import com.welvovik.meteobelgique.MyReceiver;
import com.welvovik.meteobelgique.NotifActivity;
import com.welvovik.meteobelgique.Service;
import com.welvovik.meteobelgique.WithService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertSyncTest extends WithService {
    /**
     * In order, the placeholders are label, key_map, prealert (an unquoted boolean), image name
     * and comment. The dates are fixed, so the date text can be asserted.
     */
    private static final String WARN = "{\"label\":\"%s\",\"key_map\":\"%s\",\"prealert\":%s,\"url\":\"http://www.meteobelgium.be/media/warn_%s.png\","
            + "\"startdate\":\"14/12 12:00\",\"enddate\":\"15/12 06:00\",\"comment\":\"%s\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void newAdapter() {
        // The adapter lives as long as the process; each test has an application of its own.
        SyncService.syncAdapter = null;
    }

    /**
     * Runs the sync as the sync manager does, on the adapter that the service created, with the
     * main looper left alone: the warnings and their image are handled off the main thread.
     */
    private Notification sync() throws Exception {
        // Binding with the sync adapter action must return a binder, after which the adapter is
        // read from the static field the service filled.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        // The sync is given a null provider client and an empty bundle.
        SyncService.syncAdapter.onPerformSync(new Account("x", Constants.ACCOUNT_TYPE), Bundle.EMPTY, Constants.AUTHORITY, null, new SyncResult());
        // The fixed sleep gives the off-main-thread work time to post its notification.
        Thread.sleep(2000);
        return shadowOf(notifications).getNotification(Constants.NOTIF_ALERT);
    }

    @Test
    public void mainActivityAddsTheAccountAndItsTwoHourlySync() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType(Constants.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(accounts[0], Constants.AUTHORITY);
        // 7200 seconds is the two-hour period.
        assertEquals(7200, syncs.get(0).period);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], Constants.AUTHORITY));
    }

    @Test
    public void severalNewWarningsMakeOneInboxNotificationThatOpensTheAlerts() throws Exception {
        Notification n = sync();
        // Besides notifying, a sync must broadcast MyReceiver's download action so the widgets
        // refresh.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MyReceiver.MY_INTENT_DOWNLOAD.equals(i.getAction())));
        assertEquals("2 alertes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.number);
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertNotNull(n.getLargeIcon());
        // The notified warnings' keys are stored in order, each followed by ';'.
        assertEquals("wind_2;rain_1;", PreferenceManager.getDefaultSharedPreferences(app).getString("latest", ""));

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifActivity.class.getName(), open.getComponent().getClassName());
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class, open).setup().get();
        final ListView list = ((AlerteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        Service.waitFor(() -> list.getChildCount() == 3);

        // A second sync over the same warnings must post nothing, even after the notifications are
        // cleared.
        notifications.cancelAll();
        assertNull(sync());
    }

    @Test
    public void oneNewWarningMakesABigTextNotification() throws Exception {
        // "rain_pre" is a prealert, so only one warning is notified: its label becomes the title
        // and its comment the big text.
        Service.dataWith("warn.json", "{\"warn\":[" + String.format(WARN, "Vent", "wind_2", "false", "wind", "Rafales.") + ","
                + String.format(WARN, "Pluie", "rain_pre", "true", "rain", "") + "]}");
        Notification n = sync();
        assertEquals("Vent", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Rafales.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // rain_1 is new against the key stored by the first sync. Its comment is empty, so the big
        // text becomes the start and end dates joined by " - ".
        Service.dataWith("warn.json", "{\"warn\":[" + String.format(WARN, "Pluie", "rain_1", "false", "rain", "") + "]}");
        notifications.cancelAll();
        n = sync();
        assertEquals("14/12 12:00 - 15/12 06:00", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void withAlerteOffNothingIsNotified() throws Exception {
        // With "alerte" false, the sync posts no alert notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alerte", false).commit();
        assertNull(sync());
    }
}
