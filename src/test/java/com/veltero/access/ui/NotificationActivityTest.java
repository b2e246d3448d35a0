/*
 * Drives the notification screens under Robolectric. A logged-in user with one stored older
 * notification and two new nearby hotspots opens the list from the home screen's unread badge,
 * then opens the newest row's detail, then returns so the badge clears. The system does not launch
 * these activities: each step takes the intent the previous screen started from its shadow and
 * builds the next activity from it, so the clicks and builds must run in this order. A second test
 * checks the empty state, and the map helper fetches the detail's map synchronously.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;
import com.veltero.core.Notification;
import com.veltero.core.util.ParseDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void newHotspotNotificationsListNewestFirstAndTheirDetailShowsTheHotspotsAndMarksThemRead() throws Exception {
        // The returned id of the logged-in user is passed to each hotspot call below.
        String me = Hotspots.logInAt(52.52, 13.40);
        LocalDBStorage.getInstance().storeNotification("An older one", "", Notification.NotificationType.NEW_HOTSPOT, true);
        // The short pause gives the hotspot notifications created next a later time than the
        // stored one, so newest-first order is well defined.
        Thread.sleep(5);
        Hotspots.hotspot("Cafe Uno", "uno", 52.521, 13.40, me, 15);
        Hotspots.hotspot("Bakery", "bakery", 52.53, 13.41, me, 7);
        HomeActivity home = Hotspots.startHome();
        TextView unread = (TextView) home.findViewById(R.id.action_bar_notification_icon_unread_count);
        // The badge expects 1 even though two hotspots were added; the list below holds only two
        // rows, the older one and a single row for both hotspots.
        Device.waitFor(() -> "1".contentEquals(unread.getText()));

        ((View) unread.getParent()).performClick();
        // Clicking the badge's parent starts the list for a result. The recorded intent is used to
        // build the list here and, at the end, to deliver the list's result back to home.
        ShadowActivity.IntentForResult list = shadowOf(home).getNextStartedActivityForResult();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, list.intent).setup().get();
        RecyclerView rows = (RecyclerView) notifications.findViewById(R.id.loaded_state_view);
        Device.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Creating and binding a holder by hand reads row 0 as the adapter renders it, without
        // relying on layout; row 0 must be the newest.
        RecyclerView.ViewHolder newest = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(newest, 0);
        assertEquals(home.getString(R.string.notification_new_hotspot_multiple_title, 2),
                ((TextView) newest.itemView.findViewById(R.id.notification_item_layout_title_textview)).getText().toString());

        newest.itemView.performClick();
        Intent detailIntent = shadowOf(notifications).getNextStartedActivity();
        HotspotNotificationDetailActivity detail = Robolectric.buildActivity(HotspotNotificationDetailActivity.class, detailIntent).setup().get();
        TextView subtitle = (TextView) detail.findViewById(R.id.content_new_hotspot_notification_detail_subtitle_textview);
        Device.waitFor(() -> subtitle.length() > 0);
        // The expected subtitle is built from two fixed timestamps parsed with the app's date
        // parser and formatted with this pattern, so it follows the JVM's default zone and locale
        // just as the screen does.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM,yy h:mm a");
        assertEquals("between " + shown.format(ParseDateFormat.getInstance().parse("2016-05-03T10:00:00.000Z"))
                + " and " + shown.format(ParseDateFormat.getInstance().parse("2016-05-06T10:00:00.000Z")), subtitle.getText().toString());
        WifiAccessPointMapListFragment hotspots = (WifiAccessPointMapListFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.content_new_hotspot_notification_detail_map_fragment);
        // The map-and-list fragment is reused in this detail, and its contribute section must be
        // hidden here.
        assertEquals(View.GONE, hotspots.getView().findViewById(R.id.wifi_access_point_map_list_fragment_contribute_action_section).getVisibility());
        TextView found = (TextView) detail.findViewById(R.id.loaded_state_text_view);
        Device.waitFor(() -> "2 of 2 hotspots".contentEquals(found.getText()));
        GoogleMap map = map(hotspots);
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // The visible region must span from the nearer hotspot at latitude 52.521 to the farther
        // one at 52.53, so both are in view.
        assertTrue(visible.southwest.latitude < 52.521 && visible.northeast.latitude > 52.53);
        assertEquals(View.GONE, hotspots.getView().findViewById(R.id.wifi_access_point_map_list_fragment_text_locate_me).getVisibility());
        assertEquals(View.GONE, hotspots.getView().findViewById(R.id.wifi_access_point_map_list_fragment_top_contributor_container).getVisibility());

        // Returning RESULT_OK from the list to home is what clears the badge.
        shadowOf(home).receiveResult(list.intent, Activity.RESULT_OK, null);
        Device.waitFor(() -> unread.getVisibility() == View.GONE);
    }

    @Test
    public void noNotificationsSaysSo() throws Exception {
        Hotspots.logInAt(52.52, 13.40);
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView empty = (TextView) notifications.findViewById(R.id.no_data_state_text_view);
        // With no stored notifications the no-data text appears and the loaded list stays hidden.
        Device.waitFor(() -> "No notifications".contentEquals(empty.getText()));
        assertFalse(notifications.findViewById(R.id.loaded_state_view).isShown());
    }

    private static GoogleMap map(WifiAccessPointMapListFragment fragment) {
        // A one-element array holds the map because the lambda can only capture effectively final
        // locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.wifi_access_point_map_list_fragment_map_container))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The async callback only runs once pending work is idled; if it never fires, the helper
        // returns null and the later projection call fails.
        Device.idle();
        return map[0];
    }
}
