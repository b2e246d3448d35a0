/*
 * Lists the Wi-Fi access points found by a scan so the user can share one. onCreate binds the
 * state views to this layout, backs a RecyclerView with a ShareWifiListViewAdapter over mWifiList,
 * registers for scan, connectivity and sync events, and starts a scan; onDestroy undoes the three
 * registrations. Each scan update goes through showWifiScanList, which refills mWifiList and
 * chooses the loaded, loading, error or no-data state, logging an analytics event when the state
 * changes. Resume and connectivity changes mark the connected network in the adapter. Of the row
 * actions, only sharing does anything: it opens ShareWifiActivity for a result and notifies the
 * user on success.
 */
package com.veltero.access.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.datamodel.connect.WifiConnectDataModelRequest;
import com.veltero.access.datamodel.connect.WifiConnectStatus;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanResultErrorCode;
import com.veltero.access.ui.controls.ShareWifiListViewAdapter;
import com.veltero.access.ui.controls.WifiListViewAdapter;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiScanListActivity extends BaseActivity implements WifiListItemActionButtonClickListener {
private static final String TAG = "WifiScanListActivity";
/**
 * Request code for ShareWifiActivity, matched again in onActivityResult.
 */
public static final int SHARE_WIFI_REQUEST = 1;

private WifiListViewAdapter mWifiListAdapter = null;
/**
 * showWifiScanList clears and refills this list in place before notifying the adapter. Its size
 * tells whether any results are already on screen.
 */
private List<WifiAccessPoint> mWifiList = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi_scan_list);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    Analytics.getInstance().trackEvent("WiFiScanList Screen Visited", null);

    // register for wifi scan events
    registerForWifiScanActivityChangedEvents();

    // These state views are assigned here, before the first showWifiScanList call switches between
    // them.
    mProgressBar = (ProgressBar)findViewById(R.id.loading_state_progress_bar);
    mErrorTextView = (TextView)findViewById(R.id.error_state_text_view);
    mNoDataTextView = (TextView)findViewById(R.id.no_data_state_text_view);
    mLoadedStateTextView = (TextView)findViewById(R.id.loaded_state_text_view);
    mLoadedView = findViewById(R.id.loaded_state_view);

    mToolbar = (Toolbar)findViewById(R.id.toolbar);

    // get list view
    RecyclerView wifiListView = (RecyclerView)mLoadedView;
    // In this layout the loaded-state view is the list itself, hence the cast to RecyclerView.
    RecyclerView.LayoutManager wifiListLayoutManager = new LinearLayoutManager(this);
    wifiListView.setLayoutManager(wifiListLayoutManager);

    // Created before the adapter so the adapter can be built over this same list.
    mWifiList = new ArrayList<WifiAccessPoint>();

    // set the adapter to list
    mWifiListAdapter = new ShareWifiListViewAdapter(this, mWifiList, this);
    wifiListView.setAdapter(mWifiListAdapter);

    // register connectivity manager
    registerForConnectivityChangedEvents();

    registerSyncBroadcastReceiver();

    // start scan
    getWifiScanDataModel().scan();

    // Called right after starting the scan so the screen shows whatever state the model already
    // reports, such as scanning.
    showWifiScanList();
}

@Override
protected void onResume() {
    super.onResume();
    // Refreshes the connected marker every time the screen returns to the foreground.
    refreshUIDueToConnectivityChanged();
}

@Override
protected void onDestroy() {
    // Undoes the three registrations made in onCreate before the base teardown runs.
    unregisterForWifiScanActivityChangedEvents();
    unRegisterForConnectivityChangedEvents();
    unRegisterSyncBroadcastReceiver();
    super.onDestroy();
}

@Override
protected void onSyncComplete(Intent intent) {
    Log.d(TAG, "onSyncComplete");
    // start scan
    getWifiScanDataModel().scan();
}

@Override
public void onWifiScanStateUpdated() {
    Log.d(TAG, "onWifiScanStateUpdated");
    showWifiScanList();
}

@Override
protected void onWifiConnectivityChanged() {
    Log.d(TAG, "onWifiConnectivityChanged");
    // The base handler runs first; the refresh then reads mConnectedWifiInfo.
    super.onWifiConnectivityChanged();
    refreshUIDueToConnectivityChanged();
}

private void refreshUIDueToConnectivityChanged() {
    if (this.mConnectedWifiInfo != null) {
        // The first and last characters are always dropped to remove the quotes around the SSID;
        // for example "\"Cafe\"" becomes Cafe.
        String ssid = this.mConnectedWifiInfo.getSSID().substring(1, this.mConnectedWifiInfo.getSSID().length() - 1);

        mWifiListAdapter.updateConnectStatus(
                ssid,
                mConnectedWifiInfo.getBSSID(),
                new WifiConnectStatus(
                        WifiConnectStatusType.CONNECTED.getValue(),
                        getString(R.string.connect_connected_state_message)));

    } else {
        // With no connected network, the adapter gets null SSID and BSSID with a DISCONNECTED
        // status.
        mWifiListAdapter.updateConnectStatus(
                null,
                null,
                new WifiConnectStatus(
                        WifiConnectStatusType.DISCONNECTED.getValue(),
                        null));
    }
}

