/*
 * Each test logs in, creates one hotspot with a unique SSID and syncs it into local storage.
 * join() then adds a configured network for it, connects and runs the started services. The tests
 * read notification id 1, backend collections and local tables. They check session logging with
 * the campaign notification and quality measurement, the disconnect log with data used, a deleted
 * hotspot's disconnect, an unreachable server, a blocked user, a captive portal and missing
 * internet, upload of queued local logs, and a skipped quality measurement. The server's answers
 * to the app's connectivity check are switched with a PUT to its /connectivity path.
 */
package com.veltero.access.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.github.kevinsawicki.http.HttpRequest;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.ui.DisconnectActivity;
import com.veltero.access.ui.FeedbackActivity;
import com.veltero.core.network.WifiNetworkStateChangedService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectivityLogServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private String me;
    private String ssid;
    private String hotspot;

    @Before
    public void setUp() throws Exception {
        me = Hotspots.logInAt(52.52, 13.40);
        // The nanoTime suffix keeps backend queries by SSID limited to rows this test wrote.
        ssid = "cafe" + System.nanoTime();
        hotspot = Hotspots.hotspot("Cafe Uno", ssid, 52.521, 13.40, me, 15);
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
    }

    private String bssid() {
        // The BSSID ends with the SSID's length, so it stays the same across calls within one
        // test.
        return "bb:00:00:00:00:" + ssid.length();
    }

    /* The phone joins the hotspot's network; the app's broadcast receivers and services do the rest */
    private int join() throws Exception {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes.
        configuration.SSID = "\"" + ssid + "\"";
        int networkId = wifi.addNetwork(configuration);
        Device.connectWifi(ssid, bssid(), networkId);
        Device.runStartedServices();
        return networkId;
    }

    private CharSequence shown(String extra) {
        Notification notification = shadowOf(notifications).getNotification(1);
        // Returns null when notification 1 is absent, so callers that call toString fail the test
        // instead of passing.
        return notification == null ? null : notification.extras.getCharSequence(extra);
    }

    private static void wifiBehindTheStandIn(boolean internet, boolean captivePortal) throws Exception {
        Backend.request("PUT", Backend.SERVER + "/connectivity", Backend.json("internet", internet, "captivePortal", captivePortal));
    }

    @Test
    public void sessionIsLoggedWithTheCampaignsNotificationMeasuredAndClosedOnDisconnect() throws Exception {
        // The owner's id is read from the hotspot record so that the campaign belongs to the same
        // owner.
        String owner = Backend.request("GET", "classes/WifiAccessPoint/" + hotspot, null).getJSONObject("owner").getString("objectId");
        String campaign = Backend.create("Campaign", "owner", Backend.pointer("WifiAccessPointOwner", owner),
                "notificationTitle", "Welcome to Cafe Uno", "notificationSubTitle", "Espresso is on us today");
        // Both traffic counters start at zero, so the value set later is the whole session's data.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        int networkId = join();

        assertEquals("Welcome to Cafe Uno", shown(Notification.EXTRA_TITLE).toString());
        assertEquals("Espresso is on us today", shown(Notification.EXTRA_TEXT).toString());
        // The three backend writes arrive asynchronously; the test polls until each has exactly
        // one row.
        Device.waitFor(() -> Backend.find("WifiConnectionLog", "ssid", ssid).length() == 1
                && Backend.find("CampaignUsageLog", "campaignId", campaign).length() == 1
                && Backend.find("WifiQualityLog", "ssid", ssid).length() == 1);
        assertEquals(WifiConnectStatusType.CONNECTED.getValue(), Backend.find("WifiConnectionLog", "ssid", ssid).getJSONObject(0).getInt("state"));
        assertEquals(me, Backend.find("WifiConnectionLog", "ssid", ssid).getJSONObject(0).getJSONObject("user").getString("objectId"));
        assertEquals("appNotification", Backend.find("CampaignUsageLog", "campaignId", campaign).getJSONObject(0).getString("src"));
        assertTrue(Backend.find("WifiQualityLog", "ssid", ssid).getJSONObject(0).getDouble("downloadSpeedInMBps") > 0);
        assertTrue(Backend.find("WifiQualityLog", "ssid", ssid).getJSONObject(0).getDouble("uploadSpeedInMBps") > 0);

        // the same hotspot again is the same session
        Device.connectWifi(ssid, bssid(), networkId);
        Device.runStartedServices();
        ShadowTrafficStats.setTotalRxBytes(1300225); // 1.2399997 MB
        Device.disconnectWifi();
        Device.runStartedServices();
        Device.waitFor(() -> Backend.find("WifiConnectionLog", "ssid", ssid).length() == 2);
        JSONArray logs = Backend.find("WifiConnectionLog", "ssid", ssid, "state", WifiConnectStatusType.DISCONNECTED.getValue());
        assertEquals(1, logs.length());
        assertEquals(1.24, logs.getJSONObject(0).getDouble("dataUsedInMB"), 1e-9);
        // The configured network is removed on disconnect.
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));
        // Notification 1 now opens FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // The session id is cleared once the session is closed.
        assertFalse(app.getSharedPreferences("LastActiveWifi", 0).contains("sessionId"));
    }

    @Test
    public void deletedHotspotStillClosesItsSessionOnDisconnect() throws Exception {
        join();
        // The hotspot is flagged deleted and synced away after the join, so it is no longer stored
        // locally when the phone disconnects.
        Backend.update("WifiAccessPoint", hotspot, "isDeleted", true);
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        Device.disconnectWifi();
        Device.runStartedServices();
        Device.waitFor(() -> Backend.find("WifiConnectionLog", "ssid", ssid, "state", WifiConnectStatusType.DISCONNECTED.getValue()).length() == 1);
        assertFalse(app.getSharedPreferences("LastActiveWifi", 0).contains("sessionId"));
    }

    @Test
    public void unreachableServerIsTakenAsNotBlocked() throws Exception {
        // Every HttpRequest connection refuses to connect, and getOutputStream goes through
        // connect, so writes fail the same way.
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) {
                return new HttpURLConnection(url) {
                    @Override public void connect() throws IOException { throw new ConnectException("Connection refused"); }
                    @Override public OutputStream getOutputStream() throws IOException { connect(); return null; }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                };
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) {
                // The proxy variant uses the same refusing connection.
                return create(url);
            }
        });
        try {
            join();
            // The normal connected title shows, so the refused server is not treated as a block.
            assertEquals(app.getString(R.string.connect_notification_title), shown(Notification.EXTRA_TITLE).toString());
        } finally {
            // The factory is reset in finally so that the refusing connections cannot reach later
            // tests even when an assertion fails.
            HttpRequest.setConnectionFactory(null);
        }
    }

    @Test
    public void blockedUserIsDisconnectedWithTheUnblockCodeUntilUnblocked() throws Exception {
        // A UserBlock row ties the logged-in user to this hotspot with an unblock code.
        Backend.create("UserBlock", "user", Backend.pointer("_User", me),
                "accessPoint", Backend.pointer("WifiAccessPoint", hotspot), "unblockCode", "4711");
        int networkId = join();
        assertTrue(WifiAutoConnectUtils.isUserBlockedFromWifi(app, ssid, bssid()));
        assertEquals("4711", WifiAutoConnectUtils.readValidPassCodeForWifi(app, ssid, bssid()));
        assertEquals(app.getString(R.string.user_blocked_notification_title), shown(Notification.EXTRA_TITLE).toString());
        // The blocked user's network is removed again.
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));

        // the pass code lifted the block on the phone; the next connect does not block again
        WifiAutoConnectUtils.clearUserBlocked(app, ssid, bssid());
        WifiAutoConnectUtils.setIsUnblocked(app, ssid, bssid());
        join();
        assertEquals(app.getString(R.string.connect_notification_title), shown(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.connect_notification_message, "Cafe Uno"), shown(Notification.EXTRA_TEXT).toString());
        assertFalse(WifiAutoConnectUtils.isUserBlockedFromWifi(app, ssid, bssid()));
        // The unblocked mark is consumed by this connect.
        assertFalse(WifiAutoConnectUtils.isUnBlocked(app, ssid, bssid()));
    }

    @Test
    public void captivePortalAsksToSignInAndNoInternetOffersToDisconnect() throws Exception {
        try {
            // The server answers with internet and a captive portal.
            wifiBehindTheStandIn(true, true);
            join();
            assertEquals(app.getString(R.string.extra_authorization_required_notification_title, "Cafe Uno"), shown(Notification.EXTRA_TITLE).toString());
            // The notification's first action is fired directly; it must open the portal address
            // and cancel the notification.
            shadowOf(notifications).getNotification(1).actions[0].actionIntent.send();
            Device.idle();
            assertEquals("http://127.0.0.1:1337/portal", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            assertNull(shadowOf(notifications).getNotification(1));

            // The phone disconnects before the server is switched to no internet, so the second
            // join is a fresh session.
            Device.disconnectWifi();
            Device.runStartedServices();
            wifiBehindTheStandIn(false, false);
            join();
            assertEquals(app.getString(R.string.no_internet_notification_title), shown(Notification.EXTRA_TITLE).toString());
            assertEquals(DisconnectActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).actions[0].actionIntent)
                    .getSavedIntent().getComponent().getClassName());
        } finally {
            // The server is reset to internet without a portal in finally, so later tests start
            // from that state.
            wifiBehindTheStandIn(true, false);
        }
    }

    @Test
    public void queuedLogsUploadOnceWifiHasInternetAndLeaveThePhone() throws Exception {
        LocalDBStorage.getInstance().storeWifiConnectionLogAsync(ssid, bssid(), "queued-" + ssid, 3, false, 1.5);
        LocalDBStorage.getInstance().storeCampaignUsageLogAsync("queued-campaign-" + ssid, 1, "appNotification");
        // Local table names as the queries use them. The polling waits for the asynchronous stores
        // before anything is uploaded.
        Device.waitFor(() -> queued("Wifi_Connection_Log") == 1 && queued("CampaignUsageLog") == 1);

        // Only this local broadcast, saying the Wi-Fi has internet, sets off the upload; no
        // network is joined.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(WifiNetworkStateChangedService.ACTION_WIFI_STATE_CHANGE)
                .putExtra(WifiNetworkStateChangedService.EXTRA_WIFI_HAS_INTERNET, true));
        Device.waitFor(() -> Backend.find("WifiConnectionLog", "sessionId", "queued-" + ssid).length() == 1
                && Backend.find("CampaignUsageLog", "campaignId", "queued-campaign-" + ssid).length() == 1);
        // After the upload the queued rows are removed from the phone.
        Device.waitFor(() -> queued("Wifi_Connection_Log") == 0 && queued("CampaignUsageLog") == 0);
    }

    private static long queued(String table) {
        // Counts every row in the table.
        return DatabaseUtils.queryNumEntries(LocalDBStorage.getInstance().getReadableDatabase(), table);
    }

    @Test
    public void qualityIsNotSavedForAHotspotThatTheUserLeft() throws Exception {
        // The phone is on another network when the measurement for the hotspot is requested.
        Device.connectWifi("elsewhere", "ee:00:00:00:00:01", 5);
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiQualityMeasurementService.class)
                .putExtra(WifiQualityMeasurementService.EXTRA_SSID, ssid).putExtra(WifiQualityMeasurementService.EXTRA_BSSID, bssid()));
        Device.runStartedServices();
        // Absence has no condition to poll for, so a fixed sleep gives a late write time to appear
        // before the check.
        Thread.sleep(500);
        assertEquals(0, Backend.find("WifiQualityLog", "ssid", ssid).length());
    }
}
