/*
 * Robolectric tests that open the disconnect screen through the action button of the no-internet
 * notification, then check what tapping Disconnect does. setUp logs in a fresh user and connects
 * the device to a network added to the shadow WifiManager, and it keeps that network's id. The
 * assertions look the id up to see whether the network was forgotten and whether the hotspot is
 * blocked. In the second test Wi-Fi is off at the time of the tap, so the network is only removed
 * once a Wi-Fi-enabled broadcast arrives and is handled.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.core.WifiAccessPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisconnectActivityTest {
    /**
     * Both fields are resolved from Robolectric's application when the test instance is built, so
     * each test method gets them fresh.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * A null configuration for this id means the network was forgotten, and a non-null one means
     * it is still saved.
     */
    private int networkId;

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives every run its own login id.
        Backend.logIn("fb-disconnect-" + System.nanoTime());
        WifiConfiguration cafe = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes, while the app-level calls here and in
        // the hotspot model take the bare name "cafe".
        cafe.SSID = "\"cafe\"";
        networkId = wifi.addNetwork(cafe);
        // The SSID and BSSID must match the hotspot model built in openFromNoInternetNotification
        // and the pair passed to the block check, or the block would be recorded for a different
        // network.
        Device.connectWifi("cafe", "dd:00:00:00:00:01", networkId);
    }

    /* The disconnect screen as the no-internet notification's Disconnect action opens it */
    private DisconnectActivity openFromNoInternetNotification() {
        WifiAccessPoint hotspot = Hotspots.model("Cafe Uno", "cafe", "dd:00:00:00:00:01");
        NotificationManagerUtil.getInstance().showNoInternetInWifiNotification(app, hotspot);
        // The test expects the notification to be posted under id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // actions[0] is the notification's Disconnect action, and the saved intent is the one
        // wrapped in its PendingIntent, so the activity starts with exactly the extras the
        // notification would deliver.
        Intent intent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        return Robolectric.buildActivity(DisconnectActivity.class, intent).setup().get();
    }

    @Test
    public void disconnectBlocksTheHotspotForADayAndForgetsIt() {
        DisconnectActivity disconnect = openFromNoInternetNotification();
        // Opening the screen must dismiss the notification that led to it.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertEquals("Disconnect from Cafe Uno?", ((TextView) disconnect.findViewById(R.id.content_disconnect_text_view_title)).getText().toString());

        Device.tap(disconnect.getWindow().getDecorView(), "Disconnect");
        assertTrue(WifiAutoConnectUtils.hasUserBlockedHimselfFromWifi(app, "cafe", "dd:00:00:00:00:01"));
        // Tapping Disconnect also removes the saved network, not only blocks it.
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));
        assertTrue(disconnect.isFinishing());
    }

    @Test
    public void networkOfADisconnectWithWifiOffIsForgottenWhenWifiComesBack() {
        DisconnectActivity disconnect = openFromNoInternetNotification();
        wifi.setWifiEnabled(false);
        Device.tap(disconnect.getWindow().getDecorView(), "Disconnect");
        // With Wi-Fi off the network is not forgotten yet.
        assertNotNull(shadowOf(wifi).getWifiConfiguration(networkId));

        wifi.setWifiEnabled(true);
        // The state-change broadcast is sent explicitly, with the enabled state as its extra, and
        // Device.idle lets its receiver run before the checks.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        Device.idle();
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));
        // Handling the re-enable also puts the scan model into SCANNING.
        assertEquals(WifiScanDataModel.WifiScanStatus.SCANNING, WifiScanDataModelImpl.getInstance().getStatus());
    }
}