private void showWifiScanList() {
    List<WifiAccessPoint> wifiAccessPoints = getWifiScanDataModel().getResults();
    WifiScanDataModel.WifiScanStatus status = getWifiScanDataModel().getStatus();
    WifiScanResultErrorCode wifiScanResultErrorCode = getWifiScanDataModel().getErrorCode();
    if (wifiAccessPoints != null && wifiAccessPoints.size() > 0) {

        // The event is logged only when entering the loaded state, not on every update while
        // already loaded; for example 7 results log a count of 7 once.
        if (getState() != State.LOADED) {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("TotalWiFiHotspotCount", wifiAccessPoints.size());
            Analytics.getInstance().trackEvent("WiFiScanList Hotspot Displayed", properties);
        }

        mWifiList.clear();
        mWifiList.addAll(wifiAccessPoints);
        mWifiListAdapter.notifyDataSetChanged();

        showLoadedState();

    } else {
        // While scanning, the loading state replaces the screen only if nothing is shown yet, so
        // earlier results stay visible during a rescan.
        if (status == WifiScanDataModel.WifiScanStatus.SCANNING) {
            if (mWifiList.size() == 0) {
                showLoadingState(getLoadingStateMessage());
            }
        } else if (status == WifiScanDataModel.WifiScanStatus.IDLE) {

            // UNKNOWN counts as no error. Other codes switch to the error state only when the list
            // is empty, and statuses other than SCANNING and IDLE change nothing.
            if (wifiScanResultErrorCode != WifiScanResultErrorCode.UNKNOWN) {
                String errorMessage = getWifiScanDisplayErrorMessage(wifiScanResultErrorCode);
                if (mWifiList.size() == 0) {
                    // Logged only on entering the error state, under the same event name as the
                    // results, with the message attached when one exists.
                    if (getState() != State.ERROR) {
                        HashMap<String, Object> properties = new HashMap<String, Object>();
                        if (errorMessage != null) {
                            properties.put("ErrorMessage", errorMessage);
                        }
                        Analytics.getInstance().trackEvent("WiFiScanList Hotspot Displayed", properties);
                    }
                    showErrorState(errorMessage);
                }
            } else if (mWifiList.size() == 0) {
                // Logged once on entering the no-data state, with a hotspot count of 0.
                if (getState() != State.NO_DATA) {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("TotalWiFiHotspotCount", 0);
                    Analytics.getInstance().trackEvent("WiFiScanList Hotspot Displayed", properties);
                }
                showNoDataState(getNoDataStateMessage());
            }
        }
    }
}

private String getLoadingStateMessage() {
    return getString(R.string.wifi_hotspot_searching_status);
}

private String getNoDataStateMessage() {
    return getString(R.string.wifi_scan_activity_zero_wifi_hotspot_found_message);
}

private String getWifiScanDisplayErrorMessage(WifiScanResultErrorCode errorCode) {
    // Four known codes map to their string resources; for example START_SCAN_FAILED gives
    // scan_failed. Any other code, including UNKNOWN, gives an empty string.
    return errorCode == WifiScanResultErrorCode.SCAN_UNAVAILABLE ? getResources().getString(R.string.scan_disabled) :
            errorCode == WifiScanResultErrorCode.START_SCAN_FAILED ? getResources().getString(R.string.scan_failed) :
                    errorCode == WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING ? getResources().getString(R.string.location_permission_missing) :
                            errorCode == WifiScanResultErrorCode.LOCATION_DISABLED ? getResources().getString(R.string.location_disabled) : "";
}

// implement the button events for each wifi row
@Override
public void actionButtonLaunchRoute(WifiAccessPoint wifiAccessPoint) {}
/**
 * Unblock, disconnect and offers, like route above and detail and connect below, do nothing on
 * this screen; only sharing is handled.
 */
@Override
public void actionButtonLaunchUnblock(WifiAccessPoint wifiAccessPoint) {}
@Override
public void actionButtonLaunchDisconnect(WifiAccessPoint wifiAccessPoint) {}
@Override
public void actionButtonLaunchOffers(WifiAccessPoint wifiAccessPoint) {}
@Override
public void actionButtonLaunchShareWifi(WifiAccessPoint wifiAccessPoint) {
    HashMap<String, Object> properties = new HashMap<String, Object>();
    // Records whether the shared network is open before handing it on.
    properties.put("IsOpen", wifiAccessPoint.isOpen());
    Analytics.getInstance().trackEvent("WiFiScanList Share Button Clicked", properties);

    // The request carries the SSID, BSSID, password and security flags from the row's access
    // point, and reaches ShareWifiActivity as an intent extra.
    WifiConnectDataModelRequest connectDataModelRequest =
            new WifiConnectDataModelRequest(wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID(),
                    wifiAccessPoint.getPassword(), wifiAccessPoint.isOpen(), wifiAccessPoint.isWEP(),
                    wifiAccessPoint.isWPA(), wifiAccessPoint.isWPA2());

    Intent shareWifiActivityIntent = new Intent(this, ShareWifiActivity.class);
    shareWifiActivityIntent.putExtra(ShareWifiActivity.CONNECT_REQUEST_EXTRA, connectDataModelRequest);
    startActivityForResult(shareWifiActivityIntent, SHARE_WIFI_REQUEST);
}
@Override
public void actionButtonLaunchDetailPage(WifiAccessPoint wifiAccessPoint) {}
@Override
public void actionButtonLaunchConnect(WifiAccessPoint wifiAccessPoint) {}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the share request shows the success message; cancelling shows
    // nothing.
    if (requestCode == SHARE_WIFI_REQUEST) {
        if (resultCode == RESULT_OK) {
            showUINotification(getString(R.string.share_wifi_confirm_success), Snackbar.LENGTH_LONG);
        }
    }
}

@Override
public void onBackPressed(){
    super.onBackPressed();
    // Leaves with the modal-down transition rather than the slide transition used by the detail
    // screen.
    overridePendingTransition(R.anim.modal_down_in, R.anim.modal_down_out);
}

}
