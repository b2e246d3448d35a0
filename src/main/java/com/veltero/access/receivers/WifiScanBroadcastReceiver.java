/*
 * Turns a finished system Wi-Fi scan into in-app updates for a logged-in user. When scan results
 * are available, it checks location permission and location services first. It then reads the
 * results, sorts them strongest first and sends a WifiScanResponse on
 * WifiScanDataModel.SCAN_ACTION through LocalBroadcastManager. A non-empty list also starts
 * WifiAutoConnectService as wakeful work. Missing permission, disabled location or a
 * SecurityException from getScanResults is sent on the same action instead, as a response with a
 * null list and an error code.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanResponse;
import com.veltero.access.datamodel.scan.WifiScanResultErrorCode;
import com.veltero.access.services.WifiAutoConnectService;
import com.veltero.core.Log;
import com.veltero.core.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiScanBroadcastReceiver extends BroadcastReceiver {

    /**
     * Log tag used when reading the scan results throws.
     */
    private static final String TAG = "WifiScanBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a logged-in user, scan broadcasts are dropped and no local listener is notified.
        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        if (currentUser != null) {
            String action = intent.getAction();

            final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equalsIgnoreCase(action)) {

                // These checks apply only where Utils.isOSM() is true; permission is tested before
                // location, so a device lacking both reports LOCATION_PERMISSION_MISSING.
                if (Utils.isOSM() && !Utils.hasLocationPermission(context)) {
                    raiseErrorNotification(context, WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING);
                } else if (Utils.isOSM() && !Utils.isLocationEnabled(context)) {
                    raiseErrorNotification(context, WifiScanResultErrorCode.LOCATION_DISABLED);
                } else {
                    try {
                        // This call can still throw SecurityException, which the catch below
                        // reports as a missing permission.
                        List<ScanResult> scanResultList = wifi.getScanResults();
                        if (scanResultList != null && scanResultList.size() > 0) {
                            // Sort ScanResult from strongest to weakest signal
                            Collections.sort(scanResultList, new Comparator<ScanResult>() {

                                @Override
                                public int compare(ScanResult s1, ScanResult s2) {
                                    // We want networks with the higher rssi values to be sorted first
                                    return WifiManager.compareSignalLevel(s2.level, s1.level);
                                }
                            });
                        }

                        // A null or empty list is still broadcast, so listeners learn that the
                        // scan finished even when nothing was found.
                        raiseScanCompleteNotification(context, scanResultList);

                        // Auto-connect starts only when at least one network was found.
                        if ((scanResultList != null ? scanResultList.size() : 0) > 0) {
                            startAutoConnect(context);
                        }
                    } catch (SecurityException se) {
                        // The message and cause are logged before listeners get the permission
                        // error.
                        Log.e(TAG, se.getMessage(), se.getCause());
                        raiseErrorNotification(context, WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING);
                    }
                }
            }
        }
    }

    private void startAutoConnect(Context context) {
        Intent autoConnectServiceIntent = new Intent(context, WifiAutoConnectService.class);
        WakefulIntentService.sendWakefulWork(context, autoConnectServiceIntent);
    }

    private void raiseScanCompleteNotification(Context context, List<ScanResult> scanResultList) {
        // A successful scan response always carries the UNKNOWN code together with the result
        // list.
        WifiScanResponse wifiScanResponse = new WifiScanResponse(scanResultList, WifiScanResultErrorCode.UNKNOWN);
        Intent updateStatusIntent = new Intent(WifiScanDataModel.SCAN_ACTION);
        updateStatusIntent.putExtra(WifiScanDataModel.EXTRA_RESULT_SCAN_ACTION, wifiScanResponse);

        // Notify local listeners that the scan data has changed
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateStatusIntent);
    }

    /**
     * The null result list sent here marks the response as failed, and listeners read the reason
     * from errorCode.
     */
    private void raiseErrorNotification(Context context, WifiScanResultErrorCode errorCode) {
        Intent updateStatusIntent = new Intent(WifiScanDataModel.SCAN_ACTION);
        updateStatusIntent
                .putExtra(
                        WifiScanDataModel.EXTRA_RESULT_SCAN_ACTION,
                        new WifiScanResponse(null, errorCode));

        // Notify local listeners that the scan failed
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateStatusIntent);
    }
}
