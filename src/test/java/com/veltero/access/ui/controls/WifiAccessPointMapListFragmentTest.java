/*
 * Robolectric tests drive the home screen's map-and-list fragment from start to finish. Each test
 * seeds hotspots through Hotspots, opens HomeActivity, then checks three things: the RecyclerView
 * adapter's list, the GoogleMap held by the child SupportMapFragment, and the intents that the row
 * buttons start. Helpers find the fragment in the home content frame, wait for the map through
 * getMapAsync, send touch events to the map view and bind one list row on demand. Wi-Fi state
 * comes from Robolectric shadows of WifiManager and WifiInfo, and the Device helper feeds
 * supplicant and network states step by step in the connect test.
 */
package com.veltero.access.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseException;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.datamodel.contributors.TopContributorResponseItem;
import com.veltero.access.datamodel.contributors.TopContributorsDataModelCallback;
import com.veltero.access.datamodel.contributors.TopContributorsDataModelImpl;
import com.veltero.access.ui.DisconnectActivity;
import com.veltero.access.ui.UnblockUserActivity;
import com.veltero.access.ui.WifiDetailActivity;
import com.veltero.access.ui.HomeActivity;
import com.veltero.core.WifiAccessPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiAccessPointMapListFragmentTest {
    /**
     * The application context, used for the WifiManager and PackageManager shadows and for
     * WifiAutoConnectUtils settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private String me;
    private String linus;

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in at 52.5200, 13.4000, the point that the hotspot distances
        // below are measured from. The two strings are the users that hotspots are credited to.
        me = Hotspots.logInAt(52.5200, 13.4000);
        linus = Hotspots.user("Linus");
    }

    private static GoogleMap map(HomeActivity home) {
        SupportMapFragment mapFragment = (SupportMapFragment) fragment(home).getChildFragmentManager()
                .findFragmentById(R.id.wifi_access_point_map_list_fragment_map_container);
        // getMapAsync hands the map to a callback, so the one-slot array lets the lambda store it.
        // Device.idle runs the pending work so the callback has fired before map[0] is read;
        // without it the result would be null.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        Device.idle();
        return map[0];
    }

    private static WifiAccessPointMapListFragment fragment(HomeActivity home) {
        // The cast assumes this fragment fills the home content frame; any other fragment there
        // makes it throw.
        return (WifiAccessPointMapListFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_activity_content_frame);
    }

    private static List<WifiAccessPoint> listed(HomeActivity home) {
        // Reads the adapter's field directly, so the order is the order the rows are shown in.
        return ((HomeWifiListViewAdapter) ((RecyclerView) home.findViewById(R.id.loaded_state_view)).getAdapter()).mWifiAccessPoints;
    }

    /* A tap on the map view where the user's finger would be */
    private static void tap(HomeActivity home, Point point) {
        View mapView = fragment(home).getChildFragmentManager()
                .findFragmentById(R.id.wifi_access_point_map_list_fragment_map_container).getView();
        // DOWN and UP at the same spot, 50 ms apart, form a tap rather than a drag. The
        // coordinates are relative to the map view. Device.idle in the last step lets click
        // handlers run before the caller checks anything.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        Device.idle();
    }

    private static String ssids(List<WifiAccessPoint> hotspots) {
        StringBuilder ssids = new StringBuilder();
        for (WifiAccessPoint hotspot : hotspots) {
            ssids.append(hotspot.getSSID()).append(' ');
        }
        // Joins the SSIDs with single spaces and trims the last one, e.g. [near, middle] gives
        // "near middle"; an empty list gives "".
        return ssids.toString().trim();
    }

    @Test
    public void homeListsTheHotspotsAroundTheDeviceNearestFirstWithMarkersAndTheTopContributor() throws Exception {
        // At about 111 km per degree of latitude, near is about 55 m from the device, middle about
        // 330 m and far about 670 m. Other Town Bar lies hundreds of kilometres away and is
        // expected in neither the list nor the count.
        Hotspots.hotspot("Far Cafe", "far", 52.5260, 13.4000, linus, 15);
        Hotspots.hotspot("Near Bakery", "near", 52.5205, 13.4000, linus, 7);
        Hotspots.hotspot("Mid Library", "middle", 52.5230, 13.4000, me);
        Hotspots.hotspot("Other Town Bar", "elsewhere", 48.1, 11.5, linus, 9);

        HomeActivity home = Hotspots.startHome();
        assertEquals("3 of 3 hotspots", ((TextView) home.findViewById(R.id.loaded_state_text_view)).getText().toString());
        assertEquals("near middle far", ssids(listed(home)));

        GoogleMap map = map(home);
        assertEquals(3, map.getMarkers().size());
        // Starts from the first marker and keeps the last one titled Far Cafe, so a missing title
        // silently taps the first marker instead.
        Marker far = map.getMarkers().get(0);
        for (Marker marker : map.getMarkers()) {
            far = "Far Cafe".equals(marker.getTitle()) ? marker : far;
        }
        // The projection turns the marker's LatLng into map-view pixels. Far is at index 2 in the
        // near, middle, far order, so the list is expected to scroll until it is the first visible
        // row.
        tap(home, map.getProjection().toScreenLocation(far.getPosition()));
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) home.findViewById(R.id.loaded_state_view)).getLayoutManager();
        Device.waitFor(() -> layout.findFirstVisibleItemPosition() == 2);

        TextView title = (TextView) home.findViewById(R.id.wifi_access_point_map_list_fragment_contributor_title);
        Device.waitFor(() -> title.getVisibility() == View.VISIBLE);
        // Linus is credited with two of the three listed hotspots and the current user with one.
        assertEquals("Linus is the top contributor here", title.getText().toString());
        assertEquals("Share 2 more hotspots to take the lead.",
                ((TextView) home.findViewById(R.id.wifi_access_point_map_list_fragment_contributor_description)).getText().toString());
    }

    /* The phone is on Far Cafe's Wi-Fi when Home opens */
    private void onWifiOfFarCafe() {
        // The WifiInfo becomes the WifiManager's connection info, so the app sees a completed
        // connection to SSID "far". Both tests call this before Hotspots.startHome.
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("far");
        shadowOf(connected).setBSSID("bb:00:00:00:00:3");
        shadowOf(connected).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connected);
    }

    @Test
    public void connectedHotspotGoesOnTopAndTheMapFollowsTheUser() throws Exception {
        Hotspots.hotspot("Far Cafe", "far", 52.5260, 13.4000, linus, 15);
        Hotspots.hotspot("Near Bakery", "near", 52.5205, 13.4000, linus, 7);
        onWifiOfFarCafe();

        HomeActivity home = Hotspots.startHome();
        // Without the connection, near would come before far, as in the first test.
        assertEquals("far near", ssids(listed(home)));

        // locate me: the camera goes to where the device is now
        Hotspots.moveDevice(52.5300, 13.4100);
        GoogleMap map = map(home);
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its content description anywhere in the window; get(0) throws if
        // none matches.
        home.getWindow().getDecorView().findViewsWithText(buttons, "My Location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // Exact equality works because waitFor keeps polling until the camera target has reached
        // the moved latitude.
        Device.waitFor(() -> map.getCameraPosition().target.latitude == 52.53);
        assertEquals(13.41, map.getCameraPosition().target.longitude, 1e-9);

        // after the user's touch, zooming out too far asks to zoom in
        tap(home, new Point(1, 1));
        // Keeps the current target and zooms out to level 3. Device.idle runs the camera listeners
        // before the message is checked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 3));
        Device.idle();
        assertNotNull(Device.showing(home.getWindow().getDecorView(), home.getString(R.string.map_minimum_zoom_error_message)));
    }

    @Test
    public void noHotspotsAroundSaysSo() throws Exception {
        // The only hotspot is far away, so the no-data view should show the zero-hotspots message.
        Hotspots.hotspot("Other Town Bar", "elsewhere", 48.1, 11.5, linus, 9);
        HomeActivity home = Hotspots.startHome();
        assertEquals(home.getString(R.string.zero_wifi_hotspot_found_message),
                ((TextView) home.findViewById(R.id.no_data_state_text_view)).getText().toString());

        // and the top contributors of the empty map come back as an empty list
        List<List<TopContributorResponseItem>> answers = new ArrayList<>();
        TopContributorsDataModelImpl contributors = new TopContributorsDataModelImpl();
        // Successful answers are collected; an error adds nothing, so answers stays empty and the
        // wait never succeeds.
        contributors.setCallback(new TopContributorsDataModelCallback() {
            @Override public void onGetTopContributorsSuccess(List<TopContributorResponseItem> topContributors) { answers.add(topContributors); }
            @Override public void onGetTopContributorsError(ParseException exception) { }
        });
        // Queries with the bounds the map currently shows, which hold no hotspot.
        contributors.get(map(home).getProjection().getVisibleRegion().latLngBounds);
        Device.waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).isEmpty());
    }

    /* The list's row for the hotspot, bound the way the list binds it */
    private static WifiListItemViewHolder row(HomeActivity home, String ssid) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.loaded_state_view);
        HomeWifiListViewAdapter adapter = (HomeWifiListViewAdapter) list.getAdapter();
        // Each call builds a new holder with view type 0, not attached to the list. The loop binds
        // every position whose SSID matches, so the last match wins; with no match the holder
        // comes back unbound.
        WifiListItemViewHolder holder = adapter.createViewHolder(list, 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.mWifiAccessPoints.get(i).getSSID().equals(ssid)) {
                adapter.bindViewHolder(holder, i);
            }
        }
        return holder;
    }

    @Test
    public void itemButtonsOpenTheirScreens() throws Exception {
        Hotspots.hotspot("Far Cafe", "far", 52.5260, 13.4000, linus, 15);
        Hotspots.hotspot("Near Bakery", "near", 52.5205, 13.4000, linus, 7);
        // Far Cafe's owner record gets two offers. Its objectId also builds the expected offers
        // URL further down. Near Bakery's owner is left unchanged, and its offers button is
        // expected disabled.
        String offers = Backend.find("WifiAccessPointOwner", "name", "Far Cafe").getJSONObject(0).getString("objectId");
        Backend.update("WifiAccessPointOwner", offers, "numOfOffers", 2);
        // Marks the user as blocked from near's network, so near's contextual button should read
        // Unblock.
        WifiAutoConnectUtils.storeBlockUserFromWifi(app, "near", "bb:00:00:00:00:4", true);
        onWifiOfFarCafe();
        HomeActivity home = Hotspots.startHome();

        // A click on the whole row opens the detail screen with the SSID as an extra.
        row(home, "far").mView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("far", detail.getStringExtra(WifiDetailActivity.EXTRA_WIFI_SSID));

        WifiListItemViewHolder far = row(home, "far");
        // Far is the connected network, so its contextual button offers Disconnect.
        assertEquals(home.getString(R.string.wifi_item_disconnect_button_text), far.mContextualActionButton.getText().toString());
        far.mContextualActionButton.performClick();
        Intent disconnect = shadowOf(home).getNextStartedActivity();
        assertEquals(DisconnectActivity.class.getName(), disconnect.getComponent().getClassName());
        assertEquals("disconnect_from_wifi_action", disconnect.getAction());
        assertEquals("Far Cafe", disconnect.getStringExtra(DisconnectActivity.EXTRA_OWNER_NAME));

        far.mOffersActionButton.performClick();
        // Expected URL: Backend.SERVER + "/offers/" + the owner objectId +
        // "?src=appHomeAllOffers".
        assertEquals(Uri.parse(Backend.SERVER + "/offers/" + offers + "?src=appHomeAllOffers"), shadowOf(home).getNextStartedActivity().getData());

        // The coordinates are Far Cafe's 52.5260, 13.4000 with trailing zeros dropped. Registering
        // a resolve entry for this exact intent makes the package manager report an activity that
        // can handle it.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=52.526,13.4")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        maps.activityInfo.applicationInfo = new ApplicationInfo();
        maps.activityInfo.applicationInfo.packageName = maps.activityInfo.packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(navigation, maps);
        far.mRouteActionButton.performClick();
        // Only the data URI is compared, not the package or action.
        assertEquals(navigation.getData(), shadowOf(home).getNextStartedActivity().getData());

        WifiListItemViewHolder near = row(home, "near");
        assertFalse(near.mOffersActionButton.isEnabled());
        assertEquals(home.getString(R.string.wifi_item_unblock_button_text), near.mContextualActionButton.getText().toString());
        near.mContextualActionButton.performClick();
        // Unblock is started for a result, unlike the other screens, so it is read from a
        // different queue.
        Intent unblock = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UnblockUserActivity.class.getName(), unblock.getComponent().getClassName());
        assertEquals("near", unblock.getStringExtra(UnblockUserActivity.EXTRA_SSID));
    }

    @Test
    public void connectFromTheListGoesThroughTheWifiStepsToConnected() throws Exception {
        Hotspots.hotspot("Cafe Uno", "uno", 52.5205, 13.4000, linus, 15);
        HomeActivity home = Hotspots.startHome();
        // The scan result arrives after Home is open; the wait lasts until the row's button turns
        // to Connect.
        Hotspots.scan("uno", "bb:00:00:00:00:3", "[WPA2-PSK-CCMP][ESS]", -50);
        Device.waitFor(() -> home.getString(R.string.wifi_item_connect_button_text)
                .contentEquals(row(home, "uno").mContextualActionButton.getText()));
        // The adapter is kept because each row() call returns a new holder, while the connect
        // status lives on the adapter.
        HomeWifiListViewAdapter list = (HomeWifiListViewAdapter) ((RecyclerView) home.findViewById(R.id.loaded_state_view)).getAdapter();

        row(home, "uno").mContextualActionButton.performClick();
        // A manual connect turns auto-connect off for the attempt; the last line of the test
        // checks it comes back on.
        assertFalse(WifiAutoConnectUtils.isAutoConnectEnabled(app));
        assertEquals(WifiConnectStatusType.CONNECTING.getValue(), list.mWifiConnectStatus.getWifiConnectStatusType());
        assertFalse(row(home, "uno").mContextualActionButton.isEnabled());

        // Advances the main looper by three seconds so delayed work runs, including the work that
        // adds the network configuration.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = wifi.getConfiguredNetworks().get(0);
        // SSID and key carry quotes, as WifiConfiguration expects.
        assertEquals("\"uno\"", configuration.SSID);
        assertEquals("\"password1\"", configuration.preSharedKey);

        // Each supplicant or network state should move the adapter's status one step:
        // authenticating, then obtaining an IP address, then connected.
        Device.supplicantState(SupplicantState.AUTHENTICATING, 0);
        assertEquals(WifiConnectStatusType.AUTHENTICATING.getValue(), list.mWifiConnectStatus.getWifiConnectStatusType());
        Device.wifiNetworkState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
        assertEquals(WifiConnectStatusType.OBTAINING_IP_ADDRESS.getValue(), list.mWifiConnectStatus.getWifiConnectStatusType());
        Device.connectWifi("uno", "bb:00:00:00:00:3", configuration.networkId);
        assertEquals(WifiConnectStatusType.CONNECTED.getValue(), list.mWifiConnectStatus.getWifiConnectStatusType());
        assertEquals(home.getString(R.string.wifi_item_disconnect_button_text), row(home, "uno").mContextualActionButton.getText().toString());
        assertTrue(WifiAutoConnectUtils.isAutoConnectEnabled(app));
    }
}
