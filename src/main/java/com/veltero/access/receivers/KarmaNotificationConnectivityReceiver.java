/*
 * Runs a one-shot karma points download the next time Wi-Fi connects. enableReceiver and
 * disableReceiver switch this receiver's manifest component on and off through PackageManager.
 * While it is enabled, the first network state change that NetworkUtil reports as a connected
 * Wi-Fi logs an analytics event and starts KarmaPointsDownloadService as wakeful work. The
 * receiver then disables itself, so a caller must enable it again before each wait.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.services.KarmaPointsDownloadService;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.util.NetworkUtil;

public class KarmaNotificationConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "KarmaNotificationConnectivityReceiver";

    /**
     * Enabling the component lets the system deliver matching broadcasts to it; DONT_KILL_APP
     * keeps the running process alive through the change.
     */
    public static void enableReceiver(Context context) {
        Log.d(TAG, "enableReceiver");
        ComponentName component = new ComponentName(context,
                KarmaNotificationConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disabling stops delivery to this component until enableReceiver is called again.
     */
    public static void disableReceiver(Context context) {
        Log.d(TAG, "disableReceiver");
        ComponentName component = new ComponentName(context,
                KarmaNotificationConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A state that is not a Wi-Fi connection leaves the receiver enabled, so it keeps
            // waiting for a later connection.
            if (NetworkUtil.getInstance().isWiFiConnected(networkInfo)) {
                Analytics.getInstance().trackEvent("Karma Notification Alarm Resumed", null);
                Intent karmaPointsDownloadServiceIntent =
                        new Intent(context, KarmaPointsDownloadService.class);
                // Wakeful work lets the download run after onReceive returns without the device
                // sleeping first.
                WakefulIntentService.sendWakefulWork(context, karmaPointsDownloadServiceIntent);
                // Let's disable ourselves when not needed for minimum impact
                disableReceiver(context);
            }
        }
    }
}
