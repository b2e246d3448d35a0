/*
 * Receives broadcasts and acts only on the Wi-Fi network-state-changed action. It copies the
 * network info, Wi-Fi info and BSSID extras into an Intent for WifiNetworkStateChangedService and
 * starts that service through startWakefulService, which keeps the device awake until the service
 * completes the wakeful intent.
 */
package com.veltero.core.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WifiNetworkStateChangedBroadcastReceiver extends WakefulBroadcastReceiver {
    public WifiNetworkStateChangedBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        // The null check comes first so an Intent without an action is ignored rather than
        // throwing; the action match ignores case.
        if (actionName != null && actionName.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Intent connectivityStateChangeService = new Intent(context, WifiNetworkStateChangedService.class);
            // The Parcelable cast makes the compiler pick the putExtra(String, Parcelable)
            // overload for the generic getParcelableExtra result.
            connectivityStateChangeService.putExtra(WifiManager.EXTRA_NETWORK_INFO, (Parcelable) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
            connectivityStateChangeService.putExtra(WifiManager.EXTRA_WIFI_INFO, (Parcelable) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO));
            connectivityStateChangeService.putExtra(WifiManager.EXTRA_BSSID, intent.getStringExtra(WifiManager.EXTRA_BSSID));
            startWakefulService(context, connectivityStateChangeService);
        }
    }
}
