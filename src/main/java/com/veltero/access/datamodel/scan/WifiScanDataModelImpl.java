/*
 * Runs wifi scans and publishes their status, error code and results to callbacks, kept as a
 * single shared instance. scan asks WifiManager to start and posts status changes through a
 * Handler. Results arrive as a local broadcast carrying a WifiScanResponse, picked up by the
 * receiver that setContext registers. The receiver looks up each SSID and BSSID pair in local
 * storage and merges the scanned security flags into the stored access points before notifying.
 * setContext must run before scan, which reads mContext, and tearDown unregisters the receiver.
 * Callbacks read the shared fields through the getters after onWifiScanStateUpdated.
 */
package com.veltero.access.datamodel.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import bolts.Continuation;
import bolts.Task;

import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.data.DataModelImpl;

import java.util.ArrayList;
import java.util.List;

public class WifiScanDataModelImpl extends DataModelImpl<WifiScanDataModelCallback> implements WifiScanDataModel {

    private static final String TAG = WifiScanDataModelImpl.class.getSimpleName();

    private static WifiScanDataModelImpl mInstance = new WifiScanDataModelImpl();

    /**
     * Becomes null when a response carries no results, so getResults may return null.
     */
    private List<WifiAccessPoint> mWifiScanResults = new ArrayList<>();

    private WifiScanStatus mWifiScanStatus = WifiScanStatus.UNKNOWN;

    private WifiScanResultErrorCode mResultErrorCode = WifiScanResultErrorCode.UNKNOWN;

    /**
     * Prevents double registration when setContext is called repeatedly. tearDown resets it so a
     * later setContext registers again.
     */
    private boolean mIsBroadcastReceiverRegistered = false;

    private WifiScanBroadCastReceiver mWifiScanBroadCastReceiver = new WifiScanBroadCastReceiver();


    public static WifiScanDataModelImpl getInstance() {
        return mInstance;
    }

    /**
     * Private constructor keeps the data model a singleton
     */
    private WifiScanDataModelImpl() {}



