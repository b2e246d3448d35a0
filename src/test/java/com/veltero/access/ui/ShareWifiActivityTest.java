/*
 * Covers sharing a Wi-Fi password. From the scan list a user picks a network and the place it
 * belongs to, proves the password by connecting, agrees to share and submits, and the hotspot is
 * then stored on the backend under the matching business. Helpers build the scan list from flat
 * network tuples, find a bound row by SSID, fake the place picker's result extras and open the
 * share screen directly with a connect request. Each step uses the intent the previous screen
 * started, so steps must run in order. Other tests cover an open network at a non-business place,
 * rejected passwords, and the scan list's error and empty states.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectDataModelRequest;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.WifiAccessPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareWifiActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /* The scan list of the share flow, showing the networks around */
    private WifiScanListActivity scanList(Object... networks) throws Exception {
        WifiScanListActivity scanList = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
        Hotspots.scan(networks);
        RecyclerView rows = (RecyclerView) scanList.findViewById(R.id.loaded_state_view);
        // Each network takes four values (SSID, BSSID, capabilities, signal level), so twelve
        // values mean three rows; the wait ends only once all of them are listed.
        Device.waitFor(() -> rows.getAdapter().getItemCount() == networks.length / 4);
        return scanList;
    }

    /* The scan list's row for the network, bound as the list binds it */
    private static View row(WifiScanListActivity scanList, String ssid) {
        RecyclerView rows = (RecyclerView) scanList.findViewById(R.id.loaded_state_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so the returned view is
            // detached from the RecyclerView and shows only the adapter's binding.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(holder, i);
            if (ssid.contentEquals(((TextView) holder.itemView.findViewById(R.id.wifi_item_layout_title)).getText())) {
                return holder.itemView;
            }
        }
        // Returns null when no row has the SSID, and the caller's findViewById then throws a
        // NullPointerException.
        return null;
    }

    /* Plays the place picker: the place that the user chose */
    private static Intent place(String id, String name, Integer... types) {
        // Address, phone, website and coordinates are fixed, so only the id, name and type list
        // vary between tests; no types given means an empty list.
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("address", "Main St 1")
                .putExtra("phone", "+15550123").putExtra("website", "http://cafe-uno.example")
                .putExtra("lat", 52.5201).putExtra("lng", 13.4001)
                .putIntegerArrayListExtra("types", new ArrayList<>(Arrays.asList(types)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shareChecksThePasswordByConnectingThenSavesTheHotspotUnderTheKnownBusiness() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        // A business already registered under place id place-uno; picking that place later must
        // reuse it rather than create a second one, as the final count of 1 checks.
        String owner = Backend.create("WifiAccessPointOwner", "name", "Cafe Uno", "googlePlaceId", "place-uno",
                "latlng", Backend.geoPoint(52.5201, 13.4001));
        Hotspots.hotspot("Bakery", "bakery", 52.53, 13.41, me, 7);
        // Running the sync service first brings the backend hotspots into local storage, which
        // lets the scan list mark bakery as already shared.
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        // The bakery BSSID ends in 6, the length of its SSID, following the same pattern as
        // WifiDetailActivityTest's open helper; its already-shared subtitle shows it matches the
        // stored hotspot.
        WifiScanListActivity scanList = scanList("cafe-uno", "aa:11:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40,
                "bakery", "bb:00:00:00:00:6", "[WPA-PSK-TKIP]", -50, "library", "aa:11:00:00:00:03", "[ESS]", -60);
        assertEquals(app.getString(R.string.wifi_item_already_shared_message),
                ((TextView) row(scanList, "bakery").findViewById(R.id.wifi_item_layout_subtitle)).getText().toString());
        // An already shared network offers no share action.
        assertEquals(View.GONE, row(scanList, "bakery").findViewById(R.id.wifi_item_layout_contextual_action_button).getVisibility());
        assertEquals(app.getString(R.string.wifi_item_open_network),
                ((TextView) row(scanList, "library").findViewById(R.id.wifi_item_layout_subtitle)).getText().toString());

        View cafe = row(scanList, "cafe-uno");
        assertEquals(app.getString(R.string.wifi_item_secured_with_wpa2_network),
                ((TextView) cafe.findViewById(R.id.wifi_item_layout_subtitle)).getText().toString());
        cafe.findViewById(R.id.wifi_item_layout_contextual_action_button).performClick();
        ShadowActivity.IntentForResult shareRequest = shadowOf(scanList).getNextStartedActivityForResult();
        ActivityController<ShareWifiActivity> controller = Robolectric.buildActivity(ShareWifiActivity.class, shareRequest.intent).setup();
        ShareWifiActivity share = controller.get();
        assertEquals("cafe-uno", text(share, R.id.content_share_wifi_ssid));
        // Auto-connect is off while the share screen is open; it is checked again after the screen
        // is destroyed.
        assertFalse(WifiAutoConnectUtils.isAutoConnectEnabled(app));

        share.findViewById(R.id.content_share_wifi_select_change_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(share).getNextStartedActivityForResult();
        // The picker's result is fed straight back; the place name then shows, and because this
        // network is secured the connect section appears.
        shadowOf(share).receiveResult(picker.intent, Activity.RESULT_OK, place("place-uno", "Cafe Uno", 15, 38));
        assertEquals("Cafe Uno", text(share, R.id.content_share_wifi_location_name));
        assertTrue(share.findViewById(R.id.content_share_wifi_connect_container_layout).isShown());

        EditText password = (EditText) share.findViewById(R.id.content_share_wifi_wifi_password_edittext);
        // This five-letter password is rejected on the WPA2 network with the authentication error
        // text.
        password.setText("short");
        share.findViewById(R.id.content_share_wifi_connect_button).performClick();
        assertEquals(app.getString(R.string.connect_authentication_error_message), text(share, R.id.content_share_wifi_connect_status_message));
        password.setText("espresso1");
        share.findViewById(R.id.content_share_wifi_connect_button).performClick();
        // The disabled field shows that a connection attempt is under way.
        assertFalse(password.isEnabled());
        // Three seconds of main-looper time let the delayed connect step run and add the network
        // configuration.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration keeps a WPA key wrapped in double quotes, so the plain password
        // appears quoted.
        assertEquals("\"espresso1\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        // Simulating the device joining the configured network is what moves the screen on to the
        // share section.
        Device.connectWifi("cafe-uno", "aa:11:00:00:00:01", wifi.getConfiguredNetworks().get(0).networkId);
        assertTrue(share.findViewById(R.id.content_share_wifi_share_container_layout).isShown());

        // After one tap on the permission text submit is disabled; the second tap is needed before
        // the submit click can save.
        Device.tap(share.getWindow().getDecorView(), "The owner lets me share this password");
        assertFalse(share.findViewById(R.id.content_share_wifi_submit_button).isEnabled());
        Device.tap(share.getWindow().getDecorView(), "The owner lets me share this password");
        share.findViewById(R.id.content_share_wifi_submit_button).performClick();
        Device.waitFor(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The saved hotspot must point at the existing owner and the logged-in user and keep the
        // password unchanged.
        JSONObject saved = Backend.find("WifiAccessPoint", "ssid", "cafe-uno").getJSONObject(0);
        assertEquals(owner, saved.getJSONObject("owner").getString("objectId"));
        assertEquals(me, saved.getJSONObject("uploadedBy").getString("objectId"));
        assertEquals("espresso1", saved.getString("password"));
        assertEquals(1, Backend.find("WifiAccessPointOwner", "googlePlaceId", "place-uno").length());

        // Running the started services syncs the new hotspot back, so local storage now knows its
        // owner name.
        Device.runStartedServices();
        assertEquals("Cafe Uno", LocalDBStorage.getInstance().getWifiAccessPoint("cafe-uno", "aa:11:00:00:00:01").getOwner().getName());
        // Tearing the share screen down turns auto-connect back on.
        controller.pause().stop().destroy();
        assertTrue(WifiAutoConnectUtils.isAutoConnectEnabled(app));
        // Handing RESULT_OK back to the scan list makes it show the success message.
        shadowOf(scanList).receiveResult(shareRequest.intent, Activity.RESULT_OK, null);
        Device.idle();
        assertNotNull(Device.showing(scanList.getWindow().getDecorView(), app.getString(R.string.share_wifi_confirm_success)));
    }

    /* The share screen as the scan list opens it for the network */
    private static ShareWifiActivity share(String ssid, boolean open, boolean wep, boolean wpa2) {
        // The intent carries a connect request as the scan list would send it, with a fixed BSSID
        // and the security flags passed straight through.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWifiActivity.class).putExtra(
                ShareWifiActivity.CONNECT_REQUEST_EXTRA, new WifiConnectDataModelRequest(ssid, "aa:22:00:00:00:01", null, open, wep, false, wpa2));
        return Robolectric.buildActivity(ShareWifiActivity.class, intent).setup().get();
    }

    @Test
    public void openNetworkAtAPlaceThatIsNoBusinessGoesStraightToSharingAndReportsARefusedSave() throws Exception {
        Hotspots.logInAt(52.52, 13.40);
        String stranger = Hotspots.user("Stranger");
        // An ACL that gives write access only to the stranger and read access to everyone, so the
        // logged-in user cannot write the existing free-wifi record and the save later fails.
        JSONObject strangerOnly = Backend.json(stranger, Backend.json("read", true, "write", true), "*", Backend.json("read", true));
        Backend.create("WifiAccessPoint", "ssid", "free-wifi", "bssid", "aa:22:00:00:00:01", "ACL", strangerOnly);

        ShareWifiActivity share = share("free-wifi", true, false, false);
        share.findViewById(R.id.content_share_wifi_select_change_button).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                place("street-1", "12 High Street", 1021));
        // For this place the screen shows the SSID followed by Wi-Fi instead of the picked name.
        assertEquals("free-wifi Wi-Fi", text(share, R.id.content_share_wifi_location_name));
        // An open network needs no password check and no share permission, so both sections stay
        // hidden and submit is available at once.
        assertFalse(share.findViewById(R.id.content_share_wifi_connect_container_layout).isShown());
        assertFalse(share.findViewById(R.id.content_wifi_share_permission_container_layout).isShown());

        share.findViewById(R.id.content_share_wifi_submit_button).performClick();
        Device.waitFor(() -> Device.showing(share.getWindow().getDecorView(), app.getString(R.string.share_wifi_confirm_error)) != null);
        // A refused save shows the error and keeps the screen open for another try.
        assertFalse(share.isFinishing());
    }

    @Test
    public void tooShortOrWrongPasswordLetsTheUserTryAgain() throws Exception {
        Hotspots.logInAt(52.52, 13.40);
        ShareWifiActivity share = share("old-router", false, true, false);
        share.findViewById(R.id.content_share_wifi_select_change_button).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                place("place-shop", "Corner Shop")); // a place without types keeps its name
        assertEquals("Corner Shop", text(share, R.id.content_share_wifi_location_name));
        share.findViewById(R.id.content_share_wifi_select_change_button).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                place("place-old", "Old Pub", 9));
        EditText password = (EditText) share.findViewById(R.id.content_share_wifi_wifi_password_edittext);
        // On this WEP network four letters are rejected with the field left enabled, while five
        // letters start a connection and disable it.
        password.setText("abcd");
        share.findViewById(R.id.content_share_wifi_connect_button).performClick();
        assertTrue(password.isEnabled());
        assertEquals(app.getString(R.string.connect_authentication_error_message), text(share, R.id.content_share_wifi_connect_status_message));

        password.setText("abcde");
        share.findViewById(R.id.content_share_wifi_connect_button).performClick();
        assertFalse(password.isEnabled());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // An authentication failure from the supplicant ends the attempt: the field is enabled
        // again and the share section stays hidden.
        Device.supplicantState(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertTrue(password.isEnabled());
        assertFalse(share.findViewById(R.id.content_share_wifi_share_container_layout).isShown());
    }

    @Test
    public void scanListSaysWhatKeepsItEmpty() throws Exception {
        Hotspots.logInAt(52.52, 13.40);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off and background scanning not always available, no scan can run, so the
        // list shows the disabled message.
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        wifi.setWifiEnabled(false);
        WifiScanListActivity scanList = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.scan_disabled), text(scanList, R.id.error_state_text_view));

        // with Wi-Fi on, the scan starts without the always-available setting
        wifi.setWifiEnabled(true);
        // Here Wi-Fi is on but starting the scan fails, which gives the scan-failed message.
        shadowOf(wifi).setStartScanSucceeds(false);
        scanList = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.scan_failed), text(scanList, R.id.error_state_text_view));

        shadowOf(wifi).setStartScanSucceeds(true);
        scanList = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A started scan shows the spinner until results arrive; an empty result then gives the
        // zero-hotspots message.
        assertTrue(scanList.findViewById(R.id.loading_state_progress_bar).isShown());
        Hotspots.scan();
        Device.idle();
        assertEquals(app.getString(R.string.wifi_scan_activity_zero_wifi_hotspot_found_message), text(scanList, R.id.no_data_state_text_view));

        // Without the fine location permission the list shows the permission error even though a
        // network was scanned.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        scanList = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
        Hotspots.scan("cafe", "aa:33:00:00:00:01", "[ESS]", -40);
        Device.idle();
        assertEquals(app.getString(R.string.location_permission_missing), text(scanList, R.id.error_state_text_view));
    }
}
