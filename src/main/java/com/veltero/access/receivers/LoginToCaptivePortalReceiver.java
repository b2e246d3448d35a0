/*
 * Opens the captive portal login page in a browser when this broadcast arrives, clearing the
 * login-required notification first.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.core.network.WifiNetworkStateChangedService;

public class LoginToCaptivePortalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // remove login required notification if any
        NotificationManagerUtil.getInstance().dismissLoginRequiredNotification(context);

        Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
        // The URL comes from the captive portal URL extra, and the view intent goes to whatever
        // activity handles that URI.
        intentBrowser.setData(Uri.parse(intent.getStringExtra(WifiNetworkStateChangedService.EXTRA_WIFI_CAPTIVE_PORTAL_URL)));
        // NEW_TASK is required because a receiver's context is not an activity and cannot start
        // one otherwise.
        intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentBrowser);
    }
}
