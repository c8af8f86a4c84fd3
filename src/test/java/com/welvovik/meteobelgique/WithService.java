package com.welvovik.meteobelgique;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Tests that run against the weather service stand-in, on its own data unless a test says other. */
public abstract class WithService {
    @Before
    public void startService() throws Exception {
        // Runs before each test; restoreData after each, so a folder set by Service.dataWith never
        // reaches the next test.
        Service.start();
    }

    @After
    public void restoreData() {
        Service.restoreData();
    }

    /** Grants the location permission and makes (lat, lng) the device's last known location. */
    protected static void locateDeviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, since the location is only read with this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so the fix counts as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    protected static String text(View parent, int id) {
        // A view that is not there throws, which Service.waitFor treats as not yet.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
