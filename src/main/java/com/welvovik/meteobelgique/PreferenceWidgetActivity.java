/*
 * Shows the widget settings screen and keeps each preference's summary and side effects in step
 * with its value. setSummaryAll walks the preference tree once in onCreate and again on every
 * onResume, and hands each preference to updatePref. updatePref sets the current summary and
 * attaches a change listener: list choices redraw every home-screen widget, text entries update
 * their summary, the "notif" box starts or stops a repeating alarm, and the "nl" box switches
 * language and reopens the screen. onPostCreate adds a toolbar above the list, since
 * PreferenceActivity draws none of its own.
 */
package com.welvovik.meteobelgique;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.welvovik.meteobelgique.utils.Constants;
import com.welvovik.meteobelgique.utils.Utils;

import java.util.Calendar;

/**
 * A {@link PreferenceActivity} that presents the settings for the widget
 */

public class PreferenceWidgetActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferenceswidget);
        setSummaryAll(getPreferenceScreen());

    }
    /**
     * Descends one level only: a category's children go to updatePref one by one, and any other
     * top-level entry, including a nested screen, goes to updatePref as it is. Calling it again is
     * harmless, because each listener replaces the one set before.
     */
    private void setSummaryAll(PreferenceScreen pScreen) {
        // process preferences in the category
        Log.i("***", "SCREEN " + pScreen.getKey());
        for (int i = 0; i < pScreen.getPreferenceCount(); i++) {
            Preference pref = pScreen.getPreference(i);
            if (pref instanceof PreferenceCategory) {
                PreferenceCategory cat = (PreferenceCategory) pref;
                Log.i("***", "CAT " + pref.getKey());
                for (int j = 0; j < cat.getPreferenceCount(); j++) {
                    updatePref(cat.getPreference(j));
                }

            }
            else {
                updatePref(pref);
            }
        }

    }
    /**
     * Reads the type first and the key second, so a "pos" entry is handled by the last branch only
     * when it is not a list, text or check box preference.
     */
    public void updatePref(Preference pref) {

        // update text and list view

        if (pref instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) pref;
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                // Returning true lets the framework save the new value; the broadcast goes to
                // every widget id that MyAppWidgetProvider owns.
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    listPref.setSummary(newValue.toString());
                    Intent intent = new Intent(
                            PreferenceWidgetActivity.this, MyAppWidgetProvider.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    int[] ids = AppWidgetManager.getInstance(PreferenceWidgetActivity.this)
                            .getAppWidgetIds(new ComponentName(
                                    PreferenceWidgetActivity.this, MyAppWidgetProvider.class));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent);

                    return true;
                }
            });
            // A list with no chosen value yet shows the prefRowSummary text.
            pref.setSummary(listPref.getValue() == null ? getString(R.string.prefRowSummary) : listPref.getValue());

        }
        else if (pref instanceof EditTextPreference) {
            final EditTextPreference etPref = (EditTextPreference) pref;
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    pref.setSummary(newValue.toString());
                    return true;
                }
            });
            pref.setSummary(etPref.getText());

        }
        else if (pref instanceof CheckBoxPreference) {

            // The same action, receiver, request code 0 and FLAG_UPDATE_CURRENT build an equal
            // PendingIntent on each change, so cancel matches the alarm set by an earlier check.
            if (pref.getKey().contentEquals("notif")) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Intent alarmIntent = new Intent(PreferenceWidgetActivity.this, MyReceiver.class).setAction(MyReceiver.MY_INTENT_DOWNLOAD);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(PreferenceWidgetActivity.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // Checked schedules a broadcast to MyReceiver now and then every two hours,
                        // waking the device; unchecked cancels it and removes the notification.
                        if ((Boolean) newValue) {
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 2, pendingIntent);
                        } else {
                            alarmManager.cancel(pendingIntent);
                            NotificationManagerCompat.from(PreferenceWidgetActivity.this).cancel(Constants.NOTIF_PERMANENT);
                        }
                        return true;
                    }
                });
            }
            // After the new language is stored, this screen starts a fresh copy of itself and
            // finishes, with no transition animation, so every label is reloaded in that language.
            if (pref.getKey().contentEquals("nl")) {
                CheckBoxPreference cbPref = (CheckBoxPreference) pref;
                cbPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((Boolean) newValue) {
                            Utils.setLang(PreferenceWidgetActivity.this, "nl");
                        }
                        else {
                            Utils.setLang(PreferenceWidgetActivity.this, "fr");
                        }
                        Intent myIntent = new Intent(PreferenceWidgetActivity.this, PreferenceWidgetActivity.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        setResult(RESULT_OK);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }
                });
            }
        }
        else if (pref.getKey().contentEquals("pos")) {
            // Shows the saved postcode and town, or the Brussels default when nothing is stored.
            pref.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("pos", "1000 Bruxelles/Brussels"));
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {

            // REORDER_TO_FRONT brings a running MainActivity forward rather than stacking a new
            // one on top, and finish removes this screen from the back stack.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();

        setSummaryAll(getPreferenceScreen());
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Goes up three parents from the framework's list view to reach its LinearLayout; the cast
        // fails if the framework lays that view out another way.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        bar.setTitleTextColor(Color.WHITE);
        bar.setTitle(R.string.prefWidgetTitle);
        // At index 0 the toolbar sits above the list, and its navigation arrow only closes this
        // screen.
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
