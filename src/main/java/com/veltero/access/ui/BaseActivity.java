/*
 * Abstract base activity that gives screens a shared view-state switcher, a location-permission
 * flow and opt-in listeners for Wi-Fi connectivity, Wi-Fi scan updates and sync results. On each
 * resume with a signed-in user it either requests fine-location permission or, once per grant,
 * calls the onLocationPermissionAcquired hook, then refreshes mConnectedWifiInfo. The show*State
 * methods record a State and toggle the progress, loaded, error and no-data views that subclasses
 * assign; any of those views may stay null. Each register method is guarded so repeated calls add
 * only one receiver or callback, its matching unregister undoes it, and subclasses decide when to
 * call each pair.
 */
package com.veltero.access.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseUser;
import com.veltero.access.PermissionUtils;
import com.veltero.access.UserUtil;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanDataModelCallback;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.Log;
import com.veltero.core.util.Utils;

public abstract class BaseActivity extends AppCompatActivity implements WifiScanDataModelCallback
{

    /**
     * Non-null exactly while registered with LocalBroadcastManager; both the register and
     * unregister guards rely on this.
     */
    protected SyncBroadcastReceiver mSyncBroadcastReceiver = null;
    protected Toolbar               mToolbar;
    protected ProgressBar           mProgressBar;
    /**
     * Subclasses assign these views from their own layouts; any may be left null, because the
     * visibility and text helpers skip null views.
     */
    protected View                  mLoadedView;
    protected TextView              mLoadedStateTextView;
    protected TextView              mErrorTextView;
    protected TextView              mNoDataTextView;

    /**
     * Holds the current connection only when the supplicant state is COMPLETED, otherwise null;
     * onWifiConnectivityChanged rebuilds it on every resume and every connectivity broadcast.
     */
    protected WifiInfo mConnectedWifiInfo;

    private static String TAG                  = "BaseActivity";
    /**
     * Matched in onRequestPermissionsResult to tell this location request apart from other
     * permission results.
     */
    private static int    LOCATION_PERMISSION_REQUEST_CODE = 99;
    private State                mState                           = State.UNKNOWN;
    private BroadcastReceiver    mConnectivityChangedBroadcastReceiver;
    /**
     * True while this activity is set as the scan data model's callback, so setCallback and
     * removeCallback each run once per pairing.
     */
    private boolean              mIsRegisteredForWifiScanActivityEvents;
    /**
     * Keeps onLocationPermissionAcquired from firing on every resume: it becomes true once the
     * hook has run or a permission result arrives, and is reset to false when a new request
     * starts.
     */
    private boolean              isLocationPermissionCallbackCalled;

    @Override
    protected void onResume()
    {
        super.onResume();

        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        // With no signed-in user, both the permission step and the Wi-Fi refresh are skipped.
        if (currentUser != null)
        {
            if (!Utils.hasLocationPermission(this))
            {
                requestLocationPermission();
            }
            else if(!isLocationPermissionCallbackCalled)
            {
                // Set before the hook so later resumes skip it until requestLocationPermission
                // resets the flag.
                isLocationPermissionCallbackCalled = true;
                onLocationPermissionAcquired();
            }
            // Runs whatever the permission outcome, so mConnectedWifiInfo is current after each
            // resume.
            onWifiConnectivityChanged();
        }
    }

