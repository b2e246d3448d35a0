/*
 * Runs one Wi-Fi connection attempt for a request and reports its progress to every registered
 * callback through setWifiConnectStatus, which also records the latest status type. connect
 * reports CONNECTING and starts a 3-second delay. The delay then checks that a user with a phone
 * number is set, waits for any Wi-Fi connect already in progress to settle, and drops the current
 * network through WifiDisconnectDataModelImpl. Only then does it add, enable and save a fresh
 * configuration for the requested network. A broadcast receiver turns Wi-Fi, supplicant and
 * network state events into status changes, and a 20-second handler timer reports a timeout.
 * reset, which tearDown calls, clears the request, ids, handlers, receiver and disconnect helper.
 */
package com.veltero.access.datamodel.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.WifiManagerUtil;
import com.veltero.core.Log;
import com.veltero.core.data.DataModelImpl;
import com.veltero.core.util.NetworkUtil;

import java.util.List;

/**
 * Implementing the disconnect callback lets the connect flow resume in
 * onDisconnectedFromCurrentWifi once the network that was up before is gone.
 */
public class WifiConnectDataModelImpl extends DataModelImpl<WifiConnectDataModelCallback> implements WifiConnectDataModel, WifiDisconnectDataModelImpl.WifiDisconnectDataModelCallback {
    private static final String TAG = "WifiConnectDataModel";
    /**
     * Wait between connect() and the first check, so a request that arrives while the device is
     * busy with Wi-Fi is not acted on at once.
     */
    private static final int WIFI_START_CONNECT_DELAY_IN_MS = 3000;
    /**
     * 20 000 ms, counted from the start of connectToRequestedNetwork until TIMED_OUT is reported,
     * unless clearTimeOutTimer runs first.
     */
    private static final int WIFI_CONNECT_NOTIFICATION_TIMEOUT_IN_MS = 1000 * 20;

    /**
     * Created only when Wi-Fi is already connected at initiateConnect. It is torn down and nulled
     * in onDisconnectedFromCurrentWifi or reset.
     */
    private WifiDisconnectDataModelImpl mWifiDisconnectDataModelImpl = null;

    /**
     * The receiver reads this while waiting for an earlier connect to end, and only finishes the
     * wait while the value is still CONNECTING.
     */
    private int mWifiConnectStatusType = WifiConnectStatusType.UNKNOWN.getValue();
    private WifiConnectDataModelRequest mWifiConnectDataModelRequest = null;
    private WifiInfo mWifiInfo = null;
    /**
     * -1 means this attempt has added no network. It is set from addNetwork, and the error states
     * use it to remove the network again.
     */
    private int mNetId = -1;
    /**
     * Requested SSID without quotes. The receiver wraps it in quotes again to compare it with
     * WifiInfo.getSSID().
     */
    private String mSSID = "";

    private Handler mConnectionDelayHandler = null;
    private Runnable mConnectionDelayRunnable = null;
    /**
     * Switches the NETWORK_STATE_CHANGED handling between waiting for an earlier connect to settle
     * (true) and following this attempt's progress (false).
     */
    private boolean mIsWaitingForInitialWifiToFinish = false;
    private ConnectDataModelBroadCastReceiver mBroadCastReceiver = null;
    private Handler mConnectTimeoutHandler = null;
    private Runnable mConnectTimeoutRunnable = null;

    /**
     * reset changes the status type to IDLE without notifying callbacks, so listeners get no final
     * status from teardown.
     */
    @Override
    public void tearDown() {
        Log.d(TAG, "tearDown");
        reset();
    }

    /**
     * A second call while the delay is pending replaces the request and reports CONNECTING again.
     * It does not restart the delay, because startConnectionDelayTimer skips scheduling when a
     * runnable already exists.
     */
    @Override
    public void connect(WifiConnectDataModelRequest wifiConnectDataModelRequest) {
        Log.d(TAG, "connect");
        mWifiConnectDataModelRequest = wifiConnectDataModelRequest;
        setStateAsConnecting();
        startConnectionDelayTimer();
    }

    /**
     * The receiver is unregistered first because registerForNetworkStateChangeNotification does
     * nothing while mBroadCastReceiver is set. Without this step, connectToRequestedNetwork could
     * not register a fresh receiver in progress mode.
     */
    private void onInitialWifiConnectOperationCompleted() {
        Log.d(TAG, "onInitialWifiConnectOperationCompleted");
        unRegisterForNetworkStateChangeNotification();
        mIsWaitingForInitialWifiToFinish = false;
        initiateConnect();
    }

