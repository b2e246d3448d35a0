/*
 * Relays a Wi-Fi state change broadcast to WifiConnectivityLogService as wakeful work, but only
 * while a user is logged in. The receiver copies six extras from the incoming intent onto a new
 * service intent under the same keys: the internet flag, the captive portal flag and URL, the
 * network info, the Wi-Fi info and the BSSID.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.access.services.WifiConnectivityLogService;
import com.veltero.core.network.WifiNetworkStateChangedService;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The action match ignores case, and any other action is dropped without doing anything.
        if (WifiNetworkStateChangedService.ACTION_WIFI_STATE_CHANGE.equalsIgnoreCase(action)) {

            ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
            // With no logged-in user nothing is logged and the service is not started.
            if (currentUser != null) {
                Intent connectivityServiceIntent = new Intent(context, WifiConnectivityLogService.class);
                // A missing boolean extra defaults to false, so an absent flag reaches the service
                // as no internet or no captive portal.
                connectivityServiceIntent.putExtra(WifiNetworkStateChangedService.EXTRA_WIFI_HAS_INTERNET, intent.getBooleanExtra(WifiNetworkStateChangedService.EXTRA_WIFI_HAS_INTERNET, Boolean.FALSE));
                connectivityServiceIntent.putExtra(WifiNetworkStateChangedService.EXTRA_WIFI_IS_CAPTIVE_PORTAL, intent.getBooleanExtra(WifiNetworkStateChangedService.EXTRA_WIFI_IS_CAPTIVE_PORTAL, Boolean.FALSE));
                connectivityServiceIntent.putExtra(WifiNetworkStateChangedService.EXTRA_WIFI_CAPTIVE_PORTAL_URL, intent.getStringExtra(WifiNetworkStateChangedService.EXTRA_WIFI_CAPTIVE_PORTAL_URL));
                connectivityServiceIntent.putExtra(WifiManager.EXTRA_NETWORK_INFO, (Parcelable)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
                connectivityServiceIntent.putExtra(WifiManager.EXTRA_WIFI_INFO, (Parcelable)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO));
                connectivityServiceIntent.putExtra(WifiManager.EXTRA_BSSID, intent.getStringExtra(WifiManager.EXTRA_BSSID));
                // sendWakefulWork hands the intent to the service under a wake lock, so the
                // logging can finish after onReceive returns even if the device would otherwise
                // sleep.
                WakefulIntentService.sendWakefulWork(context, connectivityServiceIntent);
            }
        }
    }
}
