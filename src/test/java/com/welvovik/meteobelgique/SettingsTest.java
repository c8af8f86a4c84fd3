/*
 * Drives the settings screen, the place picker and the debug codes through Robolectric activities.
 * It checks the effects each action leaves outside its screen: alarms and notifications in the
 * shadow AlarmManager and NotificationManager, values in the default SharedPreferences, and
 * activities finished or started. Views that fill from the network are awaited through
 * Service.waitFor, which pumps the main looper. The base class starts the weather service before
 * each test and restores its data folder after it.
 */
package com.welvovik.meteobelgique;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.welvovik.meteobelgique.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithService {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onCreateOptionsMenu on a RoboMenu so the menu's items and their intents can be read.
     * It then opens settings with the first item's own intent, so every caller also proves that
     * this item leads to PreferenceWidgetActivity.
     */
    private PreferenceWidgetActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        Intent open = menu.getItem(0).getIntent();
        assertEquals(PreferenceWidgetActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PreferenceWidgetActivity.class, open).setup().get();
    }

    @Test
    public void theSettingsScreenHasItsToolbarPlaceAndAlarm() {
        PreferenceWidgetActivity activity = settings();
        // The toolbar is found by climbing three parents up from the preference list and taking
        // that group's first child, so a change in the screen's view nesting breaks this cast.
        Toolbar bar = (Toolbar) ((android.view.ViewGroup) activity.findViewById(android.R.id.list).getParent().getParent().getParent()).getChildAt(0);
        assertEquals("Paramètres", bar.getTitle());

        Preference pos = activity.findPreference("pos");
        // On the fresh preferences of a new test application, this checks the place shown before
        // any pick.
        assertEquals("1000 Bruxelles/Brussels", pos.getSummary());
        assertEquals(DialogActivity.class.getName(), pos.getIntent().getComponent().getClassName());

        CheckBoxPreference notif = (CheckBoxPreference) activity.findPreference("notif");
        // The listener is called directly rather than clicking the box, so only its effects are
        // checked: ticking schedules an alarm that repeats every two hours and fires MyReceiver's
        // download action.
        notif.getOnPreferenceChangeListener().onPreferenceChange(notif, true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(MyReceiver.MY_INTENT_DOWNLOAD, shadowOf(alarm.operation).getSavedIntent().getAction());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under NOTIF_PERMANENT first, so the checks below show that
        // unticking both cancels the alarm and removes it.
        notifications.notify(Constants.NOTIF_PERMANENT, new Notification());
        notif.getOnPreferenceChangeListener().onPreferenceChange(notif, false);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());

        // The toolbar's first child is taken as its navigation button, and clicking it must finish
        // the screen.
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tickingNlSwitchesTheAppToDutch() throws Exception {
        PreferenceWidgetActivity activity = settings();
        CheckBoxPreference nl = (CheckBoxPreference) activity.findPreference("nl");
        // Calling the listener directly does not store the checkbox value, so it is committed by
        // hand before the restart is checked.
        nl.getOnPreferenceChangeListener().onPreferenceChange(nl, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nl", true).commit();
        assertTrue(activity.isFinishing());
        // The switch is seen as this screen finishing and starting a new PreferenceWidgetActivity.
        assertEquals(PreferenceWidgetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A newly built activity must read its strings in Dutch once the preference is stored.
        assertEquals("Instellingen", Robolectric.buildActivity(PreferenceWidgetActivity.class).setup().get().getString(R.string.prefWidgetTitle));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Satelliet", main.titles[2]);
        // Entry 5 must be the alerts page, since its content is cast to AlerteFragment. Its rows
        // arrive from the network, so the test waits for three of them.
        MainActivityTest.pick(main, 5);
        final ListView alerts = ((AlerteFragment) MainActivityTest.content(main)).getListView();
        Service.waitFor(() -> alerts.getChildCount() == 3);
        assertEquals("Zware wind", ((android.widget.TextView) alerts.getChildAt(0).findViewById(R.id.tvTemp)).getText().toString());
    }

    /**
     * Builds the place picker on its own, without going through settings.
     */
    private DialogActivity picker() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        return activity;
    }

    /**
     * The picker's content is a dialog fragment found by this tag, and its view holds the list and
     * the search box.
     */
    private static DialogFragment dialog(DialogActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    @Test
    public void thePickerFiltersAndStoresThePlaceForTheMenuAndTheDownload() throws Exception {
        DialogActivity activity = picker();
        ListView list = (ListView) dialog(activity).getView().findViewById(android.R.id.list);
        assertEquals("1000 - Bruxelles", list.getAdapter().getItem(0));
        ((EditText) dialog(activity).getView().findViewById(R.id.search_box)).setText("Liè");
        Service.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("4000 - Liège", list.getAdapter().getItem(0));
        // After the click, waitFor with a condition that is always true idles the main looper once
        // for 50 ms, so posted work runs before the stored place is read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Service.waitFor(() -> true);
        assertEquals("4000 - Liège", PreferenceManager.getDefaultSharedPreferences(app).getString("pos", ""));
        assertTrue(activity.isFinishing());

        // A new MainActivity must show the stored place as its first menu entry and, once loaded,
        // as its action bar title.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("4000 - Liège", ((ListView) main.findViewById(android.R.id.list)).getAdapter().getItem(0));
        Service.waitFor(() -> "4000 - Liège".equals(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void typingDebugCodesTurnsTheDebugLogOnAndOff() throws Exception {
        DialogActivity activity = picker();
        ((EditText) dialog(activity).getView().findViewById(R.id.search_box)).setText("debugdebug");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("debug", false));
        assertTrue(activity.isFinishing());
        com.welvovik.meteobelgique.utils.SuperLog.log(1, "MAJ", app);
        assertEquals("MAJ", com.welvovik.meteobelgique.utils.SuperLog.getLogs(app).get(0).content);

        // A second picker is built because the first one has already finished.
        activity = picker();
        ((EditText) dialog(activity).getView().findViewById(R.id.search_box)).setText("debugfini");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("debug", true));
    }
}