    /**
     * Does nothing once reset has cleared the request. If Wi-Fi is disabled it reports an error.
     * If a network is connected it disconnects first, and the flow continues in
     * onDisconnectedFromCurrentWifi; otherwise it connects directly.
     */
    private void initiateConnect() {
        Log.d(TAG, "initiateConnect");
        if (mWifiConnectDataModelRequest != null) {
            if (getWifiManager() != null && getWifiManager().isWifiEnabled()) {
                boolean isWiFiConnected = NetworkUtil.getInstance().isWiFiConnected(mContext);
                if (isWiFiConnected) {
                    mWifiDisconnectDataModelImpl = new WifiDisconnectDataModelImpl(mContext, this);
                    mWifiDisconnectDataModelImpl.disconnect();
                } else {
                    connectToRequestedNetwork();
                }
            } else {
                setStateAsWifiDisabledError();
            }
        }
    }

    @Override
    public void onDisconnectedFromCurrentWifi() {
        Log.d(TAG, "onDisconnectedFromCurrentWifi");
        if (mWifiDisconnectDataModelImpl != null) {
            mWifiDisconnectDataModelImpl.tearDown();
            mWifiDisconnectDataModelImpl = null;
        }
        connectToRequestedNetwork();
    }

    /**
     * True for states during association and key exchange, which the receiver reports as
     * AUTHENTICATING. Any enum value not listed throws IllegalArgumentException.
     */
    private static boolean isHandshakeState(SupplicantState state) {
        switch (state) {
            case ASSOCIATED:
            case ASSOCIATING:
            case AUTHENTICATING:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return true;
            case COMPLETED:
            case DISCONNECTED:
            case DORMANT:
            case INACTIVE:
            case INTERFACE_DISABLED:
            case INVALID:
            case SCANNING:
            case UNINITIALIZED:
                return false;
            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    /**
     * Builds a configuration, replaces any saved entry with the same quoted SSID, then adds,
     * enables and saves it. Success only registers the receiver, and the connected state comes
     * later from broadcasts. A null configuration is reported as an authentication error: for
     * example, a WPA request with password "" and isOpen false matches no branch in
     * getWifiConfiguration.
     */
    private void connectToRequestedNetwork() {
        Log.d(TAG, "connectToRequestedNetwork");

        if (mWifiConnectDataModelRequest != null) {
            // Started before any step can fail, so each failure branch below must clear it to keep
            // a later TIMED_OUT from following an error status.
            startTimeOutTimer();
            WifiConfiguration wifiConfiguration = getWifiConfiguration(mWifiConnectDataModelRequest, mWifiConnectDataModelRequest.getPassword());

            if (wifiConfiguration == null) {
                clearTimeOutTimer();
                setStateAsAuthenticateError();
            } else {
                // Cleared so an id from an earlier attempt is not taken as a match when no saved
                // SSID equals this one.
                mNetId = -1;
                List<WifiConfiguration> wifiConfigurations = getWifiManager().getConfiguredNetworks();
                if (wifiConfigurations != null) {
                    for (WifiConfiguration configuration : wifiConfigurations) {
                        // Both sides hold the quoted form, because getWifiConfiguration wraps the
                        // SSID in quotes.
                        if (configuration.SSID != null && configuration.SSID.equals(wifiConfiguration.SSID)) {
                            mNetId = configuration.networkId;
                            break;
                        }
                    }
                }

                if (mNetId == -1) {
                    Log.d(TAG, "Network not found in saved configurations, adding ...");
                } else {
                    Log.d(TAG, "Network found in saved configurations, removing ...");
                    // The old saved entry is removed so that addNetwork below creates a fresh
                    // entry with the new credentials.
                    WifiManagerUtil.getInstance().removeNetwork(mNetId, null, mContext);
                }

                // addNetwork returns -1 when the configuration is rejected, and that is reported
                // as an enable-network error.
                mNetId = getWifiManager().addNetwork(wifiConfiguration);

                if (mNetId == -1) {
                    clearTimeOutTimer();
                    setStateAsEnableNetworkError();
                } else {
                    // Strip the surrounding quotes from the configured SSID
                    mSSID = wifiConfiguration.SSID.substring(1, wifiConfiguration.SSID.length() - 1);
                    // The second argument true asks the platform to disable the other configured
                    // networks, so the device attempts this one.
                    boolean operationSuccess = getWifiManager().enableNetwork(mNetId, true);

                    if (!operationSuccess) {
                        clearTimeOutTimer();
                        setStateAsEnableNetworkError();
                    } else {
                        getWifiManager().saveConfiguration();
                        registerForNetworkStateChangeNotification();
                    }
                }
            }
        }
    }

    /**
     * The response carries the network id from addNetwork and the WifiInfo the receiver stored
     * when it saw the completed connection.
     */
    private void onWifiConnected() {
        if (mWifiConnectDataModelRequest != null) {
            WifiConnectDataModelResponse wifiConnectDataModelResponse = new WifiConnectDataModelResponse(mWifiConnectDataModelRequest, mNetId, mWifiInfo, 0.0);
            setStateAsConnected(wifiConnectDataModelResponse);
        }
    }

    /**
     * Looked up from the context on each call. It returns null only when there is no context.
     */
    private WifiManager getWifiManager() {
        return (mContext != null) ? (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE) : null;
    }

    private void setWifiConnectStatus(int newWifiConnectStatusType, String message) {
        setWifiConnectStatus(newWifiConnectStatusType, message, null);
    }

    /**
     * Drops the update when no request is set, so statuses that arrive after reset reach no
     * listener. Otherwise it records the type and notifies each callback with the request, the
     * status and the response, which is null for every state except connected.
     */
    private void setWifiConnectStatus(int newWifiConnectStatusType, String message, WifiConnectDataModelResponse wifiConnectDataModelResponse) {
        if (mWifiConnectDataModelRequest != null) {
            Log.d(TAG, "[SSID: " + mWifiConnectDataModelRequest.getSSID() + "] " + message);
            mWifiConnectStatusType = newWifiConnectStatusType;
            WifiConnectStatus wifiConnectStatus = new WifiConnectStatus(newWifiConnectStatusType, message);
            for (WifiConnectDataModelCallback callback : mCallbacks) {
                callback.onConnectStatusUpdate(mWifiConnectDataModelRequest, wifiConnectStatus, wifiConnectDataModelResponse);
            }
        }
    }

    /**
     * Checks WEP first, then WPA/WPA2, then open. Secured types need a non-null, non-empty
     * password, and the SSID is wrapped in quotes. A request whose flags and password fit no
     * branch returns null.
     */
    private WifiConfiguration getWifiConfiguration(WifiConnectDataModelRequest wifiConnectDataModelRequest, String password) {
        WifiConfiguration wifiConfig = null;

        if (wifiConnectDataModelRequest.isWEP() && password != null && password.length() > 0) {
            Log.d(TAG, "Getting WEP Configuration");
            wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + wifiConnectDataModelRequest.getSSID() + "\"";
            // WEP uses no key management, and both open and shared authentication are allowed.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            int length = password.length();
            // Hex keys of a valid WEP length are used raw, anything else is treated as an ASCII key
            if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                wifiConfig.wepKeys[0] = password;
            } else {
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
            }
        } else if ((wifiConnectDataModelRequest.isWPA() || wifiConnectDataModelRequest.isWPA2()) && password != null && password.length() > 0) {
            Log.d(TAG, "Getting WPA/WPA2 Configuration");
            wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + wifiConnectDataModelRequest.getSSID() + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // Exactly 64 hex characters are taken as a raw key; any other password, such as
            // "mypassword", is stored quoted as a passphrase.
            if (password.matches("[0-9A-Fa-f]{64}")) {
                wifiConfig.preSharedKey = password;
            } else {
                wifiConfig.preSharedKey = "\"" + password + "\"";
            }
        } else if (wifiConnectDataModelRequest.isOpen()) {
            Log.d(TAG, "Getting open Configuration");
            wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + wifiConnectDataModelRequest.getSSID() + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        return wifiConfig;
    }

    /**
     * Bound to the calling thread's looper, so the broadcast handling runs on that thread. A call
     * made while a receiver is registered does nothing.
     */
    private void registerForNetworkStateChangeNotification() {
        if (mContext != null && mBroadCastReceiver == null) {
            Log.d(TAG, "registerForNetworkStateChangeNotification");
            mBroadCastReceiver = new ConnectDataModelBroadCastReceiver(Looper.myLooper());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mBroadCastReceiver, intentFilter);
        }
    }

    /**
     * Nulling the field lets the next register call create a new receiver.
     */
    private void unRegisterForNetworkStateChangeNotification() {
        if (mContext != null && mBroadCastReceiver != null) {
            Log.d(TAG, "unRegisterForNetworkStateChangeNotification");
            mContext.unregisterReceiver(mBroadCastReceiver);
            mBroadCastReceiver = null;
        }
    }

    /**
     * Cancels the given timer when it is non-null.
     */
    private void tryCancelTimer(final CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The request is nulled first so that nothing done here, or by a late broadcast or timer, can
     * notify callbacks.
     */
    private void reset() {
        mWifiConnectDataModelRequest = null;
        mWifiConnectStatusType = WifiConnectStatusType.IDLE.getValue();
        clearConnectionDelayTimer();
        mIsWaitingForInitialWifiToFinish = false;
        mNetId = -1;
        mSSID = "";
        mWifiInfo = null;
        clearTimeOutTimer();

        unRegisterForNetworkStateChangeNotification();

        if (mWifiDisconnectDataModelImpl != null) {
            mWifiDisconnectDataModelImpl.tearDown();
            mWifiDisconnectDataModelImpl = null;
        }
    }

    /**
     * Each setStateAs helper pairs a status type with a string resource, so all of them need
     * mContext to be set.
     */
    private void setStateAsConnecting() {
        setWifiConnectStatus(WifiConnectStatusType.CONNECTING.getValue(), mContext.getResources().getString(R.string.connect_connecting_message));
    }

    private void setStateAsAuthenticating() {
        setWifiConnectStatus(WifiConnectStatusType.AUTHENTICATING.getValue(), mContext.getResources().getString(R.string.connect_authenticating_message));
    }

    private void setStateAsObtainingIPAddress() {
        setWifiConnectStatus(WifiConnectStatusType.OBTAINING_IP_ADDRESS.getValue(), mContext.getResources().getString(R.string.connect_obtaining_ip_address_message));
    }

    private void setStateAsConnected(WifiConnectDataModelResponse wifiConnectDataModelResponse) {
        setWifiConnectStatus(WifiConnectStatusType.CONNECTED.getValue(), mContext.getResources().getString(R.string.connect_connected_state_message), wifiConnectDataModelResponse);
    }

    /**
     * After reporting, removes the network this attempt added, if any, by id and stripped SSID.
     */
    private void setStateAsEnableNetworkError() {
        setWifiConnectStatus(WifiConnectStatusType.CONNECT_ERROR_ENABLE_NETWORK.getValue(), mContext.getResources().getString(R.string.connect_enable_network_error_message));
        if (mNetId != -1) {
            WifiManagerUtil.getInstance().removeNetwork(mNetId, mSSID, mContext);
        }
    }

    /**
     * Removes the added network as well, but only when a WifiManager is available.
     */
    private void setStateAsAuthenticateError() {
        setWifiConnectStatus(WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue(), mContext.getResources().getString(R.string.connect_authentication_error_message));

        WifiManager wifiManager = getWifiManager();
        if (mNetId != -1 && wifiManager != null) {
            WifiManagerUtil.getInstance().removeNetwork(mNetId, mSSID, mContext);
        }
    }

    private void setStateAsPhoneMissingError() {
        setWifiConnectStatus(WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue(), mContext.getResources().getString(R.string.connect_phone_number_missing_message));
    }

    private void setStateAsWifiDisabledError() {
        setWifiConnectStatus(WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue(), mContext.getResources().getString(R.string.connect_wifi_disabled_state_message));
    }

    private void setStateAsWifiDisconnected() {
        setWifiConnectStatus(WifiConnectStatusType.DISCONNECTED.getValue(), mContext.getResources().getString(R.string.connect_disconnected_state_message));
    }

    private void setStateAsTimedOut() {
        setWifiConnectStatus(WifiConnectStatusType.TIMED_OUT.getValue(), mContext.getResources().getString(R.string.connect_timed_out));
    }

    /**
     * Only one delay can be pending. The handler uses the calling thread's looper, so the delayed
     * step runs on that thread.
     */
    private void startConnectionDelayTimer() {
        if (mConnectionDelayHandler == null && mConnectionDelayRunnable == null) {
            mConnectionDelayHandler = new Handler(Looper.myLooper());
            mConnectionDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    onConnectionDelayTimerFired();
                }
            };
            mConnectionDelayHandler.postDelayed(mConnectionDelayRunnable, WIFI_START_CONNECT_DELAY_IN_MS);
        }
    }

