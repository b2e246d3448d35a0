/*
 * Main signed-in screen: hosts the wifi access point map/list fragment and other pages behind a
 * navigation drawer, starts the location and sync services, and shows an unread count of
 * new-hotspot notifications in the action bar. Without a signed-in user, onCreate first opens
 * login, and the services, home page and drawer header are set up only when that returns OK. The
 * map is initialised only once both a location permission and a connected Google API client are
 * known; whichever arrives second calls initMap. When sync completes, a notification is stored,
 * the badge is recounted and the fragment is refreshed. Connection failures go through a
 * resolution flow guarded by a flag that is saved across recreation.
 */
package com.veltero.access.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.parse.ParseUser;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.services.AppLocationBackgroundService;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.Notification;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.ui.ImageLoader;
import com.veltero.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity
        implements WifiAccessPointMapListFragment.DataProvider,
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "HomeActivity";

    private static final String STATE_RESOLVING_GOOGLE_CLIENT_ERROR = "resolving_error";
    /**
     * Request codes 1 to 3 tell results apart in onActivityResult, so they must differ from each
     * other and from the fragment's location-settings request code.
     */
    private static final int REQUEST_RESOLVE_GOOGLE_CLIENT_ERROR = 3;
    private static final int REQUEST_NOTIFICATION = 2;
    private static int LOGIN_REQUEST = 1;

    private NavigationView mNavigationView;
    private Fragment mCurrentFragment;
    private WifiAccessPointMapListFragment mWifiAccessPointMapListFragment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Paired with mIsGoogleClientConnected to gate initMap: each callback sets its own flag and
     * calls initMap only if the other flag is already true, so the order of the two events does
     * not matter.
     */
    private boolean mHasLocationPermission = false;
    private boolean mIsGoogleClientConnected = false;
    /**
     * True while a resolution activity or error dialog is open, so onConnectionFailed does not
     * start a second one; cleared on the resolution result or when the dialog is dismissed.
     */
    private boolean mResolvingGoogleClientError = false;
    /**
     * Only set once the options menu is built, so the badge code checks it for null first.
     */
    private View mNotificationIconActionBarView;
    private static final String GOOGLE_CLIENT_DIALOG_ERROR = "dialog_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Created on every onCreate but added to the screen only when a navigation item selects
        // it; it asks this activity for data through DataProvider.
        mWifiAccessPointMapListFragment = new WifiAccessPointMapListFragment();
        mWifiAccessPointMapListFragment.setSourceForAnalytics("Home");
        mWifiAccessPointMapListFragment.setDataProvider(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Restored so a recreated activity does not open a second resolution while one is still
        // running.
        mResolvingGoogleClientError =
                savedInstanceState != null &&
                        savedInstanceState.getBoolean(STATE_RESOLVING_GOOGLE_CLIENT_ERROR, false);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // With no user the login screen opens modally, and onActivityResult does the setup steps
        // only if it returns RESULT_OK.
        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        if (currentUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
            overridePendingTransition(R.anim.modal_up_in, R.anim.modal_up_out);
        } else {
            startService(new Intent(this, AppLocationBackgroundService.class));
            showHomeFragment();
            initializeNavigationDrawerHeader();
            syncWifiAccessPoints();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_GOOGLE_CLIENT_ERROR, mResolvingGoogleClientError);
    }

    @Override
    protected void onStart() {
        // Connecting in onStart and disconnecting in onStop keeps the client connected only while
        // the activity is started, so onConnected and initMap run again after each restart.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mNotificationIconActionBarView = menu.findItem(R.id.action_notification)
                .getActionView();
        mNotificationIconActionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationIconActionBarClicked();
            }
        });

        return true;
    }


    private void onNotificationIconActionBarClicked() {
        // Falls back to 0 when the action view is missing, the badge is hidden, or its text is not
        // a number; a visible badge reading "3" is logged as 3.
        int unreadCount = 0;
        if (mNotificationIconActionBarView != null) {
            TextView unreadCountTextView = (TextView) mNotificationIconActionBarView
                    .findViewById(R.id.action_bar_notification_icon_unread_count);
            if (unreadCountTextView != null &&
                    unreadCountTextView.getVisibility() == View.VISIBLE) {
                try {
                    unreadCount = Integer.parseInt(unreadCountTextView.getText().toString());
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UnreadCount", unreadCount);
        Analytics.getInstance().trackEvent("Notification Icon Clicked", properties);

        Intent notificationActivity = new Intent(this, NotificationActivity.class);
        startActivityForResult(notificationActivity, REQUEST_NOTIFICATION);
        overridePendingTransition(R.anim.modal_up_in, R.anim.modal_up_out);
    }

    @Override
    protected void onLocationPermissionAcquired() {
        mHasLocationPermission = true;
        if (mIsGoogleClientConnected) {
            initMap();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the signed-in setup from onCreate, apart from syncWifiAccessPoints.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(this, AppLocationBackgroundService.class));
                showHomeFragment();
                initializeNavigationDrawerHeader();
            }
        } else if (requestCode == WifiAccessPointMapListFragment.REQUEST_CHECK_LOCATION_SETTINGS) {
            // Forwarded to the map fragment, which issued this request
            mWifiAccessPointMapListFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_NOTIFICATION) {
            // Recounts the unread badge whenever the notification screen returns, whatever its
            // result code.
            updateUnreadNotificationCount();
        } else if (requestCode == REQUEST_RESOLVE_GOOGLE_CLIENT_ERROR) {
            // The flag is cleared whatever the result; a reconnect is tried only on RESULT_OK and
            // only when the client is neither connecting nor connected.
            mResolvingGoogleClientError = false;
            if (resultCode == RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    private void syncWifiAccessPoints() {

        Log.d(TAG, "syncWifiAccessPoints");

        // The receiver is registered before the work is sent, so a completion broadcast cannot
        // arrive with nothing listening; onSyncComplete unregisters it.
        registerSyncBroadcastReceiver();
        Intent syncServiceIntent = new Intent(this, WifiAccessPointSyncService.class);
        // WakefulIntentService holds a wake lock while the sync service runs the work.
        WakefulIntentService.sendWakefulWork(this, syncServiceIntent);
    }

    @Override
    protected void onSyncComplete(Intent intent) {

        Log.d(TAG, "onSyncComplete");

        unRegisterSyncBroadcastReceiver();

        final ArrayList<String> newlyAddedWifiAccessPointObjectIdList = intent
                .getStringArrayListExtra(WifiAccessPointSyncService.WIFI_SYNC_NEW_WIFI_ACCESS_POINTS_EXTRA);

        // The message is chosen by count: one new id uses the single-hotspot string, and three ids
        // use the multiple-hotspot string formatted with 3. An empty or null list stores no
        // notification.
        String message = "";
        if (newlyAddedWifiAccessPointObjectIdList != null &&
                newlyAddedWifiAccessPointObjectIdList.size() > 0) {
            if (newlyAddedWifiAccessPointObjectIdList.size() == 1) {
                message = String.format(
                        getResources().getString(R.string.notification_new_hotspot_single_title),
                        newlyAddedWifiAccessPointObjectIdList.size());
            } else {
                message = String.format(
                        getResources().getString(R.string.notification_new_hotspot_multiple_title),
                        newlyAddedWifiAccessPointObjectIdList.size());
            }

            // The new ids are stored comma-joined with the message, and the badge is recounted
            // only after the store succeeds, so the new entry is included.
            getLocalStorage().storeNotificationAsync(message,
                    TextUtils.join(",", newlyAddedWifiAccessPointObjectIdList),
                    Notification.NotificationType.NEW_HOTSPOT, false)
                    .onSuccess(new Continuation<Long, Object>() {
                @Override
                public Object then(Task<Long> task) throws Exception {
                    updateUnreadNotificationCount();
                    return null;
                }
            });
        }

        // The fragment is refreshed on every completion, including when no new points arrived.
        mWifiAccessPointMapListFragment.refreshDueToContentChanged();
    }

    private void updateUnreadNotificationCount() {
        // Counts only entries that are non-null and not read, e.g. five notifications with two
        // read give 3; a count of 0 hides the badge while still setting its text. A null result
        // list leaves the badge untouched.
        getLocalStorage().getAllNotificationAsync(Notification.NotificationType.NEW_HOTSPOT)
                .onSuccess(new Continuation<List<Notification>, Object>() {
            @Override
            public Object then(Task<List<Notification>> task) throws Exception {
                List<Notification> notifications = task.getResult();
                if (notifications != null) {
                    int unreadNotificationCount = 0;
                    for (Notification notification : notifications) {
                        if (notification != null && !notification.getIsRead()) {
                            unreadNotificationCount++;
                        }
                    }

                    Log.d(TAG, "Notification unread count: " + unreadNotificationCount);

                    if (mNotificationIconActionBarView != null) {
                        final TextView unreadCountTextView =
                                (TextView) mNotificationIconActionBarView
                                        .findViewById(R.id.action_bar_notification_icon_unread_count);
                        unreadCountTextView.setText(Integer.toString(unreadNotificationCount));
                        if (unreadNotificationCount > 0) {
                            unreadCountTextView.setVisibility(View.VISIBLE);
                        } else {
                            unreadCountTextView.setVisibility(View.GONE);
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public Task<List<WifiAccessPoint>> getWifiAccessPoints(LatLngBounds bounds) {
        Log.d(TAG, "Fetching data for bounds: " + bounds.toString());
        // Serves the fragment's DataProvider requests straight from local storage, restricted to
        // the given map bounds.
        return getLocalStorage().getWifiAccessPointsAsync(bounds);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void initializeNavigationDrawerHeader() {
        ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
        if (currentUser != null) {
            String name = UserUtil.getInstance().getName(currentUser);
            // The drawer's name and photo come from the first header view; with no signed-in user
            // the header is left unchanged.
            TextView userNameTextView = (TextView) mNavigationView
                    .getHeaderView(0).findViewById(R.id.drawer_header_username);
            userNameTextView.setText(name);
            ImageLoader.getInstance()
                    .loadUserProfile(currentUser, (ImageView) mNavigationView.getHeaderView(0)
                            .findViewById(R.id.drawer_header_user_image));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;

        // The rate item opens the store and leaves fragment null, so the content stays as it is
        // while the item is still checked and the drawer closed.
        if (id == R.id.nav_home) {
            Analytics.getInstance().trackEvent("Home Navigation Item Clicked", null);
            mToolbar.setTitle(R.string.app_name);
            fragment = mWifiAccessPointMapListFragment;
        } else if (id == R.id.nav_settings) {
            Analytics.getInstance().trackEvent("Settings Navigation Item Clicked", null);
            fragment = new SettingsFragment();
        } else if (id == R.id.nav_faq) {
            Analytics.getInstance().trackEvent("Help Navigation Item Clicked", null);
            fragment = new FAQFragment();
        } else if (id == R.id.nav_rate_us) {
            Analytics.getInstance().trackEvent("Rate Navigation Item Clicked", null);
            rateOnPlayStore();
        }

        // The map fragment stays added while other pages sit on top of it: going from the map to a
        // page adds that page, going back to the map just removes the page, and switching between
        // two other pages swaps them in one transaction. Choosing the page already shown does
        // nothing.
        if (fragment != null) {
            if (mCurrentFragment == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.home_activity_content_frame, fragment);
                ft.commit();
            } else if (mCurrentFragment != fragment) {
                if (mCurrentFragment == mWifiAccessPointMapListFragment) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.home_activity_content_frame, fragment);
                    ft.commit();
                } else if (fragment == mWifiAccessPointMapListFragment) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(mCurrentFragment);
                    ft.commit();
                } else {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(mCurrentFragment);
                    ft.add(R.id.home_activity_content_frame, fragment);
                    ft.commit();
                }
            }

            // Updated on every non-null choice, so the next selection compares against the page
            // now shown.
            mCurrentFragment = fragment;
        }

        mNavigationView.setCheckedItem(id);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showHomeFragment() {
        Log.d(TAG, "showHomeFragment");
        // Relies on the first menu item being the home entry; going through the selection path
        // adds the map fragment, sets the title and records the home click event.
        onNavigationItemSelected(mNavigationView.getMenu().getItem(0));
    }

    private void rateOnPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store as a separate task that is not kept in this app's history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void initMap() {
        // Chooses a start view: the current location when location is enabled, else the last known
        // fix, else bounds that fit every stored hotspot.
        if (Utils.isLocationEnabled(this)) {
            mWifiAccessPointMapListFragment.setLocationAsCurrentLocation();
        } else {
            // Can return null when no fix is known, which is why the stored-hotspot bounds are the
            // last fallback.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                LatLng latLng = new LatLng(
                        location.getLatitude(), location.getLongitude());
                mWifiAccessPointMapListFragment.setInitialLatLng(latLng);
            } else {
                getLocalStorage().getBoundsFittingAllWiFiHotspots().onSuccess(
                        new Continuation<LatLngBounds, Object>() {
                            @Override
                            public Object then(Task<LatLngBounds> task) throws Exception {
                                mWifiAccessPointMapListFragment.setInitialBounds(task.getResult());
                                return null;
                            }
                        });
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected");
        mIsGoogleClientConnected = true;
        if (mHasLocationPermission) {
            initMap();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
        mIsGoogleClientConnected = false;

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
        mIsGoogleClientConnected = false;
        // Only one resolution at a time: a resolvable failure opens the resolution activity, whose
        // result arrives under REQUEST_RESOLVE_GOOGLE_CLIENT_ERROR; if that intent cannot be sent,
        // the connect is retried at once. Otherwise an error dialog is shown, and the flag is
        // cleared when it is dismissed.
        if (!mResolvingGoogleClientError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingGoogleClientError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_GOOGLE_CLIENT_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                mResolvingGoogleClientError = true;
            }
        }
    }


    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(GOOGLE_CLIENT_DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    public void onDialogDismissed() {
        mResolvingGoogleClientError = false;
    }

    public static class ErrorDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog uses the same request code as the resolution, so any activity it starts
            // reports back to the same branch of onActivityResult.
            int errorCode = getArguments().getInt(GOOGLE_CLIENT_DIALOG_ERROR);
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(), errorCode, REQUEST_RESOLVE_GOOGLE_CLIENT_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast needs a HomeActivity host, and showErrorDialog above is where this dialog
            // is shown.
            super.onDismiss(dialog);
            ((HomeActivity) getActivity()).onDialogDismissed();
        }
    }

}
