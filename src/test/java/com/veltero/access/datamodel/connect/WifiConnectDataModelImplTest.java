/*
 * Drives WifiConnectDataModelImpl against Robolectric's Wi-Fi manager and records the status type
 * of each callback in one shared list. Assertions read the newest report through last(). The
 * connect helper gives a model the application context and that callback, starts it for a fixed
 * BSSID, and advances the main looper three seconds before returning. The tests cover a failed
 * authentication, Wi-Fi switched off during and before a connect, a connect with no answer, a
 * blank phone field, and a connect that must wait until another network is left.
 */
package com.veltero.access.datamodel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.parse.ParseUser;
import com.veltero.access.Backend;
import com.veltero.access.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectDataModelImplTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Every model a test creates appends here, so later reports follow earlier ones and last()
     * means the newest report from any model.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.logIn("fb-connect-" + System.nanoTime(), "phone", "+15550100");
    }

    /* Starts a connect the way the screens do, and lets its start delay pass */
    private WifiConnectDataModelImpl connect(String ssid, boolean wpa2, String password) {
        WifiConnectDataModelImpl model = new WifiConnectDataModelImpl();
        model.setContext(app);
        model.setCallback((request, status, response) -> states.add(status.getWifiConnectStatusType()));
        // The first boolean is !wpa2 and the last is wpa2, so exactly one of them is set; the two
        // middle flags stay false.
        model.connect(new WifiConnectDataModelRequest(ssid, "dd:00:00:00:00:01", password, !wpa2, false, false, wpa2));
        // Without this idle the connect has not yet added its network, and the first test's lookup
        // of the first configured network would fail.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return model;
    }

    private int last() {
        // Throws IndexOutOfBoundsException if no status has been reported yet.
        return states.get(states.size() - 1);
    }

    @Test
    public void wrongPasswordAndWifiTurnedOffEndTheConnectWithTheirErrors() {
        connect("cafe", true, "wrongpass");
        int networkId = wifi.getConfiguredNetworks().get(0).networkId;
        Device.supplicantState(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertEquals(WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue(), last());
        // After the authentication error, the network this connect added is gone, so its id no
        // longer resolves to a configuration.
        assertEquals(null, shadowOf(wifi).getWifiConfiguration(networkId));

        connect("cafe", true, "password1");
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Device.idle();
        assertEquals(WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue(), last());

        wifi.setWifiEnabled(false);
        // Wi-Fi is already off, so no broadcast is needed: the error must arrive within the
        // helper's three-second idle.
        connect("cafe", false, null);
        assertEquals(WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue(), last());
    }

    @Test
    public void noAnswerTimesOutAndAUserWithoutPhoneCannotConnect() throws Exception {
        connect("cafe", false, null);
        // Twenty more seconds of looper time pass with no supplicant change, which must end in
        // TIMED_OUT.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(WifiConnectStatusType.TIMED_OUT.getValue(), last());

        ParseUser.getCurrentUser().put("phone", "");
        connect("cafe", false, null);
        assertEquals(WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue(), last());
    }

    @Test
    public void connectedElsewhereIsLeftFirst() {
        Device.connectWifi("home", "ee:00:00:00:00:01", 7);
        connect("cafe", false, null);
        // While the phone is still on another network, the connect has not added its own.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        Device.disconnectWifi();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // WifiConfiguration keeps SSIDs in double quotes.
        assertEquals("\"cafe\"", wifi.getConfiguredNetworks().get(0).SSID);
        Device.connectWifi("cafe", "dd:00:00:00:00:01", wifi.getConfiguredNetworks().get(0).networkId);
        assertEquals(WifiConnectStatusType.CONNECTED.getValue(), last());
    }
}
