/*
 * Robolectric tests for pages that the menu does not list. Each page is placed into a freshly
 * set-up MainActivity through switchContent, and the test then waits on its list or views until
 * the served data has been bound before checking the rows. Preference edits are committed before a
 * page is hosted, so the new page sees them.
 */
package com.welvovik.meteobelgique;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The pages that the menu does not list, hosted by MainActivity.switchContent. */
@RunWith(RobolectricTestRunner.class)
public class HostedPagesTest extends WithService {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new activity for each call. content runs pending transactions so the page's view
     * exists before the caller uses it, and the page comes back with its own type.
     */
    private static <F extends Fragment> F host(F page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchContent(page);
        MainActivityTest.content(activity);
        return page;
    }

    @Test
    public void regionShowsTheZonesOfTheChosenRegionOrAllOfThem() throws Exception {
        final ListView list = host(new RegionFragment()).getListView();
        // waitFor polls until the adapter has filled the rows; with no region preference set, one
        // zone row is expected.
        Service.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bruxelles", text(row, R.id.tvName));
        assertEquals("9°C", text(row, R.id.tvTemp));
        assertEquals("10-20km/h", text(row, R.id.tv1));
        assertEquals("SSO", text(row, R.id.tv2));
        assertNotNull(((ImageView) row.findViewById(R.id.iv1)).getDrawable());

        // commit writes the value synchronously before the next page is hosted; a region value
        // naming two places gives two rows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("region", "Liège, Ostende").commit();
        final ListView two = host(new RegionFragment()).getListView();
        Service.waitFor(() -> two.getChildCount() == 2);
        assertEquals("Ostende", text(two.getChildAt(1), R.id.tvName));

        // A region value that matches no listed combination is expected to show every zone, which
        // is three in the test data.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("region", "Gand").commit();
        final ListView all = host(new RegionFragment()).getListView();
        Service.waitFor(() -> all.getChildCount() == 3);
    }

    @Test
    public void proShowsEachDayWithItsTableCachedFirst() throws Exception {
        final ProFragment pro = host(new ProFragment());
        // The fifth slot is the last one the data fills, so waiting on its name means every day
        // has been bound.
        Service.waitFor(() -> text(pro.getView().findViewById(R.id.fc5), R.id.tvName).equals("vendredi 18 décembre"));
        View day = pro.getView().findViewById(R.id.fc1);
        assertEquals("lundi 14 décembre", text(day, R.id.tvName));
        assertNotNull(((ImageView) day.findViewById(R.id.iv1)).getDrawable());
        TableLayout table = (TableLayout) day.findViewById(R.id.tlTable);
        // The first day's table has ten rows: category headers, indented measure names and value
        // rows.
        assertEquals(10, table.getChildCount());
        assertEquals("Températures", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("  Minimum", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        TableRow wide = (TableRow) table.getChildAt(2);
        // Row 2 holds a single cell, while row 7 holds two cells, the morning value and then the
        // afternoon value.
        assertEquals(1, wide.getChildCount());
        assertEquals("4 °C", ((TextView) wide.getChildAt(0)).getText().toString());
        TableRow amPm = (TableRow) table.getChildAt(7);
        assertEquals("15 km/h", ((TextView) amPm.getChildAt(0)).getText().toString());
        assertEquals("25 km/h", ((TextView) amPm.getChildAt(1)).getText().toString());
        // The sixth slot stays blank because the data has only five days.
        assertEquals("", text(pro.getView().findViewById(R.id.fc6), R.id.tvName));

        // With dataWith(null, null), the second page must still show the first day, which fits the
        // test's name: the cached table comes first.
        Service.dataWith(null, null);
        final ProFragment cached = host(new ProFragment());
        Service.waitFor(() -> text(cached.getView().findViewById(R.id.fc1), R.id.tvName).equals("lundi 14 décembre"));
    }

    @Test
    public void localForecastsListEachPlaceAndPullingDownDownloadsAgain() throws Exception {
        final ProxiWeatherFragment proxi = host(new ProxiWeatherFragment());
        // The test data has four entries. getView is called on the adapter directly, so row 2 does
        // not need to be on screen.
        Service.waitFor(() -> proxi.getListAdapter().getCount() == 4);
        View row = proxi.getListAdapter().getView(2, null, proxi.getListView());
        assertEquals("14/12/2026", text(row, R.id.tvName));
        assertEquals("18:00", text(row, R.id.tvTemp));
        // The description lists each measure as a label, a value and a unit, one per line, with a
        // trailing newline.
        assertEquals("Température: 7 °C\nPrécipitations: 0.2 mm\nVent: 18 km/h\n", text(row, R.id.tvDesc));
        assertNotNull(((ImageView) row.findViewById(R.id.iv)).getDrawable());

        // After new data with two entries and an onRefresh, the list must shrink to two rows and
        // the refresh indicator must be off.
        Service.dataWith("proximeteo.json", "{\"forecast\":[{\"head\":{\"date\":\"15/12/2026\",\"time\":\"06:00\",\"weather\":3},\"data\":[]},"
                + "{\"head\":{\"date\":\"15/12/2026\",\"time\":\"09:00\",\"weather\":3},\"data\":[]}]}");
        proxi.onRefresh();
        Service.waitFor(() -> proxi.getListAdapter().getCount() == 2 && text(proxi.getListView().getChildAt(0), R.id.tvTemp).equals("06:00"));
        assertEquals(false, proxi.getSwipeRefreshLayout().isRefreshing());

        // An empty JSON object has no forecast; the refresh must still stop the spinner, while the
        // two old rows stay.
        Service.dataWith("proximeteo.json", "{}");
        proxi.getSwipeRefreshLayout().setRefreshing(true);
        proxi.onRefresh();
        Service.waitFor(() -> !proxi.getSwipeRefreshLayout().isRefreshing());
        assertEquals(2, proxi.getListAdapter().getCount());
    }
}
