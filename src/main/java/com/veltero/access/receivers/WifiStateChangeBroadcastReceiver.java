/*
 * Reacts to Wi-Fi being switched on by clearing the stored previously-connected Wi-Fi info and
 * starting a new scan. It does this only when a user is signed in. Every other action or Wi-Fi
 * state is ignored.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.access.WifiManagerUtil;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.core.Log;

public class WifiStateChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        // With no current user, the broadcast is dropped whatever its action.
        if (currentUser != null) {
            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                // A missing state extra reads as WIFI_STATE_UNKNOWN, so it is treated as not
                // enabled.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // The stored info is cleared before the scan starts.
                    WifiManagerUtil.getInstance().removePreviouslyConnectedWifiInfo(context);
                    Log.d(TAG, "onReceive WIFI_STATE_CHANGED WIFI_STATE_ENABLED");
                    WifiScanDataModelImpl.getInstance().scan();
                }
            }
        }
    }
}
