/*
 * Keeps a rolling log of timestamped entries as a JSON list in default preferences under "logs",
 * written only while the "debug" preference is true. log reads the list, appends, trims and saves
 * it; getLogs returns the parsed list as stored.
 */
package com.welvovik.meteobelgique.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SuperLog {
    /**
     * Returns true whether or not an entry was written.
     */
    public static boolean log(long timestamp, String content, Context c) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        Type logListType = new TypeToken<ArrayList<Log>>() {
        }.getType();
        if (mPrefs.getBoolean("debug", false)) {
            ArrayList<Log> logs = new Gson().fromJson(mPrefs.getString("logs", ""), logListType);
            // An absent or empty "logs" string parses to null with Gson, so a new list is started.
            if(logs==null){
                logs = new ArrayList<Log>();
            }

            // Example: 100 stored entries plus this one make 101, which is over 100, so
            // subList(11, 101) keeps the newest 90; at exactly 100 all are kept. apply saves in
            // the background.
            logs.add(new Log(timestamp, content));
            // Past 100 entries, only the latest 90 are kept
            mPrefs.edit().putString("logs", new Gson().toJson(logs.size() > 100 ? logs.subList(logs.size() - 90, logs.size()) : logs, logListType)).apply();
        }
        return true;
    }

    public static ArrayList<Log> getLogs(Context c) {
        Type logListType = new TypeToken<ArrayList<Log>>() {
        }.getType();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Gives null when no logs have been saved, since the empty default parses to null.
        ArrayList<Log> logs = new Gson().fromJson(mPrefs.getString("logs", ""), logListType);

        return logs;
    }
}
