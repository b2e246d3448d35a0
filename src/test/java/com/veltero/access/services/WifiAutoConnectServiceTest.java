/*
 * Before each test, five shared hotspots near the login point are synced into local storage. Three
 * of them are then marked unusable: one has its password-expired count raised three times, one is
 * blocked, and one has a self-block expiration stored. scanFindsAllOfThem reports all five with
 * one unshared network in a single scan. The tests check the scan's ordering, that the
 * auto-connect service first joins good and then moves to goodtoo after repeated authentication
 * failures, that it stays idle when turned off or already connected, and the scan errors for a
 * missing permission or location turned off. connecting() waits for each new connect by watching
 * for a newly registered supplicant receiver.
 */
package com.veltero.access.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.datamodel.scan.WifiScanResultErrorCode;
import com.veltero.core.WifiAccessPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiAutoConnectServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        for (String ssid : new String[]{"expired", "blocked", "selfblock", "good", "goodtoo"}) {
            Hotspots.hotspot("Owner of " + ssid, ssid, 52.521, 13.40, me);
        }
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        // Three increments, the same number of failed attempts after which good counts as expired
        // in the first test.
        for (int i = 0; i < 3; i++) {
            WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(app, "expired", "bb:00:00:00:00:7");
        }
        // expired, blocked and goodtoo share one BSSID, yet goodtoo must still be used, so these
        // marks apply to an SSID and BSSID pair and not to the BSSID alone.
        WifiAutoConnectUtils.storeBlockUserFromWifi(app, "blocked", "bb:00:00:00:00:7", true);
        WifiAutoConnectUtils.storeUserBlockedHimselfFromWifiExpirationDate(app, "selfblock", "bb:00:00:00:00:9");
    }

    private void scanFindsAllOfThem() {
        // The arguments come in fours: SSID, BSSID, capabilities and signal level. The scan result
        // must run from other at -30 to goodtoo at -70. The stronger expired, blocked and
        // selfblock are all marked unusable, so good at -60 is the strongest usable one and
        // goodtoo comes next.
        Hotspots.scan("other", "ff:00:00:00:00:01", "[WPA2-PSK-CCMP]", -30,
                "goodtoo", "bb:00:00:00:00:7", "[WPA2-PSK-CCMP]", -70,
                "expired", "bb:00:00:00:00:7", "[WPA2-PSK-CCMP]", -40,
                "blocked", "bb:00:00:00:00:7", "[WPA2-PSK-CCMP]", -45,
                "selfblock", "bb:00:00:00:00:9", "[WPA2-PSK-CCMP]", -50,
                "good", "bb:00:00:00:00:4", "[WPA2-PSK-CCMP]", -60);
    }

    /**
     * Holds the last receiver found, so each call to connecting() returns only after a different
     * one registers.
     */
    private BroadcastReceiver connect;

    /* The network of the service's next connect: once its start delay has passed, the connect
       enables the network and listens to the Wi-Fi's broadcasts */
    private WifiConfiguration connecting() throws Exception {
        Device.waitFor(() -> {
            // time goes on in small steps, so that the service's own thread keeps up with it
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                // The receiver from the previous connect is skipped; only one listening for
                // supplicant state changes counts.
                if (registered.broadcastReceiver != connect && registered.intentFilter.hasAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    connect = registered.broadcastReceiver;
                    return true;
                }
            }
            return false;
        });
        // first of the last enabled network is its id, used to look up the configuration the
        // connect built.
        return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void scanStartsTheAutoConnectToTheStrongestUsableSharedHotspotWhichMovesOnAfterWrongPasswords() throws Exception {
        scanFindsAllOfThem();
        Device.waitFor(() -> WifiScanDataModelImpl.getInstance().getResults() != null
                && WifiScanDataModelImpl.getInstance().getResults().size() == 6);
        List<WifiAccessPoint> scanned = WifiScanDataModelImpl.getInstance().getResults();
        assertEquals("other", scanned.get(0).getSSID());
        assertEquals("goodtoo", scanned.get(5).getSSID());

        // The scan queued the service, and the test starts it itself to keep a handle for the
        // stopSelf check below.
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WifiAutoConnectService.class.getName(), work.getComponent().getClassName());
        Service service = Device.startService(work);
        WifiConfiguration network = connecting();
        assertEquals("\"good\"", network.SSID);
        // The password is also stored quoted, as WifiConfiguration expects for a pre-shared key.
        assertEquals("\"password1\"", network.preSharedKey);

        // Attempts 0 and 1 fail on good and it is tried again; the failure in attempt 2 is its
        // third, so the next connect goes to goodtoo and good is marked expired.
        for (int attempt = 0; attempt < 3; attempt++) {
            Device.supplicantState(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
            network = connecting();
            assertEquals(attempt < 2 ? "\"good\"" : "\"goodtoo\"", network.SSID);
        }
        assertTrue(WifiAutoConnectUtils.isPasswordExpiredForWifi(app, "good", "bb:00:00:00:00:4"));
        Device.connectWifi("goodtoo", "bb:00:00:00:00:7", network.networkId);
        // The service must stop itself for start id 1 once the connection stands.
        Device.waitFor(() -> shadowOf(service).getStopSelfId() == 1);
    }

    @Test
    public void autoConnectDoesNothingWhenTurnedOffOrAlreadyConnected() throws Exception {
        WifiAutoConnectUtils.disableAutoConnect(app);
        scanFindsAllOfThem();
        // Any queued work is run, yet no network is configured while auto-connect is off.
        Device.runStartedServices();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        WifiAutoConnectUtils.enableAutoConnect(app);
        // Already connected to another network, so the scan must again leave the configuration
        // list empty.
        Device.connectWifi("other", "ff:00:00:00:00:01", 9);
        scanFindsAllOfThem();
        Device.runStartedServices();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void scanWithoutLocationPermissionOrWithLocationOffReportsIt() throws Exception {
        // Fine location permission is denied before the scan, and the scan data model must report
        // that as its error code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scanFindsAllOfThem();
        Device.idle();
        assertEquals(WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING, WifiScanDataModelImpl.getInstance().getErrorCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is switched off in the location manager with the permission granted again,
        // which must give LOCATION_DISABLED.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        scanFindsAllOfThem();
        Device.idle();
        assertEquals(WifiScanResultErrorCode.LOCATION_DISABLED, WifiScanDataModelImpl.getInstance().getErrorCode());
        // No service may be waiting to start after the failed scans.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