    /**
     * Both references are dropped so that startConnectionDelayTimer can schedule again.
     */
    private void clearConnectionDelayTimer() {
        if (mConnectionDelayHandler != null && mConnectionDelayRunnable != null) {
            Log.d(TAG, "clearConnectionDelayTimer");
            mConnectionDelayHandler.removeCallbacks(mConnectionDelayRunnable);
            mConnectionDelayRunnable = null;
            mConnectionDelayHandler = null;
        }
    }

    /**
     * If reset has cleared the request by now, nothing further happens. A missing phone number is
     * reported before any Wi-Fi work starts. If a connect is already in progress, the receiver is
     * registered in waiting mode instead of connecting now.
     */
    private void onConnectionDelayTimerFired() {
        clearConnectionDelayTimer();

        if (mWifiConnectDataModelRequest != null) {
            if (!UserUtil.getInstance().isUserLoggedInAndPhoneSet()) {
                setStateAsPhoneMissingError();
            } else {
                Log.d(TAG, "onConnectionDelayTimerFired");
                if (NetworkUtil.getInstance().isWiFiConnecting(mContext)) {
                    Log.d(TAG, "A Wi-Fi connect operation in progress. Waiting it to complete ...");
                    mIsWaitingForInitialWifiToFinish = true;
                    registerForNetworkStateChangeNotification();
                } else {
                    initiateConnect();
                }
            }
        }
    }