    private void requestLocationPermission()
    {
        Log.d(TAG, "requestLocationPermission");

        // Cleared so that the coming result, or a resume after a grant, triggers a hook again.
        isLocationPermissionCallbackCalled = false;
        PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true);
    }

    /**
     * Empty hook for subclasses; it is reached from onResume when the permission is already held
     * and no hook has run since the last request, or from a granted permission result.
     */
    protected void onLocationPermissionAcquired()
    {

    }

    /**
     * Empty hook called when the location permission result does not grant ACCESS_FINE_LOCATION.
     */
    protected void onLocationPermissionDenied()
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Results carrying any other request code are ignored here.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
        {
            // Marking the callback as done stops a following onResume from calling
            // onLocationPermissionAcquired a second time.
            isLocationPermissionCallbackCalled = true;
            if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                onLocationPermissionAcquired();
            }
            else
            {
                onLocationPermissionDenied();
            }
        }
    }

    protected void showLoadingState(String message)
    {
        Log.d(TAG, "showLoadingState");

        // The message argument is not shown; only the progress bar stays visible.
        mState = State.LOADING;
        setVisibility(mLoadedView, View.INVISIBLE);
        setVisibility(mErrorTextView, View.INVISIBLE);
        setVisibility(mNoDataTextView, View.INVISIBLE);
        setVisibility(mLoadedStateTextView, View.INVISIBLE);
        setVisibility(mProgressBar, View.VISIBLE);
    }

    protected void showErrorState(String error)
    {
        Log.d(TAG, "showErrorState");

        mState = State.ERROR;
        setVisibility(mProgressBar, View.INVISIBLE);
        setVisibility(mLoadedView, View.INVISIBLE);
        setVisibility(mNoDataTextView, View.INVISIBLE);
        setVisibility(mLoadedStateTextView, View.INVISIBLE);
        // The error view is shown only for a non-empty error; with null or an empty string every
        // state view ends up hidden.
        setTextView(mErrorTextView, error);
    }

    protected void showLoadedState(String message)
    {
        Log.d(TAG, "showLoadedState");

        mState = State.LOADED;
        setVisibility(mProgressBar, View.INVISIBLE);
        setVisibility(mNoDataTextView, View.INVISIBLE);
        setVisibility(mErrorTextView, View.INVISIBLE);
        // The loaded-state label appears only for a non-empty message, while mLoadedView is shown
        // either way.
        setTextView(mLoadedStateTextView, message);
        setVisibility(mLoadedView, View.VISIBLE);
    }

    protected void showLoadedState()
    {
        // A null message hides and clears the loaded-state label.
        this.showLoadedState(null);
    }

    protected void showNoDataState(String message)
    {
        Log.d(TAG, "showNoDataState");

        mState = State.NO_DATA;
        setVisibility(mProgressBar, View.INVISIBLE);
        setVisibility(mLoadedView, View.INVISIBLE);
        setVisibility(mErrorTextView, View.INVISIBLE);
        setVisibility(mLoadedStateTextView, View.INVISIBLE);
        // As with errors, a null or empty message leaves every state view hidden.
        setTextView(mNoDataTextView, message);
    }

    protected State getState()
    {
        return mState;
    }

    protected void showUINotification(String msg, int duration)
    {
        // Anchors the snackbar to the activity's root content view.
        showUINotification(findViewById(android.R.id.content), msg, duration);
    }

    protected void showUINotification(View view, String msg, int duration)
    {
        // Null or empty messages show nothing.
        if (msg != null && msg.length() > 0)
        {
            Snackbar snackbar = Snackbar.make(view, msg, duration);
            snackbar.show();
        }
    }

    /**
     * An empty message also clears the text, so old text cannot reappear if the view is later made
     * visible another way.
     */
    private void setTextView(TextView textView, String message)
    {
        if (textView != null)
        {
            if(message != null && message.length() > 0)
            {
                textView.setText(message);
                textView.setVisibility(View.VISIBLE);
            }
            else
            {
                textView.setText("");
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setVisibility(View view, int visibility)
    {
        if (view != null)
        {
            // The view is touched only when its visibility actually differs.
            if (view.getVisibility() != visibility)
            {
                view.setVisibility(visibility);
            }
        }
    }

    protected void registerForConnectivityChangedEvents()
    {
        // A null field means not registered; the guard prevents a second receiver from being
        // registered.
        if (mConnectivityChangedBroadcastReceiver == null)
        {
            Log.d(TAG, "registerForConnectivityChangedEvents");
            mConnectivityChangedBroadcastReceiver = new WifiConnectivityChangedBroadcastReceiver();
            // System NETWORK_STATE_CHANGED_ACTION broadcasts reach the inner receiver, which calls
            // onWifiConnectivityChanged.
            registerReceiver(mConnectivityChangedBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    protected void unRegisterForConnectivityChangedEvents()
    {
        if (mConnectivityChangedBroadcastReceiver != null)
        {
            Log.d(TAG, "unRegisterForConnectivityChangedEvents");
            unregisterReceiver(mConnectivityChangedBroadcastReceiver);
            // Clearing the field makes a repeated unregister a no-op and lets a later register
            // create a fresh receiver.
            mConnectivityChangedBroadcastReceiver = null;
        }
    }

    protected void registerForWifiScanActivityChangedEvents()
    {
        if (!mIsRegisteredForWifiScanActivityEvents)
        {
            Log.d(TAG, "registerForWifiScanActivityChangedEvents");
            mIsRegisteredForWifiScanActivityEvents = true;
            // The scan data model is a shared instance, so this activity receives
            // onWifiScanStateUpdated until removeCallback is called.
            getWifiScanDataModel().setCallback(this);
        }
    }

    protected void unregisterForWifiScanActivityChangedEvents()
    {
        if (mIsRegisteredForWifiScanActivityEvents)
        {
            Log.d(TAG, "unregisterForWifiScanActivityChangedEvents");
            mIsRegisteredForWifiScanActivityEvents = false;
            getWifiScanDataModel().removeCallback(this);
        }
    }

    protected void registerSyncBroadcastReceiver()
    {
        if (mSyncBroadcastReceiver == null)
        {
            Log.d(TAG, "registerSyncBroadcastReceiver");
            mSyncBroadcastReceiver = new SyncBroadcastReceiver();

            IntentFilter wifiSyncIntentFilter = new IntentFilter();
            wifiSyncIntentFilter.addAction(WifiAccessPointSyncService.WIFI_SYNC_ACTION);
            // The app-local receiver forwards WIFI_SYNC_ACTION intents to onSyncComplete.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSyncBroadcastReceiver, wifiSyncIntentFilter);
        }
    }

    protected void unRegisterSyncBroadcastReceiver()
    {
        if (mSyncBroadcastReceiver != null)
        {
            Log.d(TAG, "unRegisterSyncBroadcastReceiver");
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSyncBroadcastReceiver);
            mSyncBroadcastReceiver = null;
        }
    }

    private class WifiConnectivityChangedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionName = intent.getAction();
            // The action is compared without regard to case; any other action is dropped.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(actionName))
            {
                onWifiConnectivityChanged();
            }
        }
    }

    private class SyncBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionName = intent.getAction();
            // Only WIFI_SYNC_ACTION intents reach onSyncComplete; the comparison ignores case.
            if (WifiAccessPointSyncService.WIFI_SYNC_ACTION.equalsIgnoreCase(actionName))
            {
                onSyncComplete(intent);
            }
        }
    }

    protected void onWifiConnectivityChanged()
    {
        // Reset first, so the field stays null when there is no WifiManager, no connection info,
        // or the connection is not complete.
        mConnectedWifiInfo = null;

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // Only the COMPLETED supplicant state counts as connected; intermediate association or
            // handshake states leave the field null.
            if ((connectionInfo != null) && (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED))
            {
                mConnectedWifiInfo = connectionInfo;
            }
        }
    }

    /**
     * Empty hook that receives the sync broadcast intent.
     */
    protected void onSyncComplete(Intent intent)
    {
    }

    /**
     * Subclasses may override this to supply another model; both scan register methods go through
     * it.
     */
    protected WifiScanDataModel getWifiScanDataModel()
    {
        return WifiScanDataModelImpl.getInstance();
    }

    public enum State
    {
        /**
         * Values recorded by the show*State methods; UNKNOWN holds until the first of them runs.
         */
        UNKNOWN, LOADING, LOADED, NO_DATA, ERROR
    }

    /**
     * Empty default for the scan callback; subclasses override it to react to scan updates.
     */
    @Override
    public void onWifiScanStateUpdated()
    {
    }

    protected LocalDBStorage getLocalStorage()
    {
        // Returns the shared storage instance.
        return LocalDBStorage.getInstance();
    }
}
