/*
 * Forwards each change in a text field to an ArrayAdapter's filter and reacts to three typed
 * phrases by writing a preference flag and closing the activity. Only onTextChanged does work; the
 * other two callbacks are empty.
 */
package com.welvovik.meteobelgique.utils;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

public class FilterTextWatcher implements TextWatcher {
    Activity activity;
    private ArrayAdapter<String> adapter;

    // pass to the constructor a reference to the listview's adapter
    public FilterTextWatcher(ArrayAdapter<String> adapter, Activity activity) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Entering text filters the listview
        adapter.getFilter().filter(s);
        // The whole text is lowercased and must equal the phrase exactly, so case does not matter;
        // on a match "Pro" is set true with a synchronous commit and the activity passed in is
        // finished.
        if (s.toString().toLowerCase().contentEquals("higitusfigitus")) {

            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("Pro", true).commit();
            activity.finish();
        }
        // These two phrases turn the "debug" flag on and off; SuperLog.log stores entries only
        // while that flag is true.
        if (s.toString().toLowerCase().contentEquals("debugdebug")) {

            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("debug", true).commit();
            activity.finish();
        }
        if (s.toString().toLowerCase().contentEquals("debugfini")) {

            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("debug", false).commit();
            activity.finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