    /**
     * The guard keeps a second call from replacing the pending timeout.
     */
    private void startTimeOutTimer() {
        if (mConnectTimeoutHandler == null && mConnectTimeoutRunnable == null) {
            mConnectTimeoutHandler = new Handler(Looper.myLooper());
            mConnectTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeoutTimerFired();
                }
            };
            mConnectTimeoutHandler.postDelayed(mConnectTimeoutRunnable, WIFI_CONNECT_NOTIFICATION_TIMEOUT_IN_MS);
        }
    }

    private void clearTimeOutTimer() {
        if (mConnectTimeoutHandler != null && mConnectTimeoutRunnable != null) {
            Log.d(TAG, "clearTimeOutTimer");
            mConnectTimeoutHandler.removeCallbacks(mConnectTimeoutRunnable);
            mConnectTimeoutRunnable = null;
            mConnectTimeoutHandler = null;
        }
    }

    /**
     * The references are nulled so that clearTimeOutTimer has nothing left to remove and a later
     * start can schedule again.
     */
    private void onTimeoutTimerFired() {
        Log.d(TAG, "onTimeoutTimerFired");
        setStateAsTimedOut();
        mConnectTimeoutRunnable = null;
        mConnectTimeoutHandler = null;
    }

    /**
     * Each broadcast is re-posted with no delay to the looper captured at registration, so state
     * is changed on that thread and not on the thread that delivered it.
     */
    private class ConnectDataModelBroadCastReceiver extends BroadcastReceiver {
        private Looper mLooper = null;

        public ConnectDataModelBroadCastReceiver(Looper looper) {
            mLooper = looper;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            new Handler(mLooper).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String actionName = intent.getAction();
                    // Only a change to DISABLED is acted on; the other Wi-Fi states are ignored.
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(actionName)) {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                            clearTimeOutTimer();
                            setStateAsWifiDisabledError();
                        }
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(actionName)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // In progress mode, a connected network counts only if the supplicant is
                        // COMPLETED and the SSID matches. The obtaining-address detail is reported
                        // as its own status.
                        if (!mIsWaitingForInitialWifiToFinish) {
                            if (NetworkUtil.getInstance().isWiFiConnected(networkInfo)) {
                                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

                                mWifiInfo = wifiManager.getConnectionInfo();
                                Log.d(TAG, mWifiInfo.getSupplicantState().toString());

                                // Example: with mSSID Home the check compares "\"Home\"" with
                                // getSSID(), so a connection to any other network leaves the
                                // attempt running.
                                if (mWifiInfo != null && mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED && ("\"" + mSSID + "\"").equals(mWifiInfo.getSSID())) {
                                    clearTimeOutTimer();
                                    onWifiConnected();
                                    unRegisterForNetworkStateChangeNotification();
                                }
                            } else if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                                setStateAsObtainingIPAddress();
                            }
                        } else {
                            // In waiting mode, the earlier operation counts as finished only while
                            // the status is still CONNECTING and the Wi-Fi network has reached
                            // DISCONNECTED or CONNECTED.
                            if (mWifiConnectStatusType == WifiConnectStatusType.CONNECTING.getValue() && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && (networkInfo.getState() == NetworkInfo.State.DISCONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                                onInitialWifiConnectOperationCompleted();
                            }
                        }
                    } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equalsIgnoreCase(actionName)) {
                        SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        if (isHandshakeState(supplicantState)) {
                            setStateAsAuthenticating();
                        } else if (supplicantState == SupplicantState.DISCONNECTED) {
                            // Only an authentication failure ends the attempt; other disconnects
                            // are ignored, and a missing extra reads as -1.
                            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                            if (error == WifiManager.ERROR_AUTHENTICATING) {
                                clearTimeOutTimer();
                                setStateAsAuthenticateError();
                                unRegisterForNetworkStateChangeNotification();
                            }
                        }
                    }
                }
            }, 0);
        }
    }
}
