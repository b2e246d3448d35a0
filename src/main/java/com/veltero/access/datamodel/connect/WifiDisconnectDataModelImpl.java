/*
 * Drops the device's current Wi-Fi network and tells a callback when the disconnect has taken
 * effect. The constructor captures the creating thread's Looper and registers this receiver for
 * network-state broadcasts. disconnect starts a 5000 ms fallback timer, passes the current network
 * id to WifiManagerUtil and asks WifiManager to disconnect. Either a broadcast showing Wi-Fi no
 * longer connected, reported after a further 3000 ms, or the expiring timer triggers
 * onDisconnectedFromCurrentWifi. tearDown unregisters the receiver, cancels the timer and drops
 * the context and callback.
 */
package com.veltero.access.datamodel.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.veltero.access.WifiManagerUtil;
import com.veltero.core.Log;
import com.veltero.core.util.NetworkUtil;

public class WifiDisconnectDataModelImpl extends BroadcastReceiver {
    private static final int WIFI_DISCONNECT_NOTIFICATION_DELAY_IN_MS = 3000;
    private static final int WIFI_DISCONNECT_NOTIFICATION_TIMEOUT_IN_MS = 5000;
    private static final String TAG = "WifiDisconnectDataModelImpl";

    public interface WifiDisconnectDataModelCallback {
        void onDisconnectedFromCurrentWifi();
    }

    private Context mContext;
    private WifiDisconnectDataModelCallback mWifiDisconnectDataModelCallback;
    private Handler mDisconnectTimeoutHandler = null;
    private Runnable mDisconnectTimeoutRunnable = null;

    private Looper mLooper;

    public WifiDisconnectDataModelImpl(Context context, WifiDisconnectDataModelCallback wifiDisconnectDataModelCallback) {
        super();

        mContext = context;
        mWifiDisconnectDataModelCallback = wifiDisconnectDataModelCallback;

        // Both the timeout handler and the delayed notification post to this looper, so callbacks
        // run on the thread that built this object.
        mLooper = Looper.myLooper();

        registerReceivers();
    }

    public void disconnect() {
        Log.d (TAG, "disconnect");

        // The timer starts before the disconnect request so that a lost broadcast still ends in a
        // callback. A second call while a timer is pending does not restart it.
        startTimeOutTimer();

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The id of the network being dropped is handed to WifiManagerUtil before WifiManager is
        // told to disconnect.
        if (wifiManager.getConnectionInfo() != null) {
            int networkIdToRemove = wifiManager.getConnectionInfo().getNetworkId();
            WifiManagerUtil.getInstance().removeNetwork(networkIdToRemove, null, mContext);
        }
        wifiManager.disconnect();
    }

    public void tearDown () {
        Log.d (TAG, "tearDown");

        unregisterReceivers();
        // Unregistering first stops new broadcasts from scheduling work. Nulling the callback
        // turns any delayed notification that is already posted into a no-op.
        clearTimeOutTimer();
        mContext = null;
        mWifiDisconnectDataModelCallback =  null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String actionName = intent.getAction();

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(actionName)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Any network-state broadcast whose NetworkInfo is not connected counts as the
            // disconnect. The fallback timer is cancelled and the callback is posted 3000 ms
            // later. Each such broadcast posts its own delayed notification.
            if (!NetworkUtil.getInstance().isWiFiConnected(networkInfo)) {
                clearTimeOutTimer();
                new Handler(mLooper).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWifiDisconnectDataModelCallback != null) {
                            mWifiDisconnectDataModelCallback.onDisconnectedFromCurrentWifi();
                        }
                    }
                }, WIFI_DISCONNECT_NOTIFICATION_DELAY_IN_MS);
            }
        }
    }

    private void registerReceivers() {
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(this, intentFilter);
        }
    }

    private void unregisterReceivers() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    private void startTimeOutTimer() {
        // Both fields being null means no timer is pending; this guard keeps at most one timeout
        // queued at a time.
        if (mDisconnectTimeoutHandler == null && mDisconnectTimeoutRunnable == null) {
            mDisconnectTimeoutHandler = new Handler(mLooper);
            mDisconnectTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeoutTimerFired();
                }
            };

            mDisconnectTimeoutHandler.postDelayed(mDisconnectTimeoutRunnable, WIFI_DISCONNECT_NOTIFICATION_TIMEOUT_IN_MS);
        }
    }

    private void clearTimeOutTimer() {
        // Removing the runnable and nulling both fields lets a later startTimeOutTimer schedule a
        // fresh timeout.
        if (mDisconnectTimeoutHandler != null && mDisconnectTimeoutRunnable != null) {
            Log.d (TAG, "clearTimeOutTimer");

            mDisconnectTimeoutHandler.removeCallbacks(mDisconnectTimeoutRunnable);

            mDisconnectTimeoutRunnable = null;
            mDisconnectTimeoutHandler = null;
        }
    }

    /**
     * Fallback path, reached when no broadcast cleared the timer within 5000 ms of disconnect.
     */
    private void onTimeoutTimerFired() {
        Log.d (TAG, "onTimeoutTimerFired");

        if (mWifiDisconnectDataModelCallback != null) {
            mWifiDisconnectDataModelCallback.onDisconnectedFromCurrentWifi();
        }
    }
}
