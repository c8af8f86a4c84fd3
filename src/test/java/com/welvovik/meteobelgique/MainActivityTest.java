/*
 * Robolectric tests of the main screen: the menu list, the page in content_frame, and how a pick,
 * back and recreation change that page. content and pick are also used by the other page tests.
 */
package com.welvovik.meteobelgique;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithService {

    static Fragment content(MainActivity activity) {
        // Pending fragment transactions run first; otherwise findFragmentById could still return
        // the previous page.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void pick(MainActivity activity, int entry) {
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // The entry index is passed as both position and id. getChildAt only returns rows that are
        // laid out, so the entry must be visible.
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
    }

    @Test
    public void startsWithMenuAndPositionPageAndAPickSwitchesThePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // Six entries, with the place first; the tests use index 3 for stations and index 5 for
        // alerts.
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("1000 Bruxelles/Brussels", menu.getAdapter().getItem(0));
        Fragment position = content(activity);
        assertTrue(position instanceof PositionFragment);
        // The pf field must hold the same PositionFragment instance that is shown at start.
        assertSame(position, activity.pf);

        pick(activity, 5);
        assertTrue(content(activity) instanceof AlerteFragment);
        assertEquals("Alertes", activity.getSupportActionBar().getTitle());

        // Back must bring back that same instance, not a new one, so a pick is expected to keep
        // the old page.
        activity.onBackPressed();
        assertSame(position, content(activity));
    }

    @Test
    public void theMenuRestoresItsPageWhenTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), 3);
        // recreate runs a full teardown and restore, and the page, index 3 and the title must all
        // come back.
        controller.recreate();
        assertTrue(content(controller.get()) instanceof StationFragment);
        assertEquals(3, controller.get().index);
        assertEquals("Stations", controller.get().getSupportActionBar().getTitle());
    }
}
