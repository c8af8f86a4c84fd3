package com.welvovik.meteobelgique;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.welvovik.meteobelgique.utils.Constants;
import com.welvovik.meteobelgique.utils.Utils;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Flutter host activity that a tap on any forecast widget opens.
 * Here it holds the native menu and the page that the menu shows.
 */
public class MainActivity extends FlutterActivity {
    /** The position page, set by the menu; it is told when a download has ended. */
    public PositionFragment pf;
    /** The menu entry shown, kept across a recreation. */
    public int index;
    /** The page titles, in menu order; the position page puts its place in the first. */
    public String[] titles;
    public Location mLastLocation;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pf != null && pf.isAdded()) {
                pf.displayDatafromSd(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("nl", false)) {
            Utils.setLang(this, "nl");
        }
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
        }
        titles = getResources().getStringArray(R.array.titles);
        readLastLocation(prefs);
        addSync();
        setContentView(R.layout.main);
    }

    private void readLastLocation(SharedPreferences prefs) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (mLastLocation == null || location.getTime() > mLastLocation.getTime())) {
                mLastLocation = location;
            }
        }
        if (mLastLocation != null) {
            prefs.edit().putFloat("lat", (float) mLastLocation.getLatitude()).putFloat("lon", (float) mLastLocation.getLongitude()).apply();
        }
    }

    /** The sync account (one name, whatever the language), and its sync every two hours that looks for new alerts. */
    private void addSync() {
        Account account = new Account("Météo Belgique", Constants.ACCOUNT_TYPE);
        AccountManager.get(this).addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, Constants.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, Constants.AUTHORITY, Bundle.EMPTY, 2 * 60 * 60);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(updateReceiver, new IntentFilter(MyReceiver.MY_INTENT_UPDATE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.prefWidgetTitle).setIntent(new Intent(this, PreferenceWidgetActivity.class));
        return true;
    }

    public void switchContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSupportActionBar().setTitle(titles[index]);
    }

    public void switchContentwithBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        getSupportActionBar().setTitle(titles[index]);
    }

    /** This layout shows one page at a time, with no pager. */
    public ViewPager getViewPager() {
        return null;
    }
}
