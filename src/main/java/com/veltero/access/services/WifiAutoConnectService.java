/*
 * Each time this wakeful intent service is started, it tries to join a nearby Wi-Fi access point
 * that has a password stored in local storage. doWakefulWork posts a runnable to a private handler
 * thread, then blocks on a one-count latch until the runnable calls finish, so the wakelock is
 * held for the whole asynchronous attempt. The runnable matches scan results against stored
 * passwords, sorts them strongest first and drops expired or blocked entries. It then walks the
 * list through a connect data model, whose status callbacks decide whether to retry the same
 * point, move to the next one or stop. The latch field and the runnable's list index are the state
 * shared across these calls.
 */
package com.veltero.access.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectDataModel;
import com.veltero.access.datamodel.connect.WifiConnectDataModelCallback;
import com.veltero.access.datamodel.connect.WifiConnectDataModelImpl;
import com.veltero.access.datamodel.connect.WifiConnectDataModelRequest;
import com.veltero.access.datamodel.connect.WifiConnectDataModelResponse;
import com.veltero.access.datamodel.connect.WifiConnectStatus;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.datamodel.scan.WifiScanResult;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.storage.WifiAccessPointContract;
import com.veltero.core.util.NetworkUtil;
import com.veltero.core.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WifiAutoConnectService
        extends WakefulIntentService {

    private static final String TAG = "WifiAutoConnectService";

    /**
     * Created and started in onCreate and quit in onDestroy; its looper backs mHandler, so the
     * runnable executes here rather than on the intent worker thread.
     */
    private HandlerThread mThread;

    private Handler mHandler;           // Runs the auto-connect work on the background thread

    /**
     * Replaced for every intent with a count of one; the runnable's finish counts it down, and
     * that is what lets doWakefulWork return.
     */
    private CountDownLatch mCountDownLatch;     // Released when the auto-connect run finishes

    private WifiAutoConnectRunnable mWifiAutoConnectRunnable;

    public WifiAutoConnectService() {
        super("WifiAutoConnectService");
    }

    // ========================================================================================================
    // IntentService Methods
    // ========================================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper is called, because the Handler below is
        // bound to that looper.
        mThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_DISPLAY);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        // A fresh latch per intent is needed because a counted-down latch cannot be reset, and the
        // runnable created next reads this field when it finishes.
        mCountDownLatch = new CountDownLatch(1);
        mWifiAutoConnectRunnable = new WifiAutoConnectRunnable(this);
        mHandler.post(mWifiAutoConnectRunnable); // Holds onto the wakelock

        // If the runnable already called finish, the count is zero and the wait is skipped.
        if (mCountDownLatch.getCount() > 0) {
            try {
                // Blocks the intent worker thread until finish; on interruption the error is
                // logged and the method returns, so the wakelock can be released while the attempt
                // is still running.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the runnable if it is still queued, and quitting the looper discards any other
        // pending messages on the thread.
        mHandler.removeCallbacks(mWifiAutoConnectRunnable);
        mThread.quit();
    }

    // ========================================================================================================
    // Runnable Methods
    // ========================================================================================================

    private class WifiAutoConnectRunnable implements Runnable, WifiConnectDataModelCallback {

        private static final String TAG = "WifiAutoConnectRunnable";

        private Context mContext;
        private WifiConnectDataModel mWifiConnectDataModel = null;
        /**
         * Pairs of a scan result and its stored password, kept in strongest-signal-first order;
         * built once per run.
         */
        private List<Pair<WifiScanResult, String>> mValidWifiAccessPoints = null;
        /**
         * Index of the next entry to try, not of the entry being tried, because
         * tryConnectToNextWifi increments it before connecting.
         */
        private int mCurrentValidWifiAccessPointConnectIndex = 0;
        /**
         * The entry currently being attempted; an authentication retry reconnects to this entry
         * without touching the index.
         */
        private Pair<WifiScanResult, String> mCurrentlyWifiAccessPointConnecting = null;

        public WifiAutoConnectRunnable(Context context) {
            mContext = context;
        }

        /**
         * Every early exit calls finish; returning without it would leave doWakefulWork waiting on
         * the latch forever.
         */
        @Override
        public void run() {

            // Check to see if auto-connect is enabled or not
            if (!WifiAutoConnectUtils.isAutoConnectEnabled(mContext)) {
                Log.d(TAG, "Wi-Fi auto-connect disabled");
                finish();
                return;
            }

            // [*] only on M. Check to see if app has location permission and location services enabled
            if (Utils.isOSM()) {
                // does not have permission to location (not granted)
                if (!Utils.hasLocationPermission(mContext)) {
                    Log.d(TAG, "Its a marshmallow device and app does not have location permission. Ignoring autoconnect");
                    finish();
                    return;
                }

                // location is not turned on
                if (!Utils.isLocationEnabled(mContext)) {
                    Log.d(TAG, "Its a marshmallow device and app has not turned on the location. Ignoring autoconnect");
                    finish();
                    return;
                }
            }

            // Lets walk through the list of scan results and check which of them are whitelisted
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // getScanResults returns the results of the latest scan the system already holds; it
            // does not start a new scan.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<Pair<WifiScanResult, String>> whitelistedScanResults = getWhitelistedScanResults(scanResults);

            // No white listed scan results
            // No point continuing
            if (whitelistedScanResults == null || whitelistedScanResults.size() <= 0) {
                Log.d(TAG, "No white listed Wi-Fi access point found");
                finish();
                return;
            }

            // If wi-fi is already connected, no point continuing
            if (NetworkUtil.getInstance().isWiFiConnected(mContext)) {
                Log.d(TAG, "Wi-Fi is connected. Ignoring autoconnect");
                finish();
                return;
            }

            // Lets sort by signal strength and leave only the ones that have non-expired password
            Collections.sort(whitelistedScanResults, new Comparator<Pair<WifiScanResult, String>>() {

                @Override
                public int compare(Pair<WifiScanResult, String> s1, Pair<WifiScanResult, String> s2) {
                    // The arguments are passed as (s2, s1) so stronger signals sort first: with s1
                    // at -50 dBm and s2 at -70 dBm, compareSignalLevel(-70, -50) is negative and
                    // s1 is placed ahead of s2.
                    return WifiManager.compareSignalLevel(
                            s2.first.getScanResult().level,
                            s1.first.getScanResult().level);
                }

            });

            mValidWifiAccessPoints = new ArrayList<Pair<WifiScanResult, String>>();
            if (whitelistedScanResults != null) {
                for (int i = 0; i < whitelistedScanResults.size(); i++) {
                    Pair<WifiScanResult, String> wifiAccessPointStringPair = whitelistedScanResults.get(i);
                    if (wifiAccessPointStringPair != null) {
                        // All three checks are keyed by the SSID and BSSID pair, and an entry is
                        // kept only if every check returns false.
                        if (!WifiAutoConnectUtils.isPasswordExpiredForWifi(mContext, wifiAccessPointStringPair.first.getScanResult().SSID, wifiAccessPointStringPair.first.getScanResult().BSSID) &&
                                !WifiAutoConnectUtils.isUserBlockedFromWifi(mContext, wifiAccessPointStringPair.first.getScanResult().SSID, wifiAccessPointStringPair.first.getScanResult().BSSID) &&
                                !WifiAutoConnectUtils.hasUserBlockedHimselfFromWifi(mContext, wifiAccessPointStringPair.first.getScanResult().SSID, wifiAccessPointStringPair.first.getScanResult().BSSID)) {
                            mValidWifiAccessPoints.add(wifiAccessPointStringPair);
                        }
                    }
                }
            }

            if (mValidWifiAccessPoints.size() == 0) {
                Log.d(TAG, "No wifi found with un-expired password");

                finish();
            } else {
                Log.d(TAG, "Found " + mValidWifiAccessPoints.size() + " WiFi hotspots");

                // The index is reset before the first attempt, and from then on only
                // tryConnectToNextWifi advances it.
                mCurrentValidWifiAccessPointConnectIndex = 0;
                tryConnectToNextWifi();
            }
        }

        private void tryConnectToNextWifi() {
            // Equality means every entry has been attempted; for example, with 3 entries the index
            // reaches 3 after the third attempt has been started and fails.
            if (mCurrentValidWifiAccessPointConnectIndex == mValidWifiAccessPoints.size()) {
                // We have tried all the hot-stops and still no luck
                finish();
            } else {

                mCurrentlyWifiAccessPointConnecting = mValidWifiAccessPoints.get(mCurrentValidWifiAccessPointConnectIndex);
                // Advancing before connecting means a failure callback that calls this method
                // moves on to the following entry.
                mCurrentValidWifiAccessPointConnectIndex++;

                connectToWifi(mCurrentlyWifiAccessPointConnecting);
            }
        }

        private void connectToWifi(Pair<WifiScanResult, String> wifiAccessPointStringPair) {

            Log.d(TAG, "Trying to auto connecting to " + wifiAccessPointStringPair.first.getScanResult().SSID);

            // Detaches and tears down the previous attempt's model, so its status updates no
            // longer reach this callback before the new model is created.
            resetConnectDataModel();

            // Lets initiate the connection process
            mWifiConnectDataModel = new WifiConnectDataModelImpl();
            mWifiConnectDataModel.setContext(mContext);
            mWifiConnectDataModel.setCallback(this);

            // The request combines the scanned SSID and BSSID, the password from local storage,
            // and the security flags derived from WifiScanResult.
            WifiConnectDataModelRequest wifiConnectDataModelRequest = new WifiConnectDataModelRequest(
                    wifiAccessPointStringPair.first.getScanResult().SSID,
                    wifiAccessPointStringPair.first.getScanResult().BSSID,
                    wifiAccessPointStringPair.second,
                    wifiAccessPointStringPair.first.isOpen(),
                    wifiAccessPointStringPair.first.isWEP(),
                    wifiAccessPointStringPair.first.isWPA(),
                    wifiAccessPointStringPair.first.isWPA2());

            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("SSID", wifiConnectDataModelRequest.getSSID());
            properties.put("BSSID", wifiConnectDataModelRequest.getBSSID());
            // Tracked once per attempt, so each authentication retry on the same access point adds
            // another connect event.
            Analytics.getInstance().trackEvent("WiFiAutoConnect Connect", properties);

            mWifiConnectDataModel.connect(wifiConnectDataModelRequest);
        }

        @Override
        public void onConnectStatusUpdate(WifiConnectDataModelRequest wifiConnectDataModelRequest,
                                          WifiConnectStatus wifiConnectStatus,
                                          WifiConnectDataModelResponse wifiConnectDataModelResponse) {

            String ssid = wifiConnectDataModelRequest.getSSID();
            String bssid = wifiConnectDataModelRequest.getBSSID();
            // The status arrives as an int and is matched against each WifiConnectStatusType's
            // getValue(); any type not listed below is ignored, and the run keeps waiting for a
            // further update.
            int wifiConnectStatusType = wifiConnectStatus.getWifiConnectStatusType();

            // Fire analytics event
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("SSID", ssid);
            properties.put("BSSID", bssid);

            // A successful connection ends the whole run; the remaining entries are never tried.
            if (wifiConnectStatusType == WifiConnectStatusType.CONNECTED.getValue()) {

                // Connection success
                Analytics.getInstance().trackEvent("WiFiAuto Connect Complete", properties);

                finish();

            } else if (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue()) {

                // The counter is raised before the expiry check, so this failure itself can push
                // the entry over into the expired state.
                WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(mContext, ssid, bssid);
                // How many authentication retries happen on one access point depends entirely on
                // when isPasswordExpiredForWifi starts returning true.
                if (WifiAutoConnectUtils.isPasswordExpiredForWifi(mContext, ssid, bssid)) {
                    // Finish connectivity process with this WiFi Access Point
                    properties.put("ErrorMessage", wifiConnectStatus.getMessage());
                    Analytics.getInstance().trackEvent("WiFiAuto Connect Complete", properties);

                    // Try to connect to the next WiFi in the list
                    tryConnectToNextWifi();
                } else {
                    // Re-try connection to the same WiFi
                    connectToWifi(mCurrentlyWifiAccessPointConnecting);
                }

            } else if (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue() ||
                    wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue() ||
                    wifiConnectStatusType == WifiConnectStatusType.DISCONNECTED.getValue() ||
                    wifiConnectStatusType == WifiConnectStatusType.TIMED_OUT.getValue() ||
                    wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_ENABLE_NETWORK.getValue()) {

                // Only the missing-phone case touches notifications; the count passed is the
                // number of valid access points found in this run, or 0 if the list was never
                // built.
                if (wifiConnectStatusType == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue()) {
                    int validNetworksCount = 0;
                    if (mValidWifiAccessPoints != null) {
                        validNetworksCount = mValidWifiAccessPoints.size();
                    }
                    // Shows the notification the first time and updates it in place afterwards, so
                    // repeated runs do not stack duplicates.
                    if (!NotificationManagerUtil.getInstance().isMissingPhoneNumberNotificationVisible(mContext)) {
                        NotificationManagerUtil.getInstance().showMissingPhoneNumberNotification(mContext, validNetworksCount);
                    } else {
                        NotificationManagerUtil.getInstance().updateMissingPhoneNumberNotification(mContext, validNetworksCount);
                    }
                }

                // Finish connectivity process with this WiFi Access Point
                properties.put("ErrorMessage", wifiConnectStatus.getMessage());
                Analytics.getInstance().trackEvent("WiFiAuto Connect Complete", properties);

                // Missing phone and Wi-Fi disabled end the run; disconnected, timed out and
                // enable-network errors move on to the next entry, which finishes the run once the
                // list is exhausted.
                if (wifiConnectStatusType != WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue() &&
                        wifiConnectStatusType != WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue()) {
                    // Try to connect to the next WiFi in the list
                    tryConnectToNextWifi();
                } else {
                    finish();
                }

            }
        }

        /**
         * Tears down the current model before releasing the latch; a second call does nothing
         * further, because counting down a latch already at zero has no effect.
         */
        private void finish() {

            resetConnectDataModel();

            mCountDownLatch.countDown();
        }

        /**
         * The callback is removed before tearDown, and the field is nulled so repeated calls do
         * nothing.
         */
        private void resetConnectDataModel() {
            if (mWifiConnectDataModel != null) {
                mWifiConnectDataModel.removeCallback(this);
                mWifiConnectDataModel.tearDown();
                mWifiConnectDataModel = null;
            }
        }

        /**
         * Looks up each scan result's SSID and BSSID in local storage and keeps only those with a
         * matching row, pairing the result with that row's password column. A null or empty input
         * yields an empty list, never null.
         */
        private List<Pair<WifiScanResult, String>> getWhitelistedScanResults(List<ScanResult> scanResults) {
            List<Pair<WifiScanResult, String>> whiteListedScanResults = new ArrayList<Pair<WifiScanResult, String>>();

            if (scanResults != null && scanResults.size() > 0) {

                // A single readable database handle is opened once and shared by every lookup in
                // the loop.
                SQLiteDatabase db = getLocalStorage().getReadableDatabase();

                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    Cursor cursor = getLocalStorage().getWifiInfo(
                            db,
                            scanResult.SSID,
                            scanResult.BSSID,
                            new String[]{WifiAccessPointContract.WifiAccessPoint.COLUMN_NAME_PASSWORD});
                    if (cursor != null) {
                        try {
                            // Only the first matching row is used; a scan result with no row is
                            // left out of the list.
                            if (cursor.moveToFirst()) {
                                String password = cursor.getString(0);
                                whiteListedScanResults.add(new Pair<WifiScanResult, String>(new WifiScanResult(scanResult), password));
                            }
                        } catch (SQLiteCantOpenDatabaseException e) {
                            // ignore
                        } finally {
                            // Closed in finally so the cursor is released whether the read
                            // succeeds, finds no row or throws.
                            cursor.close();
                        }
                    }
                }
            }

            return whiteListedScanResults;
        }

        private LocalDBStorage getLocalStorage() {
            // Every lookup goes through the LocalDBStorage singleton instead of holding its own
            // storage instance.
            return LocalDBStorage.getInstance();
        }
    }
}
