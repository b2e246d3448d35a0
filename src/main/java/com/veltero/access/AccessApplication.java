/*
 * Runs once per process start, in a fixed order: the Parse client and the Facebook SDK first, then
 * the singletons get the application context, then a local Wi-Fi state receiver is hooked up, and
 * only then are notification and auto-connect settings read. Each setting has a "flag set" check
 * separate from its on/off value, so a missing flag takes the enable path. A present flag leaves
 * the stored value as it is.
 */
package com.veltero.access;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.receivers.AlarmReceiver;
import com.veltero.access.receivers.ConnectivityChangeBroadcastReceiver;
import com.veltero.access.storage.CampaignUsageLogStorage;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.storage.ReviewStorage;
import com.veltero.access.storage.WifiConnectionLogStorage;
import com.veltero.core.BaseApplication;
import com.veltero.core.network.WifiNetworkStateChangedService;

/**
 * The app's Application: sets up the backend, the Facebook SDK, the storage singletons and the
 * local receivers, turns the default-on settings on at the first start, and sets the alarms of
 * the notifications that are on at every start (a restart of the phone drops them).
 */
public class AccessApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        FacebookSdk.sdkInitialize(this);

        // The singletons get the application context here, before any activity, service or
        // receiver of the process can call them; LocalDBStorage is built with it rather than given
        // it later.
        UserUtil.getInstance().setContext(this);
        LocalDBStorage.setInstance(this);
        WifiScanDataModelImpl.getInstance().setContext(this);
        WifiConnectionLogStorage.getInstance().setContext(this);
        ReviewStorage.getInstance().setContext(this);
        CampaignUsageLogStorage.getInstance().setContext(this);

        // Registered on the application's LocalBroadcastManager and never unregistered, so it
        // lives as long as the process and only hears broadcasts sent through
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(new ConnectivityChangeBroadcastReceiver(),
                new IntentFilter(WifiNetworkStateChangedService.ACTION_WIFI_STATE_CHANGE));

        NotificationManagerUtil notifications = NotificationManagerUtil.getInstance();
        if (!notifications.isConnectNotificationsFlagSet(this)) {
            notifications.enableConnectNotifications(this);
        }
        if (!notifications.isKarmaNotificationFlagSet(this)) {
            notifications.enableKarmaNotification(this);
        } else if (notifications.isKarmaNotificationEnabled(this)) {
            AlarmReceiver.scheduleKarmaNotificationAlarm(this);
        }
        if (!notifications.isNewHotspotNotificationFlagSet(this)) {
            notifications.enableNewHotspotNotification(this);
        } else if (notifications.isNewHotspotNotificationEnabled(this)) {
            AlarmReceiver.scheduleNewHotSpotNotificationAlarm(this);
        }
        // Connect and nearby-hotspot notifications have no alarm, so later starts do nothing for
        // them.
        if (!notifications.isNearbyHotspotNotificationFlagSet(this)) {
            notifications.enableNearbyHotspotNotification(this);
        }
        if (!WifiAutoConnectUtils.isAutoConnectFlagSet(this)) {
            WifiAutoConnectUtils.enableAutoConnect(this);
        }

        if (UserUtil.getInstance().getCurrentUser() != null) {
            UserUtil.getInstance().storeWifiMacAddress();
        }
    }
}
