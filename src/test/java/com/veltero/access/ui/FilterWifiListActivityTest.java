/*
 * Robolectric tests of the business-type filter that the home screen starts for a result. The
 * first test seeds four hotspots near a logged-in position and reads each filter row as "title:
 * subtitle". It then checks one type, applies it and hands the result intent back to the home
 * screen, whose count text shows the narrowed list. Reopening the filter shows the choice kept,
 * and Reset clears it. The second test checks the empty state and the hidden buttons when there
 * are no hotspots.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FilterWifiListActivityTest {

    @Test
    public void filterOffersTheBusinessTypesWithCountsAndTheListKeepsTheChosenOnes() throws Exception {
        // Logs in at this position and returns the user id that the seeded hotspots are created
        // under.
        String me = Hotspots.logInAt(52.52, 13.40);
        Hotspots.hotspot("Cafe Uno", "uno", 52.521, 13.40, me, 15);
        // The row counts below add to five for four hotspots: the hotspot given two trailing
        // values is counted under two types, and the one given none falls under Others.
        Hotspots.hotspot("Cafe Due", "due1", 52.522, 13.40, me, 15, 7);
        Hotspots.hotspot("Bakery", "bakery", 52.523, 13.40, me, 7);
        Hotspots.hotspot("Library", "library", 52.524, 13.40, me);
        HomeActivity home = Hotspots.startHome();

        home.findViewById(R.id.wifi_access_point_map_list_fragment_icon_filter).performClick();
        // The recorded request intent is used both to build the filter screen and, later, to
        // deliver its result back to the home screen.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        FilterWifiListActivity filter = Robolectric.buildActivity(FilterWifiListActivity.class, request.intent).setup().get();
        ListView rows = (ListView) filter.findViewById(R.id.loaded_state_view);
        assertEquals("Bakery: 2 hotspots", row(rows, 0));
        assertEquals("Cafe: 2 hotspots", row(rows, 1));
        // A count of one is worded as "1 hotspot", in the singular.
        assertEquals("Others: 1 hotspot", row(rows, 2));

        // Clicking the row view at position 1 checks Cafe.
        rows.getAdapter().getView(1, null, rows).performClick();
        Device.tap(filter.getWindow().getDecorView(), "Apply");
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent filters = shadowOf(filter).getResultIntent();
        // The result carries the checked type names as a serializable set under "filters".
        assertEquals(new HashSet<>(Collections.singleton("Cafe")), filters.getSerializableExtra("filters"));

        // The result is passed to the home screen by hand, and Device.idle lets the list reapply
        // the filter before the count is read.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, filters);
        Device.idle();
        // Only Cafe Uno and Cafe Due match Cafe, so 2 of the 4 seeded hotspots remain.
        assertEquals("2 of 4 hotspots", ((TextView) home.findViewById(R.id.loaded_state_text_view)).getText().toString());

        // the filter opens again with Cafe checked; reset clears it
        home.findViewById(R.id.wifi_access_point_map_list_fragment_icon_filter).performClick();
        // This second request intent carries the current choice, so the filter opens with Cafe
        // already checked.
        filter = Robolectric.buildActivity(FilterWifiListActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        rows = (ListView) filter.findViewById(R.id.loaded_state_view);
        rows.getAdapter().getView(1, null, rows);
        assertTrue(rows.isItemChecked(1));
        Device.tap(filter.getWindow().getDecorView(), "Reset");
        rows.getAdapter().getView(1, null, rows);
        assertFalse(rows.isItemChecked(1));
    }

    @Test
    public void noHotspotsLeaveNothingToFilter() throws Exception {
        Hotspots.logInAt(52.52, 13.40);
        HomeActivity home = Hotspots.startHome();
        home.findViewById(R.id.wifi_access_point_map_list_fragment_icon_filter).performClick();
        FilterWifiListActivity filter = Robolectric.buildActivity(FilterWifiListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(filter.getString(R.string.filter_no_filter_found_message),
                ((TextView) filter.findViewById(R.id.no_data_state_text_view)).getText().toString());
        // With nothing to filter, the Apply and Reset buttons are hidden as well.
        assertEquals(View.GONE, filter.findViewById(R.id.content_filter_wifi_list_filter_buttons_container).getVisibility());
    }

    /**
     * Builds the row view for a position and joins its title and subtitle, so one string asserts
     * both the type and its count.
     */
    private static String row(ListView rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((CheckedTextView) row.findViewById(R.id.wifi_list_filter_item_title)).getText() + ": "
                + ((TextView) row.findViewById(R.id.wifi_list_filter_item_subtitle)).getText();
    }

}
