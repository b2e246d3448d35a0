package com.veltero.access;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The phone's part that Robolectric leaves to the test: it runs the services that the app
 * started, lets the main thread work, and plays the Wi-Fi's state and broadcasts.
 */
public class Device {
    /**
     * One Network instance is used, so that removeNetwork in setWifi finds what an earlier
     * addNetwork added.
     */
    private static final Network WIFI_NETWORK = ShadowNetwork.newInstance(100);

    /* Runs each started service to the end of its work, the main thread's too, until none is left */
    public static void runStartedServices() throws Exception {
        // Work already posted to the main thread runs first, since it may be what starts services.
        idle();
        Intent intent;
        // Services started while another runs join the queue, so the loop ends only when none is
        // pending.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = startService(intent);
            if (service instanceof IntentService) {
                // An IntentService works on its own thread and stops itself with start id 1, the
                // id that startService passes. Waiting for that keeps its effects inside this
                // call, for 10 s at most.
                waitFor(() -> shadowOf(service).getStopSelfId() == 1);
            }
            idle();
        }
    }

    /* Starts the service that the intent names, as the system does, without waiting for its work */
    public static Service startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Creates the service and delivers one onStartCommand with flags 0 and start id 1. The
        // service is never destroyed here.
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }

    /* The phone joins the Wi-Fi network: its state, and the broadcast that the system sends */
    public static void connectWifi(String ssid, String bssid, int networkId) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifiInfo).setNetworkId(networkId);
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        // WifiManager and ConnectivityManager both read the connected state before the broadcast
        // goes out.
        setWifi(wifiInfo, NetworkInfo.DetailedState.CONNECTED);
    }

    /* The phone leaves the Wi-Fi network */
    public static void disconnectWifi() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.DISCONNECTED);
        // -1 is the id that WifiInfo reports when no network is associated.
        shadowOf(wifiInfo).setNetworkId(-1);
        setWifi(wifiInfo, NetworkInfo.DetailedState.DISCONNECTED);
    }

    /* The broadcast of a step of the Wi-Fi connection, which leaves the phone's state as it is */
    public static void wifiNetworkState(NetworkInfo.DetailedState state) {
        // Only the broadcast is sent, without WifiInfo or BSSID extras. getConnectionInfo still
        // answers the last state that setWifi set.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetworkInfo(state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void supplicantState(SupplicantState state, int error) {
        // SupplicantState is both Serializable and Parcelable. The cast settles which putExtra
        // overload applies.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
        idle();
    }

    private static void setWifi(WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = wifiNetworkInfo(state);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        // Removed on every change, so a disconnect leaves no Wi-Fi network behind.
        connectivity.removeNetwork(WIFI_NETWORK);
        // Only a connected state becomes the active network. A disconnect leaves the active
        // network info as it was.
        if (networkInfo.isConnected()) {
            connectivity.addNetwork(WIFI_NETWORK, networkInfo);
            connectivity.setActiveNetworkInfo(networkInfo);
        }
        // The broadcast follows the state changes, so receivers that query the managers see the
        // new values.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo)
                .putExtra(WifiManager.EXTRA_BSSID, wifiInfo.getBSSID()));
        idle();
    }

    private static NetworkInfo wifiNetworkInfo(NetworkInfo.DetailedState state) {
        // Every detailed state other than CONNECTED or DISCONNECTED maps to coarse CONNECTING,
        // e.g. AUTHENTICATING or OBTAINING_IPADDRESS.
        NetworkInfo.State coarse = state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                : state == NetworkInfo.DetailedState.DISCONNECTED ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTING;
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, coarse);
    }

    /* The user taps the view that shows this text */
    public static void tap(View screen, String text) {
        // Throws NullPointerException when no shown view has this text.
        showing(screen, text).performClick();
        idle();
    }

    /* The view on the screen that shows this text, or null */
    public static View showing(View screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches substrings, ignoring case. The loop keeps only whole-text
        // matches on views that are shown.
        screen.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equalsIgnoreCase(text) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs what is due on the main looper now. Delayed messages wait until their time comes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Lets the main thread and the app's background work go on until the condition holds (10 s at most) */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep take at least 10 s, and longer when the condition or idle
        // is slow.
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return;
            }
            idle();
            // The sleep is real time, for the app's background threads. It does not move the main
            // looper's clock.
            Thread.sleep(10);
        }
        throw new AssertionError("the device did not get there in time");
    }

}
