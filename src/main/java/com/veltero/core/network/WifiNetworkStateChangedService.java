/*
 * Checks whether a connected Wi-Fi network reaches the internet or sits behind a captive portal,
 * then reports the result as a local broadcast. onHandleIntent runs once per queued intent on the
 * IntentService worker thread: it reads the network info extra and asks NetworkUtil whether Wi-Fi
 * is connected, and only if binding to that network succeeds does it make the HTTP probe. If Wi-Fi
 * is not connected, it still broadcasts, with every flag false; if binding fails, it broadcasts
 * nothing. The original network extras are copied into the outgoing intent, and
 * completeWakefulIntent is called last on every path.
 */
package com.veltero.core.network;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.veltero.core.Log;
import com.veltero.core.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("Registered")
public class WifiNetworkStateChangedService extends IntentService {

    private static final String TAG = "WifiConnectivityStateService";
    public static final String EXTRA_WIFI_HAS_INTERNET = "hasInternet";
    public static final String EXTRA_WIFI_CAPTIVE_PORTAL_URL = "captivePortalUrl";
    public static final String EXTRA_WIFI_IS_CAPTIVE_PORTAL = "isCaptivePortal";
    public static final String ACTION_WIFI_STATE_CHANGE = "com.veltero.core.network.ACTION_WIFI_STATE_CHANGE";

    private static final int SOCKET_TIMEOUT_MS = 10 * 1000;
    private static final String DEFAULT_SERVER = "connectivitycheck.gstatic.com";

    public WifiNetworkStateChangedService() {
        super("WifiConnectivityStateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // raiseEvent decides whether a broadcast is sent at all; hasInternet and hasCaptivePortal
        // are never both set by the probe.
        boolean hasInternet = false, raiseEvent = false, hasCaptivePortal = false;
        String captivePortalUrl = "";
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (NetworkUtil.getInstance().isWiFiConnected(networkInfo)) {
            if (NetworkUtil.getInstance().bindToWiFiNetwork(this)) {
                raiseEvent = true;
                try {
                    // The probe expects an empty 204 reply; any other status that does not throw
                    // is treated as a portal.
                    URL url = new URL("http", DEFAULT_SERVER, "/generate_204");
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Redirects stay off, so a portal's 3xx reply and its Location header
                        // remain visible instead of being followed.
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setConnectTimeout(SOCKET_TIMEOUT_MS);
                        urlConnection.setReadTimeout(SOCKET_TIMEOUT_MS);
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setUseCaches(false);
                        // Opening the stream sends the request; error statuses throw IOException,
                        // which leaves both flags false.
                        urlConnection.getInputStream();
                        if (urlConnection.getResponseCode() == 204) {
                            hasInternet = true;
                        } else {
                            hasCaptivePortal = true;
                            // For example, a 302 with a Location header reports that header; a 200
                            // with no Location falls back to the fixed portal URL below.
                            captivePortalUrl = urlConnection.getHeaderField("Location");
                            if (captivePortalUrl == null || captivePortalUrl.trim().length() == 0) {
                                captivePortalUrl = "http://www.wifi-portal.example/";
                            }
                        }
                    } catch (IOException e) {
                        // A failed probe is only logged, and the event is still raised with
                        // hasInternet false.
                        Log.e(TAG, e.getMessage(), e);
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // The binding is released after the probe whatever its outcome.
                NetworkUtil.getInstance().unBindFromWiFiNetwork(this);
            }
        } else {
            // A disconnected or non-Wi-Fi state is still announced, with false flags and an empty
            // portal URL, so listeners learn of the change.
            raiseEvent = true;
        }

        if (raiseEvent) {
            Intent connectivityStateChange = new Intent();
            connectivityStateChange.setAction(ACTION_WIFI_STATE_CHANGE);
            connectivityStateChange.putExtra(EXTRA_WIFI_HAS_INTERNET, hasInternet);
            connectivityStateChange.putExtra(EXTRA_WIFI_CAPTIVE_PORTAL_URL, captivePortalUrl);
            connectivityStateChange.putExtra(EXTRA_WIFI_IS_CAPTIVE_PORTAL, hasCaptivePortal);
            // The incoming network, Wi-Fi and BSSID extras are passed through so receivers can
            // tell which network the result belongs to.
            connectivityStateChange.putExtra(WifiManager.EXTRA_NETWORK_INFO, (Parcelable) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
            connectivityStateChange.putExtra(WifiManager.EXTRA_WIFI_INFO, (Parcelable) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO));
            connectivityStateChange.putExtra(WifiManager.EXTRA_BSSID, intent.getStringExtra(WifiManager.EXTRA_BSSID));
            LocalBroadcastManager.getInstance(this).sendBroadcast(connectivityStateChange);
        }
        // This runs even when no broadcast was sent.
        WifiNetworkStateChangedBroadcastReceiver.completeWakefulIntent(intent);
    }
}
