package com.welvovik.meteobelgique;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

/** Tests that run against the weather service stand-in, on its own data unless a test says other. */
public abstract class WithService {
    @Before
    public void startService() throws Exception {
        Service.start();
    }

    @After
    public void restoreData() {
        Service.restoreData();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
