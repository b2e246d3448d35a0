package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.access.services.WifiConnectivityLogService;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.veltero.core.network.ACTION_WIFI_STATE_CHANGE".equalsIgnoreCase(action)) {

            ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
            if (currentUser != null) {
                Intent connectivityServiceIntent = new Intent(context, WifiConnectivityLogService.class);
                connectivityServiceIntent.putExtra("hasInternet", intent.getBooleanExtra("hasInternet", Boolean.FALSE));
                connectivityServiceIntent.putExtra("isCaptivePortal", intent.getBooleanExtra("isCaptivePortal", Boolean.FALSE));
                connectivityServiceIntent.putExtra("captivePortalUrl", intent.getStringExtra("captivePortalUrl"));
                connectivityServiceIntent.putExtra("networkInfo", (Parcelable)intent.getParcelableExtra("networkInfo"));
                connectivityServiceIntent.putExtra("wifiInfo", (Parcelable)intent.getParcelableExtra("wifiInfo"));
                connectivityServiceIntent.putExtra("bssid", intent.getStringExtra("bssid"));
                WakefulIntentService.sendWakefulWork(context, connectivityServiceIntent);
            }
        }
    }
}