    @Override
    public void setContext(Context context) {
        super.setContext(context);

        if(mContext != null && !mIsBroadcastReceiverRegistered) {
            mIsBroadcastReceiverRegistered = true;
            IntentFilter wifiScanIntentFilter = new IntentFilter();
            wifiScanIntentFilter.addAction(SCAN_ACTION);
            // The receiver is registered on the application context, so it is not tied to the
            // lifetime of an activity passed in.
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mWifiScanBroadCastReceiver, wifiScanIntentFilter);
        }
    }

    @Override
    public void tearDown() {
        // Only the receiver is removed here; callbacks, status and cached results stay as they
        // are.
        if(mContext != null && mIsBroadcastReceiverRegistered) {
            mIsBroadcastReceiverRegistered = false;
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mWifiScanBroadCastReceiver);
        }
    }


    @Override
    public void scan() {
        Log.d(TAG, "scan");
        // The status field changes to SCANNING at once, because NotifyCallbackRunnable's
        // constructor writes it. Only the callback invocation is posted.
        notifyCallbackAsync(WifiScanStatus.SCANNING, WifiScanResultErrorCode.UNKNOWN, 0L);

        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        // A scan can run if wifi is on or background scanning is available; otherwise
        // SCAN_UNAVAILABLE is reported after 100 ms.
        if(!wifiManager.isWifiEnabled() && !wifiManager.isScanAlwaysAvailable()) {
            notifyCallbackAsync(WifiScanStatus.IDLE, WifiScanResultErrorCode.SCAN_UNAVAILABLE, 100L);
        } else {
            // A successful start posts nothing more here. The next update comes with the results
            // broadcast.
            boolean scanStarted = wifiManager.startScan();

            // If wifi scan didn't start report the failure to the callbacks
            if(!scanStarted) {
                notifyCallbackAsync(WifiScanStatus.IDLE, WifiScanResultErrorCode.START_SCAN_FAILED, 100L);
            }
        }
    }


    @Override
    public WifiScanStatus getStatus() {
        return mWifiScanStatus;
    }

    @Override
    public List<WifiAccessPoint> getResults() {
        return mWifiScanResults;
    }

    @Override
    public WifiScanResultErrorCode getErrorCode() {
        return mResultErrorCode;
    }

    /**
     * The constructor writes the shared status and error fields when the runnable is created; run
     * only notifies. For example, when scan posts SCANNING and then IDLE with SCAN_UNAVAILABLE,
     * both fields already read IDLE before either runnable runs, so both notifications see IDLE.
     */
    private class NotifyCallbackRunnable implements Runnable {

        public NotifyCallbackRunnable(WifiScanStatus scanStatus, WifiScanResultErrorCode errorCode) {
            mWifiScanStatus = scanStatus;
            mResultErrorCode = errorCode;
        }

        @Override
        public void run() {

            for(WifiScanDataModelCallback callback: mCallbacks) {
                callback.onWifiScanStateUpdated();
            }
        }
    }


    private void notifyCallbackAsync(WifiScanStatus scanStatus, WifiScanResultErrorCode errorCode, long delay) {

        // The no-argument Handler binds to the calling thread's Looper, so scan must be called on
        // a thread that has one. The callbacks then run on that thread.
        Handler h = new Handler();
        h.postDelayed(new NotifyCallbackRunnable(scanStatus, errorCode), delay);

    }


    private LocalDBStorage getLocalStorage() {
        return LocalDBStorage.getInstance();
    }

    /**
     * Relies on the storage result being index-aligned with the scan results, with null entries
     * for pairs that have no stored access point.
     */
    private class WifiAccessPointResultContinuation implements Continuation<List<WifiAccessPoint>, Void> {

        private List<WifiScanResult> mScanResults;

        public WifiAccessPointResultContinuation(List<WifiScanResult> wifiScanResults) {
            mScanResults = wifiScanResults;
        }

        @Override
        public Void then(Task<List<WifiAccessPoint>> task) throws Exception {

            List<WifiAccessPoint> wifiAccessPoints = task.getResult();

            // A null list leaves the previous results in place but still notifies callbacks.
            if(wifiAccessPoints != null) {

                for (int i = 0; i < wifiAccessPoints.size(); i ++) {

                    WifiAccessPoint wifiAccessPoint = wifiAccessPoints.get(i);
                    WifiScanResult wifiScanResult = mScanResults.get(i);

                    // If wifi access point is null then initialize
                    if(wifiAccessPoint == null) {
                        // An access point not found in storage is built from the scan alone and is
                        // not persisted here.
                        wifiAccessPoint = new WifiAccessPoint();
                        wifiAccessPoint.setSSID(wifiScanResult.getScanResult().SSID);
                        wifiAccessPoint.setBSSID(wifiScanResult.getScanResult().BSSID);
                        wifiAccessPoint.setIsOpen(wifiScanResult.isOpen());
                        wifiAccessPoint.setIsWEP(wifiScanResult.isWEP());
                        wifiAccessPoint.setIsWPA(wifiScanResult.isWPA());
                        wifiAccessPoint.setIsWPA2(wifiScanResult.isWPA2());
                    } else {
                        // Update the security fields whenever the wifi ap is scanned
                        wifiAccessPoint.setIsOpen(wifiScanResult.isOpen());
                        wifiAccessPoint.setIsWEP(wifiScanResult.isWEP());
                        wifiAccessPoint.setIsWPA(wifiScanResult.isWPA());
                        wifiAccessPoint.setIsWPA2(wifiScanResult.isWPA2());
                    }
                    wifiAccessPoints.set(i, wifiAccessPoint);
                }
                // The storage list is filled in place and then published as the current results.
                mWifiScanResults = wifiAccessPoints;

                for(WifiScanDataModelCallback callback: mCallbacks) {
                    callback.onWifiScanStateUpdated();
                }
            } else {

                for(WifiScanDataModelCallback callback: mCallbacks) {
                    callback.onWifiScanStateUpdated();
                }
            }

            return null;
        }
    }

    private class WifiScanBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(SCAN_ACTION.equalsIgnoreCase(intent.getAction())) {

                // Status becomes IDLE on every scan broadcast, before any stored access points are
                // resolved.
                mWifiScanStatus = WifiScanStatus.IDLE;

                WifiScanResponse wifiScanResponse = intent.getParcelableExtra(EXTRA_RESULT_SCAN_ACTION);

                // Callbacks fire here unless a storage lookup starts; in that case the
                // continuation notifies them instead. If the broadcast has no response extra, the
                // error code and results stay unchanged and callbacks still fire.
                boolean callCallback = true;

                if(wifiScanResponse != null){

                    mResultErrorCode = wifiScanResponse.getErrorCode();

                    List<WifiScanResult> wifiScanResults = wifiScanResponse.getScanResults();

                    if(wifiScanResults == null || wifiScanResults.size() <= 0) {
                        mWifiScanResults = null;
                    } else {

                        callCallback = false;

                        List<Pair<String, String>> ssidBssidPairList = new ArrayList<>();
                        for (int i = 0; i < wifiScanResults.size(); i++) {
                            WifiScanResult wifiScanResult = wifiScanResults.get(i);

                            String ssid = wifiScanResult.getScanResult().SSID;
                            String bssid = wifiScanResult.getScanResult().BSSID;

                            ssidBssidPairList.add(new Pair<String, String>(ssid, bssid));
                        }

                        getLocalStorage().getWifiAccessPointsForSSIDBSSIDAsync(ssidBssidPairList).continueWith(
                                new WifiAccessPointResultContinuation(wifiScanResults)
                        );
                    }

                }

                if(callCallback) {

                    for (WifiScanDataModelCallback callback : mCallbacks) {
                        callback.onWifiScanStateUpdated();
                    }
                }
            }
        }
    }
}
