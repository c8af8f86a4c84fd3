package com.welvovik.meteobelgique;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void service() throws Exception {
        Service.start();
    }

    @Test
    public void startsWithMenuAndPositionPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(6, menu.getAdapter().getCount());
        assertTrue(content(activity) instanceof PositionFragment);
        Service.waitFor(() -> ((TextView) activity.findViewById(R.id.fc1).findViewById(R.id.tvTemp)).getText().length() > 0);
        System.out.println(activity.getSupportActionBar().getTitle());
    }

    private static Fragment content(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
