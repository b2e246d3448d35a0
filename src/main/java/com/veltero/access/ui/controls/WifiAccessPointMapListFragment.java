/*
 * Shows Wi-Fi access points as map markers above a scrollable list, fetching them from a
 * host-supplied DataProvider for whatever region the map camera currently shows. Each camera
 * change stores the visible bounds and triggers a fetch; the result continuation sorts the points
 * around a best-known location, rebuilds the filtered list, redraws markers and may start a
 * top-contributor fetch whose banner rotates on a ten-second countdown. Location requests go
 * through the Play services client and a location-settings check, and are replayed on connect when
 * the client was not yet connected. Connect taps drive a WifiConnectDataModel whose status
 * callbacks retry, report or tear down, while receivers for network-state and location-provider
 * broadcasts keep the connected entry pinned and the locate button current. Views, lists,
 * receivers and the API client are created in onCreateView, so most methods rely on it having run
 * with a non-null inflater.
 */
package com.veltero.access.ui.controls;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.veltero.access.GooglePlacesUtil;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.WifiAccessPointDistanceComparator;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectDataModel;
import com.veltero.access.datamodel.connect.WifiConnectDataModelCallback;
import com.veltero.access.datamodel.connect.WifiConnectDataModelImpl;
import com.veltero.access.datamodel.connect.WifiConnectDataModelRequest;
import com.veltero.access.datamodel.connect.WifiConnectDataModelResponse;
import com.veltero.access.datamodel.connect.WifiConnectStatus;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.datamodel.contributors.TopContributorResponseItem;
import com.veltero.access.datamodel.contributors.TopContributorsDataModel;
import com.veltero.access.datamodel.contributors.TopContributorsDataModelCallback;
import com.veltero.access.datamodel.contributors.TopContributorsDataModelImpl;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanDataModelCallback;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.ui.BaseFragment;
import com.veltero.access.ui.DisconnectActivity;
import com.veltero.access.ui.FilterWifiListActivity;
import com.veltero.access.ui.StatusActivity;
import com.veltero.access.ui.UnblockUserActivity;
import com.veltero.access.ui.WifiDetailActivity;
import com.veltero.access.ui.WifiListItemActionButtonClickListener;
import com.veltero.access.ui.WifiScanListActivity;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.ui.ImageLoader;
import com.veltero.core.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fragment is at once the map and camera listener, the Play services client callback, the list
 * action-button listener and the callback target of three data models, so every callback below
 * reads and writes the same shared fields; nothing is fetched until the host calls setDataProvider
 * and the camera has reported bounds.
 */
public class WifiAccessPointMapListFragment extends BaseFragment
        implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener,
        TouchableWrapper.UpdateMapAfterUserInteraction,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        WifiListItemActionButtonClickListener, WifiConnectDataModelCallback,
        TopContributorsDataModelCallback, WifiScanDataModelCallback {

    /**
     * Useful constants for functionality supported by this fragment
     */
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 1001;

    /**
     * Interface that provides the contract for the consumers (activities) to provide the relevant data to this fragment.
     */
    public interface DataProvider {
        /**
         * Retrieve wifi access points asynchronously in the specified bounds
         */
        Task<List<WifiAccessPoint>> getWifiAccessPoints(LatLngBounds bounds);
    }

    /**
     * Private constants used within this class.
     */
    private static final String TAG = "WifiAccessPointMapListFragment";
    /**
     * Zoom used whenever the camera centers on a single point, whether an initial point set by the
     * host or a received current location.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 14;
    /**
     * Pixel margin passed to CameraUpdateFactory.newLatLngBounds; fitting is deferred until
     * onMapLoaded because that overload needs a map that has already been laid out.
     */
    private static final int INITIAL_BOUND_FIT_PADDING = 200;
    /**
     * With a value of 1, any non-empty fetch result requests top contributors, provided that
     * feature is enabled.
     */
    private static final int MINIMUM_NUMBER_OF_HOTSPOTS_TO_SHOW_TOP_CONTRIBUTORS = 1;
    private static final int TOP_CONTRIBUTOR_IMAGE_HEIGHT_IN_DP = 48;
    private static final int TOP_CONTRIBUTOR_IMAGE_WIDTH_IN_DP = 48;
    /**
     * Below this zoom, once the user has touched the map, onCameraChange drops the bounds and
     * shows a message instead of fetching; for example zoom 3.5 after interaction skips the fetch,
     * while zoom 3.5 before any interaction still fetches.
     */
    private static final int MINIMUM_ZOOM_LEVEL = 4;
    /**
     * Used as both duration and tick interval of the CountDownTimer, so onFinish fires once after
     * ten seconds and onTick does no work.
     */
    private static final int TOP_CONTRIBUTOR_TIME_INTERVAL_IN_MS = 10000; // 10 seconds
    public static final int REQUEST_UNBLOCK_WIFI = 1004;
    private static final int REQUEST_FILTER = 1002;
    private static final int REQUEST_CONTRIBUTE = 1003;

    /**
     * Constants used for parsing information from the parent activities
     */
    public static final String FILTERS = "filters";

    /**
     * Delegate to provide data to this fragment.
     */
    private DataProvider mDataProvider;

    /**
     * Other private members
     */
    private String mSourceForAnalytics;
    /**
     * Marker whose info window is open, so a tap on another marker can close it first and a second
     * tap on the same marker closes it without reopening.
     */
    private Marker lastOpened = null;
    /**
     * Camera targets held until onMapLoaded; when both are set the bounds win, because onMapLoaded
     * checks them first.
     */
    private LatLng mInitialLatLng;
    private LatLngBounds mInitialLatLngBounds;
    /**
     * Last visible region; null until the first camera change or after zooming out past
     * MINIMUM_ZOOM_LEVEL, and while null neither access points nor top contributors are fetched.
     */
    private LatLngBounds mCurrentMapBounds = null;
    /**
     * Set only by onUpdateMapAfterUserInteraction and never cleared in this class; it enables the
     * zoom-out warning and stops provider-change events from moving the camera.
     */
    private boolean mUserHasInteractedWithMap = false;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * True when a location was asked for while the Play services client was disconnected;
     * onConnected replays the request with mLocationAccuracy.
     */
    private boolean mLocationRequested = false;
    /**
     * Last requested LocationRequest priority, reused both after the settings dialog returns OK
     * and on reconnect.
     */
    private int mLocationAccuracy = 0;
    /**
     * Location most recently delivered, or null after a denial; getCurrentLocation prefers it over
     * every other source.
     */
    private Location mCurrentLocation = null;
    private RecyclerView mWifiListView;
    private LinearLayoutManager mWifiListLayoutManager = null;
    private HomeWifiListViewAdapter mWifiListAdapter = null;
    /**
     * mWifiList holds the sorted provider result, while mWifiFilteredList is the subset shown as
     * rows and markers, cleared and refilled in place from mWifiList whenever the filter or data
     * changes.
     */
    private List<WifiAccessPoint> mWifiList = null;
    private List<WifiAccessPoint> mWifiFilteredList = null;
    /**
     * Business-type names chosen on the filter screen; empty means everything is shown, and the
     * Others string additionally selects points with no recognized type.
     */
    private HashSet<String> mWifiAccessPointFilter = null;
    /**
     * Target of the current connect attempt; status callbacks for any other SSID or BSSID are
     * ignored, and retries reuse this object.
     */
    private WifiAccessPoint mConnectToWifiAccessPoint;
    private WifiConnectDataModel mWifiConnectDataModel = null;
    private BroadcastReceiver mConnectivityChangedBroadcastReceiver = null;
    private TopContributorsDataModel mTopContributorsDataModel = null;
    private List<TopContributorResponseItem> mTopContributors = null;
    /**
     * Index into mTopContributors of the entry in the banner; advanced by the countdown and
     * wrapped back to 0 at the end of the list.
     */
    private int mTopContributorDisplayIndex = 0;
    /**
     * Non-null only while a countdown is pending, which lets startNextTopContributorDisplayTimer
     * refuse to run two at once.
     */
    private CountDownTimer mDisplayNextTopContributorTimer = null;
    protected WifiInfo mConnectedWifiInfo;
    private BroadcastReceiver mLocationProviderChangedBroadcastReceiver = null;
    /**
     * Guards the scan-model callback so setCallback and removeCallback run at most once per view
     * lifetime.
     */
    private boolean mIsRegisteredForWifiScanActivityEvents = false;
    private boolean mLocationFunctionalityEnabled = true;
    private boolean mTopContributorFunctionalityEnabled = true;
    /**
     * Set in onMapLoaded; until then camera targets and received locations are stored instead of
     * animated.
     */
    private boolean mIsMapLoaded = false;

    /**
     * Public getters and setters
     */
    public void setDataProvider(DataProvider dataProvider) {
        // Fetching also needs mCurrentMapBounds, so a provider set before the first camera change
        // only takes effect when that change arrives.
        Log.d(TAG, "setDataProvider");
        mDataProvider = dataProvider;

        if( isAdded() ) {
            fetchNearByWifiAccessPoints();
        }
    }

    /**
     * Refetches for the current bounds; does nothing before the fragment is added or before the
     * first camera change.
     */
    public void refreshDueToContentChanged() {
        Log.d(TAG, "refreshDueToContentChanged");
        if( isAdded() ) {
            fetchNearByWifiAccessPoints();
        }
    }

    /**
     * Does nothing until onCreateView has produced a view, and the requested visibility is not
     * stored for later.
     */
    public void setContributeButtonVisibility( boolean visibility) {
        Log.d(TAG, "setContributeButtonVisibility");
        if( getView() != null ) {
            if( visibility == false ) {
                getView().findViewById(R.id.wifi_access_point_map_list_fragment_contribute_action_section).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.wifi_access_point_map_list_fragment_contribute_action_section).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applied at once when the map exists; otherwise onMapReady applies the stored flag when it
     * calls the same method.
     */
    public void setLocationFunctionalityEnabled( boolean isEnabled ) {
        Log.d(TAG, "mLocationFunctionalityEnabled? " + (isEnabled ? "YES" : "NO" ));
        mLocationFunctionalityEnabled = isEnabled;
        setEnableMyLocationButtonOnMap();
    }

    /**
     * Only gates later fetches in the result continuation; a banner already on screen stays until
     * the next loading reset.
     */
    public void setTopContributorFunctionalityEnabled( boolean isEnabled ) {
        Log.d(TAG, "mTopContributorFunctionalityEnabled? " + (isEnabled ? "YES" : "NO" ));
        mTopContributorFunctionalityEnabled = isEnabled;
    }

    /**
     * With the map loaded the camera animates now and the point is consumed; otherwise it is
     * stored for onMapLoaded, and initMap makes sure a map fragment exists to eventually fire that
     * callback.
     */
    public void setInitialLatLng( LatLng l ) {
        Log.d(TAG, "setInitialLatLng");
        mInitialLatLng = l;
        if (mIsMapLoaded) {
            // Map is ready
            if( mInitialLatLng != null ) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom( mInitialLatLng, DEFAULT_ZOOM_LEVEL);
                mMap.animateCamera(cameraUpdate);
                mInitialLatLng = null;
            }
        } else {
            // Map is not ready
            initMap();
        }
    }

    /**
     * Same flow as setInitialLatLng, but the camera fits the bounds with INITIAL_BOUND_FIT_PADDING
     * pixels of margin instead of zooming to a point.
     */
    public void setInitialBounds( LatLngBounds bounds ) {
        Log.d(TAG, "setInitialBounds");
        mInitialLatLngBounds = bounds;
        if (mIsMapLoaded) {
            // Map is ready
            if( mInitialLatLngBounds != null ) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mInitialLatLngBounds, INITIAL_BOUND_FIT_PADDING);
                mMap.animateCamera(cameraUpdate);
                mInitialLatLngBounds = null;
            }
        } else {
            // Map is not ready
            initMap();
        }
    }

    /**
     * The result arrives asynchronously through onCurrentLocationReceived, or after onConnected
     * replays the request if the client is not connected yet.
     */
    public void setLocationAsCurrentLocation() {
        Log.d(TAG, "setLocationAsCurrentLocation");
        requestCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Setter for analytics source
     */
    public void setSourceForAnalytics(String sourceName ) {
        mSourceForAnalytics = sourceName;
    }

    /**
     * Prepares the map for display
     */
    private void initMap() {
        // The map fragment is created only when none is found in the container, so getMapAsync,
        // and with it onMapReady, is wired once per child fragment; commitAllowingStateLoss lets
        // the transaction go through even after state has been saved, as can happen when host
        // setters call this.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.wifi_access_point_map_list_fragment_map_container);
        if( mapFragment == null ) {
            mapFragment = CustomSupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.wifi_access_point_map_list_fragment_map_container, mapFragment).commitAllowingStateLoss();
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Lifecycle management methods
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = null;
        // With a null inflater no view is built, and the lists, adapter, client and receivers
        // below all stay unset.
        if (inflater != null) {
            view = inflater.inflate(R.layout.wifi_access_point_map_list_fragment, null);

            // These view fields are declared in the base class, not in this one.
            mProgressBar = (ProgressBar) view.findViewById(R.id.loading_state_progress_bar);
            mNoDataTextView = (TextView) view.findViewById(R.id.no_data_state_text_view);
            mLoadedStateTextView = (TextView) view.findViewById(R.id.loaded_state_text_view);
            mLoadedView = view.findViewById(R.id.wifi_access_point_map_list_fragment_list_container);

            mWifiListView = (RecyclerView) view.findViewById(R.id.loaded_state_view);
            mWifiListLayoutManager = new LinearLayoutManager(getContext());
            mWifiListView.setLayoutManager(mWifiListLayoutManager);

            // Created here rather than at declaration, so each new view starts with empty lists
            // and no filter; the adapter is handed this filtered-list instance, which later code
            // clears and refills instead of reassigning.
            mWifiList = new ArrayList<>();
            mWifiAccessPointFilter = new HashSet<>();
            mWifiFilteredList = new ArrayList<>();
            mWifiListAdapter = new HomeWifiListViewAdapter(getContext(), mWifiFilteredList, this);
            mWifiListView.setAdapter(mWifiListAdapter);
            view.findViewById(R.id.wifi_access_point_map_list_fragment_icon_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterActionClicked(v);
                }
            });
            view.findViewById(R.id.wifi_access_point_map_list_fragment_icon_contribute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareActionClicked(v);
                }
            });
            view.findViewById(R.id.wifi_access_point_map_list_fragment_top_contributor_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareActionClickedFromTopContributorNotification(v);
                }
            });

            // Built here but connected only in onResume and disconnected in onPause, and in both
            // cases only while a user is signed in.
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();


            // Register first, then call the handler once directly, so the connected-wifi state is
            // known before any broadcast arrives.
            registerForConnectivityChangedEvents();
            onWifiConnectivityChanged();

            // The scan model is a shared singleton; this fragment becomes its callback before the
            // scan starts, and onWifiScanStateUpdated rebinds the list on each update.
            registerForWifiScanActivityChangedEvents();
            getWifiScanDataModel().scan();

            // All three registrations made here are undone in onDestroyView, so their lifetime
            // matches the view's.
            registerForLocationProviderChangedEvents();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Each unregister is guarded by its own null or flag check, so calling it when nothing is
        // registered does nothing.
        unRegisterForConnectivityChangedEvents();
        unregisterForWifiScanActivityChangedEvents();
        unRegisterForLocationProviderChangedEvents();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        ParseUser user = UserUtil.getInstance().getCurrentUser();
        // Everything here is gated on a signed-in user; onPause uses the same check, so connect
        // and disconnect, and timer start and cancel, stay paired as long as sign-in does not
        // change in between. The timer starts even with no contributors loaded, and its firing
        // then only advances the index until the next loading reset rewinds it.
        if (user != null) {
            //map functionality
            setEnableMyLocationButtonOnMap();
            //googleAPI functionality
            mGoogleApiClient.connect();

            //Top contributor functionality
            startNextTopContributorDisplayTimer();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // The countdown is cancelled before the client disconnects, and super.onPause runs last.
        ParseUser user = UserUtil.getInstance().getCurrentUser();
        if (user != null) {
            //Top contributor functionality
            cancelNextTopContributorDisplayTimer();

            //googleAPI functionality
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The map listeners are detached so the map no longer calls back into this fragment; the
        // connect model follows the same remove-callback, tearDown, null order used at every other
        // teardown site.
        if (mMap != null) {
            // Clean up
            mMap.setOnMyLocationButtonClickListener(null);
            mMap.setOnCameraChangeListener(null);
            mMap.setOnMarkerClickListener(null);
            mMap = null;
        }
        if (mWifiConnectDataModel != null) {
            mWifiConnectDataModel.removeCallback(this);
            mWifiConnectDataModel.tearDown();
            mWifiConnectDataModel = null;
        }

        resetTopContributorsDataAndView();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // The settings-dialog result comes back under REQUEST_CHECK_LOCATION_SETTINGS; OK retries
        // with the stored accuracy, while cancel is treated as a denied location, which shows the
        // failure message once the map is loaded.
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            if( resultCode == Activity.RESULT_OK ) {
                requestCurrentLocation(mLocationAccuracy);
            } else if( resultCode == Activity.RESULT_CANCELED ) {
                onCurrentLocationRequestDenied();
            }
        } else if (requestCode == REQUEST_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a non-null FILTERS extra replaces the filter; markers are then cleared and
                // the existing mWifiList is refiltered and redrawn without a new provider fetch.
                if (data.getSerializableExtra(FILTERS) != null) {
                    mWifiAccessPointFilter = (HashSet<String>)
                            data.getSerializableExtra(FILTERS);

                    if (mMap != null) {
                        mMap.clear();
                    }
                    updateWifiAccessPoint();
                }
            }
        } else if (requestCode == REQUEST_CONTRIBUTE) {
            // Both results simply rebind the list, whatever their result code.
            mWifiListAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_UNBLOCK_WIFI) {
            mWifiListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Google Maps API callbacks
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        // The map reference exists from here on, but camera targets still wait for onMapLoaded.
        mMap = googleMap;

        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Check if there is an open info window
                if (lastOpened != null) {
                    // Close the info window
                    lastOpened.hideInfoWindow();

                    // Is the marker the same marker that was already open
                    if (lastOpened.equals(marker)) {
                        // Nullify the lastOpened object
                        lastOpened = null;
                        // Return so that the info window isn't opened again
                        return true;
                    }
                }

                // Open the info window for the marker
                marker.showInfoWindow();
                // Re-assign the last opened such that we can close it later
                lastOpened = marker;
                // Scroll the list to the access point of this marker
                WifiAccessPoint w = (WifiAccessPoint) lastOpened.getTag();
                // The tag is the WifiAccessPoint attached in updateWifiAccessPoint when this
                // marker was added.
                scrollWifiAccessPointToTopInList(w);
                // Event was handled by our code do not launch default behaviour.
                return true;
            }
        });
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Bounds are checked before the single point, so a host that set both gets the
                // bounds fit.
                mIsMapLoaded = true;


                if (mInitialLatLngBounds != null) {
                    CameraUpdate cameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(mInitialLatLngBounds, INITIAL_BOUND_FIT_PADDING);
                    mMap.animateCamera(cameraUpdate);
                    mInitialLatLngBounds = null;

                } else if (mInitialLatLng != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mInitialLatLng, DEFAULT_ZOOM_LEVEL);
                    mMap.animateCamera(cameraUpdate);
                    mInitialLatLng = null;
                }
            }
        });

        // Applies the locate-button state now that mMap exists, covering any
        // setLocationFunctionalityEnabled call made earlier.
        setEnableMyLocationButtonOnMap();
    }

    /**
     * Google Maps API based callbacks
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        // Fires for programmatic animations too, so initial fits, location jumps and user pans all
        // lead to a fetch; for example zoom 3 after interaction nulls the bounds, shows the
        // message and leaves the current markers on the map.
        if (cameraPosition.zoom < MINIMUM_ZOOM_LEVEL && mUserHasInteractedWithMap) {
            mCurrentMapBounds = null;
            // only show this notification after the user has interacted with the map
            showUINotification(getString(R.string.map_minimum_zoom_error_message));
        }
        else if(mMap != null) {
            // The bounds are read from the projection at the moment of the change and are the only
            // input to the provider query.
            mCurrentMapBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            fetchNearByWifiAccessPoints();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Log.d(TAG, "onMyLocationButtonClick");
        // Returning true consumes the click, so the map's own move-to-location is skipped and the
        // camera moves only through requestCurrentLocation and its settings check.
        Analytics.getInstance().trackEvent(getEventNameWithSource("Locate Button Clicked"), null);
        requestCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return true;
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        mUserHasInteractedWithMap = true;
    }

    /**
     * Callback receiver for wifi scan data model wifi scan status updates
     * @todo This should refresh the waiting view so that the user knows that we are actively scanning wifis
     */
    @Override
    public void onWifiScanStateUpdated() {
        mWifiListAdapter.notifyDataSetChanged();
    }


    /**
     * General utility methods used by this class
     */
    private void onCurrentLocationReceived( Location location ) {
        onCurrentLocationAcquired(location);
    }

    /**
     * A denial and a received location both end in onCurrentLocationAcquired; a denial simply
     * passes null.
     */
    private void onCurrentLocationRequestDenied() {
        onCurrentLocationAcquired(null);
    }

    /**
     * Before the map loads, a received location becomes the pending initial point, and a null one
     * clears any earlier pending point; initMap then ensures the map fragment exists. After
     * loading, null shows a message and a location recenters at DEFAULT_ZOOM_LEVEL.
     */
    private void onCurrentLocationAcquired( Location location ) {
        mCurrentLocation = location;

        if (mIsMapLoaded) {
            // Map is ready
            if( mCurrentLocation == null ) {
                showUINotification(getString(R.string.unable_to_get_current_location));
            } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom( new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), DEFAULT_ZOOM_LEVEL);
                mMap.animateCamera(cameraUpdate);
            }
        } else {
            // Map is not ready
            mInitialLatLng = null;

            if( mCurrentLocation != null ) {
                mInitialLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            initMap();
        }
    }

    private void onWifiConnectivityChanged() {
        // Only a COMPLETED supplicant state counts as connected; any other state, or a missing
        // WifiManager, leaves mConnectedWifiInfo null and the list shows nothing as connected.
        mConnectedWifiInfo = null;
        WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        if( wifi != null ) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if( wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED ) {
                // connected to a WiFi AP
                mConnectedWifiInfo = wifiInfo;
            }
        }

        refreshUIDueToConnectivityChanged();
    }

    private class WifiConnectivityChangedBroadcastReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any network-state broadcast re-reads WifiInfo from WifiManager instead of parsing
            // the intent extras.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                onWifiConnectivityChanged();
            }
        }
    }

    private void onLocationProviderChanged() {
        // Without location permission a provider change does nothing at all.
        if( Utils.hasLocationPermission(getContext()) ) {

            if( Utils.isOSM() ) {
                // Some devices do not send us the wifi scan result if the gps is disabled
                // scan again now that the GPS is toggled
                getWifiScanDataModel().scan();
            }

            // Location is requested only when providers are on, the user has not yet moved the map
            // and the feature is enabled, so toggling location never recenters a map the user has
            // positioned.
            if (Utils.isLocationEnabled(getContext())) {
                if( !mUserHasInteractedWithMap && mLocationFunctionalityEnabled) {
                    requestCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY);
                }
            }
        }
    }

    private class LocationChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(LocationManager.PROVIDERS_CHANGED_ACTION.equalsIgnoreCase(action)) {
                onLocationProviderChanged();
            }
        }
    }

    @Override
    protected void showLoadingState( String message ) {
        super.showLoadingState(message);
        if (mMap != null) {
            mMap.clear();
        }
        mWifiList.clear();
        mWifiFilteredList.clear();
        resetTopContributorsDataAndView();
    }

    private void adjustHeightOfLoadedViewState() {
        // wait for the recycler view to layout wifi items and adjust the height accordingly
        mWifiListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first callback, so each call sizes
                        // the container once; for example a 40 px header and a 96 px first row
                        // give 136 px, while an empty list leaves the height unchanged.
                        mWifiListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Size the list container to the header plus the first item
                        if( mWifiListView.getChildCount() > 0) {
                            ViewGroup.LayoutParams params = mLoadedView.getLayoutParams();
                            params.height = mLoadedStateTextView.getHeight() + mWifiListView.getChildAt(0).getHeight();
                            mLoadedView.setLayoutParams(params);
                            mLoadedView.requestLayout();
                        }
                    }
                });
    }

    /**
     * implementation of Google Fused Location Provider based callbacks
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Replays a location request that arrived while disconnected, unless location
        // functionality was switched off in the meantime.
        if (mLocationRequested && mLocationFunctionalityEnabled) {
            requestCurrentLocation(mLocationAccuracy);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately after a suspension, which later brings another onConnected.
        getGoogleApiClient().connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A missing or empty message falls back to a fixed text, then the code is appended, so
        // message X with code 4 becomes "X (4)"; the resolution, null when Play services offers
        // none, is passed to StatusActivity alongside it.
        String error = connectionResult.getErrorMessage();
        if (error == null || error.length() == 0) {
            error = "Google Play Store Connection Failed";
        }
        error += " (" + connectionResult.getErrorCode() + ")";
        PendingIntent resolution = connectionResult.getResolution();

        Intent statusPageIntent = new Intent(getContext(), StatusActivity.class);
        statusPageIntent.putExtra(StatusActivity.MESSAGE_EXTRA, error);
        statusPageIntent.putExtra(StatusActivity.PENDING_INTENT, resolution);
        startActivity(statusPageIntent);
    }

    /**
     * implementation of WifiListItemActionButtonClickListener interface callbacks
     */
    @Override
    public void actionButtonLaunchRoute(WifiAccessPoint w) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Route Button Clicked"), w, null);
        // Navigation targets the owner's coordinates as "lat,lng"; the intent is pinned to one
        // package and started only when resolveActivity finds a handler, so nothing launches when
        // that app is not installed.
        ParseGeoPoint geoPoint = w.getOwner().getLatLng();
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + geoPoint.getLatitude() + "," + geoPoint.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    @Override
    public void actionButtonLaunchShareWifi(WifiAccessPoint w) {

    }

    @Override
    public void actionButtonLaunchUnblock(WifiAccessPoint w) {
        // Started for a result, so onActivityResult rebinds the list when the unblock screen
        // closes.
        Analytics.getInstance().trackEvent(getEventNameWithSource("UnBlock Button Clicked"), w, null);
        Intent unblockUserActivityIntent = new Intent(getContext(), UnblockUserActivity.class);
        unblockUserActivityIntent.putExtra(UnblockUserActivity.EXTRA_SSID, w.getSSID());
        unblockUserActivityIntent.putExtra(UnblockUserActivity.EXTRA_BSSID, w.getBSSID());
        unblockUserActivityIntent.putExtra(UnblockUserActivity.EXTRA_OWNER_NAME, w.getOwner().getName());
        startActivityForResult(unblockUserActivityIntent, REQUEST_UNBLOCK_WIFI);
    }

    @Override
    public void actionButtonLaunchDisconnect(WifiAccessPoint w) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Disconnect Button Clicked"), w, null);
        // Unlike the unblock flow no result is awaited, so the list is not rebound on return from
        // this screen.
        Intent intentDisconnectFromWifi = new Intent(getContext(), DisconnectActivity.class);
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_SSID, w.getSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_BSSID, w.getBSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_OWNER_NAME, w.getOwner().getName());
        intentDisconnectFromWifi.setAction(NotificationManagerUtil.DISCONNECT_FROM_WIFI_INTENT_ACTION);
        startActivity(intentDisconnectFromWifi);
    }

    @Override
    public void actionButtonLaunchDetailPage(WifiAccessPoint w) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Detail Button Clicked"), w, null);
        // SSID and BSSID alone identify the point for the detail screen; the slide transition is
        // applied after startActivity so it affects that launch.
        Intent wifiDetailActivityIntent = new Intent(getContext(), WifiDetailActivity.class);
        wifiDetailActivityIntent.putExtra(WifiDetailActivity.EXTRA_WIFI_SSID,
                w.getSSID());
        wifiDetailActivityIntent.putExtra(WifiDetailActivity.EXTRA_WIFI_BSSID,
                w.getBSSID());
        startActivity(wifiDetailActivityIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void actionButtonLaunchConnect(WifiAccessPoint w) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Connect Button Clicked"), w, null);
        // Also the retry path from onConnectStatusUpdate, which passes mConnectToWifiAccessPoint
        // back in; every call, retries included, tracks the click event again.
        mConnectToWifiAccessPoint = w;
        // Auto-connect is disabled and the connectivity receiver dropped for the length of the
        // attempt, so refreshUIDueToConnectivityChanged cannot change row statuses meanwhile; both
        // are restored when the attempt ends without another retry.
        WifiAutoConnectUtils.disableAutoConnect(getContext());
        unRegisterForConnectivityChangedEvents();
        WifiConnectDataModelRequest wifiConnectDataModelRequest =
                new WifiConnectDataModelRequest(
                        mConnectToWifiAccessPoint.getSSID(),
                        mConnectToWifiAccessPoint.getBSSID(),
                        mConnectToWifiAccessPoint.getPassword(),
                        mConnectToWifiAccessPoint.isOpen(),
                        mConnectToWifiAccessPoint.isWEP(),
                        mConnectToWifiAccessPoint.isWPA(),
                        mConnectToWifiAccessPoint.isWPA2());
        // Any previous attempt is torn down first and a fresh model is built for each attempt, so
        // only the latest model reports to this fragment.
        if (mWifiConnectDataModel != null) {
            mWifiConnectDataModel.removeCallback(this);
            mWifiConnectDataModel.tearDown();
            mWifiConnectDataModel = null;
        }

        mWifiConnectDataModel = new WifiConnectDataModelImpl();
        mWifiConnectDataModel.setCallback(this);
        mWifiConnectDataModel.setContext(getContext());
        mWifiConnectDataModel.connect(wifiConnectDataModelRequest);
    }

    @Override
    public void actionButtonLaunchOffers(WifiAccessPoint w) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("See Offers Button Clicked"), w, null);
        //Open the default browser
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
        // The offers link is built by the owner from the base-URL string resource and a fixed tag,
        // and opened in whatever browser handles ACTION_VIEW.
        intentBrowser.setData(Uri.parse(w.getOwner().getOffersLink(getString(R.string.domain_base_url), "appHomeAllOffers")));
        startActivity(intentBrowser);
    }

    /**
     * Functionality related methods
     */
    private void setEnableMyLocationButtonOnMap() {
        // Three outcomes: feature off hides the button and the locate text; Utils.isOSM() true
        // shows them only with location permission; otherwise they are shown without a permission
        // check. Nothing happens until onMapReady, which calls this again.
        if( mMap != null ) {
            if( mLocationFunctionalityEnabled ) {
                if (Utils.isOSM()) {
                    if( Utils.hasLocationPermission(getContext()) ) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setOnMyLocationButtonClickListener(this);
                        getView().findViewById(R.id.wifi_access_point_map_list_fragment_text_locate_me).setVisibility(View.VISIBLE);
                    } else {
                        mMap.setMyLocationEnabled(false);
                        mMap.setOnMyLocationButtonClickListener(null);
                        getView().findViewById(R.id.wifi_access_point_map_list_fragment_text_locate_me).setVisibility(View.GONE);
                    }
                } else {
                    mMap.setMyLocationEnabled(true);
                    mMap.setOnMyLocationButtonClickListener(this);
                    getView().findViewById(R.id.wifi_access_point_map_list_fragment_text_locate_me).setVisibility(View.VISIBLE);
                }
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.setOnMyLocationButtonClickListener(null);
                getView().findViewById(R.id.wifi_access_point_map_list_fragment_text_locate_me).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetch nearby wifis for the current map bounds from the data provider
     */
    private void fetchNearByWifiAccessPoints() {
        // Nothing is fetched without both bounds and a provider; the loading reset runs before the
        // query, and the continuation runs only for a successful task, since onSuccess skips
        // faulted and cancelled ones.
        if( mCurrentMapBounds != null && mDataProvider != null ) {
            Log.d(TAG, "fetchNearByWifiAccessPoints");
            showLoadingState(getLoadingStateMessage());
            Task<List<WifiAccessPoint>> t = mDataProvider.getWifiAccessPoints( mCurrentMapBounds );
            t.onSuccess(new WifiAccessPointResultContinuation());
        }
    }

    /**
     * Requests the current location from the fused location provider API and sends it back
     * via the callback method
     * @param locationAccuracy DO NOT REQUEST TOO HIGH ACCURACY
     *                         Could be
     *                         LocationRequest.PRIORITY_HIGH_ACCURACY
     *                         LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
     *                         LocationRequest.PRIORITY_LOW_POWER
     *                         LocationRequest.PRIORITY_NO_POWER
     */
    private void requestCurrentLocation( int locationAccuracy ) {
        Log.d(TAG, "requestCurrentLocation, accuracy: " + locationAccuracy);
        // The priority is stored before the connection check so the replay in onConnected and the
        // settings-dialog retry both reuse it.
        mLocationAccuracy = locationAccuracy;
        if (getGoogleApiClient().isConnected()) {
            mLocationRequested = false;

            // setNumUpdates(1) only shapes the settings check; the location itself comes from
            // getLastLocation, which may return null and then shows the failure message once the
            // map is loaded.
            LocationRequest lastLocationRequest = LocationRequest.create()
                    .setPriority(mLocationAccuracy)
                    .setNumUpdates(1);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(lastLocationRequest);

            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(getGoogleApiClient(), builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            Location location = LocationServices.FusedLocationApi.getLastLocation(getGoogleApiClient());
                            onCurrentLocationReceived(location);
                            break;
                        // Status.startResolutionForResult delivers its result to the given
                        // activity, so this fragment's onActivityResult sees it only when the host
                        // forwards it; a SendIntentException ends the request with no message.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(getActivity(), REQUEST_CHECK_LOCATION_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        // With this code, or any code not listed, no callback follows, so the
                        // camera stays put and no message is shown.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.

                            break;
                    }
                }
            });
        } else {
            // Consumed by onConnected, which retries with the accuracy stored above.
            mLocationRequested = true;
        }
    }


    /**
     *
     * @param wifiListToSearchCurrentlyConnectedAP - is scanned for the currently connected Access point
     * if required
     * @return The location retrieved from multiple methods
     */
    private Location getCurrentLocation(List<WifiAccessPoint> wifiListToSearchCurrentlyConnectedAP) {
        /**
         * Strategy for finding the current location
         *
         * 1. Use the current location we have cached from previous request
         * 2. Get current location from GFL Provider
         * 3. Use the location of the currently connected access point if it is in the list
         * 4. Use the center of the current map bounds
         */

        Location location = mCurrentLocation;

        // A cached location returns immediately, however old, and skips every fallback below.
        if( location == null ) {
            // Would be NULL first time when location services is not yet enabled
            if( Utils.hasLocationPermission(getContext())) {
                // Only with permission; this reads the provider's last known fix, which can be
                // null.
                location = LocationServices.FusedLocationApi.getLastLocation(getGoogleApiClient());
            }

            if( location == null ) {
                // GFL provider did not return a last location, so look for the connected wifi in the list
                if( mConnectedWifiInfo != null ) {
                    if( wifiListToSearchCurrentlyConnectedAP != null && wifiListToSearchCurrentlyConnectedAP.size() > 0 ) {
                        // The substring drops the quotes WifiInfo puts around a UTF-8 SSID; a
                        // match needs SSID and BSSID equal ignoring case, plus owner coordinates.
                        String connectedWifiSSID = mConnectedWifiInfo.getSSID().substring(1, mConnectedWifiInfo.getSSID().length() - 1);
                        String connectedWifiBSSID = mConnectedWifiInfo.getBSSID();
                        for (WifiAccessPoint w : wifiListToSearchCurrentlyConnectedAP) {
                            if( w != null && w.getBSSID() != null && w.getSSID() != null && w.getOwner() != null) {
                                if( w.getOwner().getLatLng() != null) {
                                    if( w.getBSSID().equalsIgnoreCase(connectedWifiBSSID) && w.getSSID().equalsIgnoreCase(connectedWifiSSID)) {
                                        location = new Location("");
                                        location.setLatitude(w.getOwner().getLatLng().getLatitude());
                                        location.setLongitude(w.getOwner().getLatLng().getLongitude());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if( location == null ) {
                if (mCurrentMapBounds != null) {
                    // Midpoint of the corners, for example SW (10, 20) and NE (12, 24) give (11,
                    // 22); with no bounds either, null is returned.
                    double centerLat = (mCurrentMapBounds.southwest.latitude + mCurrentMapBounds.northeast.latitude) / 2;
                    double centerLng = (mCurrentMapBounds.southwest.longitude + mCurrentMapBounds.northeast.longitude) / 2;
                    location = new Location("");
                    location.setLatitude(centerLat);
                    location.setLongitude(centerLng);
                }
            }
        }

        return location;
    }

    /**
     * Check whether the first item of the wifi list is the currently connected wifi
     *
     * @return 1 if the first item is the connected wifi, otherwise 0
     */
    private int getInsertIndexOfScanItemInList() {
        // Keeps a connected point at index 0 during the head-insertion loop in the result
        // continuation; the SSID gets the same quote stripping as elsewhere, and a null SSID never
        // matches because equalsIgnoreCase(null) is false.
        WifiAccessPoint w = null;
        if( mWifiList != null && mWifiList.size() > 0 ) {
            w = mWifiList.get(0);
        }
        if (w != null && mConnectedWifiInfo != null) {
            String connectedWifiSSID = null;
            if (mConnectedWifiInfo.getSSID() != null) {
                connectedWifiSSID = mConnectedWifiInfo.getSSID().substring(1, mConnectedWifiInfo.getSSID().length() - 1);
            }
            String connectedWifiBSSID = mConnectedWifiInfo.getBSSID();
            if (w.getSSID() != null && w.getBSSID() != null) {
                if (w.getSSID().equalsIgnoreCase(connectedWifiSSID) && w.getBSSID().equalsIgnoreCase(connectedWifiBSSID)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private void updateWifiAccessPointFilteredList(Set<String> filters) {
        mWifiFilteredList.clear();

        // A null or empty filter copies every entry, nulls included, while the filtering branch
        // skips null entries.
        if( filters == null || filters.size() == 0 ) {
            // There is no filtering so add all wifis from the original list to the filtered list
            mWifiFilteredList.addAll(mWifiList);
        } else {
            boolean showAllOthers = filters.contains(getString(R.string.Others));
            for (WifiAccessPoint w : mWifiList ) {
                if( w != null ) {
                    // Each entry is added at most once: the type loop breaks on the first match,
                    // and the Others rule applies only when no type maps to a non-empty name. With
                    // filter {T1, Others}, a point mapping to [T2, T1] enters through T1, a point
                    // with no recognized type through Others, and a point mapping only to T2 stays
                    // out.
                    boolean miscellaneousFilterFailed = true;
                    if( w.getOwner() != null ) {
                        for (int i = 0; i < w.getOwner().getType().size(); i++) {
                            int type = w.getOwner().getType().get(i);
                            String strType = GooglePlacesUtil.getType(type);
                            if( strType != null && strType.length() > 0) {
                                miscellaneousFilterFailed = false;
                            }
                            if (strType != null && strType.length() > 0) {
                                if (filters.contains(strType)) {
                                    mWifiFilteredList.add(w);
                                    break;
                                }
                            }
                        }
                    }
                    if( showAllOthers == true && miscellaneousFilterFailed == true ) {
                        mWifiFilteredList.add(w);
                    }
                }
            }
        }
    }

    /**
     * Order matters: filter first, then give the adapter a distance reference computed from the
     * unfiltered list, then choose the state message, then add markers. Markers are only ever
     * added here, so callers clear the map beforehand through showLoadingState or the filter
     * result.
     */
    private void updateWifiAccessPoint() {
        updateWifiAccessPointFilteredList(mWifiAccessPointFilter);

        mWifiListAdapter.setCurrentLocation(getCurrentLocation(mWifiList));
        mWifiListAdapter.notifyDataSetChanged();
        if (mWifiFilteredList.size() > 0) {
            // For example 3 shown out of 10 fetched formats the found message with 3 and 10.
            showLoadedState(getLoadedStateMessage(mWifiFilteredList.size(), mWifiList.size()));
            // always scroll to the top of the list
            mWifiListLayoutManager.scrollToPositionWithOffset(0, 0);

            adjustHeightOfLoadedViewState();
        } else {
            // An empty fetch and a fetch whose entries were all filtered out get different
            // messages.
            if( mWifiList.size() == 0 ) {
                showNoDataState(getNoDataStateMessage());
            } else {
                showNoDataState(getNoFilteredDataStateMessage());
            }

        }

        for (WifiAccessPoint w : mWifiFilteredList) {
            // Points without owner coordinates stay in the list but get no marker; each marker's
            // tag links back to its point for the click handler.
            if (mMap != null && w != null && w.getOwner() != null && w.getOwner().getLatLng() != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(w.getOwner().getLatLng().getLatitude(),w.getOwner().getLatLng().getLongitude()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_logo_map_marker));
                markerOptions.title(Utils.toDisplayCase(w.getOwner().getName()));
                Marker marker = mMap.addMarker(markerOptions);
                marker.setTag(w);
            }
        }
    }

    private void refreshUIDueToConnectivityChanged() {
        // With a connection the connected point moves to the top and its row is marked connected;
        // without one, the adapter receives a DISCONNECTED status with null SSID and BSSID.
        if( mConnectedWifiInfo != null ) {
            putConnectedWifiAccessPointOnTopOfList();

            //Update the view that is displayed for the currently connected wifi in the top of the list
            String ssid = mConnectedWifiInfo.getSSID().substring(1, mConnectedWifiInfo.getSSID().length() - 1);
            mWifiListAdapter.updateConnectStatus(ssid, mConnectedWifiInfo.getBSSID(), new WifiConnectStatus(WifiConnectStatusType.CONNECTED.getValue(),
                    getString(R.string.connect_connected_state_message)));

        } else {
            mWifiListAdapter.updateConnectStatus(null, null,
                    new WifiConnectStatus(WifiConnectStatusType.DISCONNECTED.getValue(), null));
        }
    }

    private void putConnectedWifiAccessPointOnTopOfList() {
        // Works on the filtered list only, so mWifiList keeps its order; for example a connected
        // point at index 3 moves to 0 and entries 0 to 2 shift to 1 to 3, while a point that is
        // not found leaves everything alone.
        if( mWifiFilteredList != null && mConnectedWifiInfo != null ) {

            String ssid = mConnectedWifiInfo.getSSID().substring(1, mConnectedWifiInfo.getSSID().length() - 1);
            String bssid = mConnectedWifiInfo.getBSSID();

            // Remove this item from the list and put it into the top most position
            int connectedWifiAccessPointIndex = -1;
            WifiAccessPoint connectedPoint = null;
            for (int i = 0; i < mWifiFilteredList.size(); i++) {
                WifiAccessPoint w = mWifiFilteredList.get(i);
                if (w != null && w.getSSID().equalsIgnoreCase(ssid) && w.getBSSID().equalsIgnoreCase(bssid)) {
                    connectedWifiAccessPointIndex = i;
                    connectedPoint = w;
                    break;
                }
            }
            if (connectedWifiAccessPointIndex != -1 && connectedPoint != null) {
                mWifiFilteredList.remove(connectedWifiAccessPointIndex);
                mWifiFilteredList.add(0, connectedPoint);
                if (mWifiListAdapter != null) {
                    mWifiListAdapter.notifyDataSetChanged();
                    mWifiListLayoutManager.scrollToPositionWithOffset(0, 0);

                    adjustHeightOfLoadedViewState();
                }
            }
        }
    }


    /**
     * Top contributor fetching and supporting utility methods
     */
    @Override
    public void onGetTopContributorsSuccess(List<TopContributorResponseItem> topContributors) {
        Log.d(TAG, "onGetTopContributorsSuccess");
        // An empty list fails the guard in tryDisplayNextTopContributor, so nothing is shown and
        // no countdown starts.
        mTopContributors = topContributors;
        tryDisplayNextTopContributor(); // this will load the next image and schedule the timer
    }

    @Override
    public void onGetTopContributorsError(ParseException error) {
        // The contributor information is simply not shown
    }

    private void fetchTopContributors() {
        Log.d(TAG, "fetchTopContributors");
        // Without bounds nothing is requested; otherwise the previous model loses its callback and
        // is torn down first, so only the newest model reports here.
        if( mCurrentMapBounds != null ) {
            if( mTopContributorsDataModel != null ) {
                mTopContributorsDataModel.removeCallback(this);
                mTopContributorsDataModel.tearDown();
                mTopContributorsDataModel = null;
            }
            mTopContributorsDataModel = new TopContributorsDataModelImpl();
            mTopContributorsDataModel.setCallback(this);
            mTopContributorsDataModel.get(mCurrentMapBounds);
        }
    }
    private void resetTopContributorsDataAndView() {
        // Called from showLoadingState and onDestroy; it hides the banner, drops the list and
        // rewinds the index, so each new result starts at the first contributor.
        Log.d(TAG, "resetTopContributorsDataAndView");
        if( mTopContributorsDataModel != null ) {
            mTopContributorsDataModel.removeCallback(this);
            mTopContributorsDataModel.tearDown();
            mTopContributorsDataModel = null;
        }
        mTopContributorDisplayIndex = 0;
        mTopContributors = null;
        cancelNextTopContributorDisplayTimer();
        if( getView() != null ) {
            getView().findViewById(R.id.wifi_access_point_map_list_fragment_top_contributor_container).setVisibility(View.GONE);
        }
    }

    /**
     * Image loading drives the countdown: success or failure shows the texts and restarts it when
     * there are at least two contributors, while a cancelled load shows nothing and starts no
     * countdown, so rotation stops there. With one contributor the banner is shown once and never
     * rotates.
     */
    private void tryDisplayNextTopContributor() {
        // Okay to fail silently here
        if( mTopContributors != null &&
                mTopContributors.size() != 0 && mTopContributorDisplayIndex < mTopContributors.size() ) {
            Log.d(TAG, "Downloading image for top contributor " + (mTopContributorDisplayIndex + 1) + "/" + mTopContributors.size());

            ParseUser user = mTopContributors.get( mTopContributorDisplayIndex ).getUser();

            ImageView topContributorImageView = getView().findViewById(R.id.wifi_access_point_map_list_fragment_top_contributor_image);
            ImageLoader.getInstance().loadUserProfile(user, topContributorImageView, new ImageSize(TOP_CONTRIBUTOR_IMAGE_WIDTH_IN_DP, TOP_CONTRIBUTOR_IMAGE_HEIGHT_IN_DP), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // do nothing since we have a place holder image in place
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showCurrentTopContributor();

                    if (mTopContributors != null && mTopContributors.size() > 1) {
                        // Only when we have more than 1 contributor run the timer
                        startNextTopContributorDisplayTimer();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showCurrentTopContributor();

                    if (mTopContributors != null && mTopContributors.size() > 1) {
                        // Only when we have more than 1 contributor run the timer
                        startNextTopContributorDisplayTimer();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // do nothing since we have a place holder image in place
                }
            }, null);
        }
    }

    private void showCurrentTopContributor() {
        // The first positive count wins, in the order overall, monthly, weekly; a difference of 0
        // picks the current-user strings, otherwise the formats get the contributor's first name
        // and the difference plus one, so a monthly difference of 4 passes 5. If all three counts
        // are 0, both texts are hidden while the container stays visible.
        if( mTopContributors != null && mTopContributors.size() != 0 && mTopContributorDisplayIndex < mTopContributors.size() ) {
            Log.d(TAG, "showCurrentTopContributor");
            getView().findViewById(R.id.wifi_access_point_map_list_fragment_top_contributor_container).setVisibility(View.VISIBLE); // make sure container is not in collapsed state

            TopContributorResponseItem currentTopContributor = mTopContributors.get( mTopContributorDisplayIndex );
            long weeklyCount = currentTopContributor.getWeeklyCount();
            long monthlyCount = currentTopContributor.getMonthlyCount();
            long overallCount = currentTopContributor.getOverallCount();
            String title = null;
            String description = null;

            String userFirstName = UserUtil.getInstance().getFirstName(currentTopContributor.getUser());

            if( overallCount > 0 ) {
                if( currentTopContributor.getOverallDifferenceCountFromCurrentUser() == 0 ) {
                    title = getResources().getString(R.string.current_user_top_contributor_overall_title);
                    description = getResources().getString(R.string.current_user_top_contributor_overall_description);
                } else {
                    title = String.format(getResources().getString(R.string.top_contributor_overall_title_format), userFirstName);
                    description = String.format(getResources().getString(R.string.top_contributor_overall_description), (currentTopContributor.getOverallDifferenceCountFromCurrentUser() + 1));
                }

            } else if( monthlyCount > 0 ) {
                if( currentTopContributor.getMonthlyDifferenceCountFromCurrentUser() == 0 ) {
                    title = getResources().getString(R.string.current_user_top_contributor_monthly_title);
                    description = getResources().getString(R.string.current_user_top_contributor_monthly_description);
                } else {
                    title = String.format(getResources().getString(R.string.top_contributor_monthly_title_format), userFirstName);
                    description = String.format(getResources().getString(R.string.top_contributor_monthly_description), (currentTopContributor.getMonthlyDifferenceCountFromCurrentUser() + 1));
                }
            } else if( weeklyCount > 0 ) {
                if( currentTopContributor.getWeeklyDifferenceCountFromCurrentUser() == 0 ) {
                    title = getResources().getString(R.string.current_user_top_contributor_weekly_title);
                    description = getResources().getString(R.string.current_user_top_contributor_weekly_description);
                } else {
                    title = String.format(getResources().getString(R.string.top_contributor_weekly_title_format), userFirstName);
                    description = String.format(getResources().getString(R.string.top_contributor_weekly_description), (currentTopContributor.getWeeklyDifferenceCountFromCurrentUser() + 1));
                }
            }

            TextView contributorTitleTextView = getView().findViewById(R.id.wifi_access_point_map_list_fragment_contributor_title);
            if( title != null &&
                    title.length() > 0 ) {
                contributorTitleTextView.setText(title);
                contributorTitleTextView.setVisibility(View.VISIBLE);
            } else {
                contributorTitleTextView.setVisibility(View.GONE);
            }

            TextView contributorDescriptionTextView = getView().findViewById(R.id.wifi_access_point_map_list_fragment_contributor_description);
            if( description != null &&
                    description.length() > 0 ) {
                contributorDescriptionTextView.setText(description);
                contributorDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                contributorDescriptionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Countdown time for top contributor display
     */
    private void startNextTopContributorDisplayTimer() {
        // The null check keeps at most one countdown even though onResume and both image callbacks
        // can call this repeatedly.
        if( mDisplayNextTopContributorTimer == null ) {
            mDisplayNextTopContributorTimer = new CountDownTimer(TOP_CONTRIBUTOR_TIME_INTERVAL_IN_MS, TOP_CONTRIBUTOR_TIME_INTERVAL_IN_MS) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    onDisplayNextTopContributorTimerFired();
                }
            };
            mDisplayNextTopContributorTimer.start();
        }
    }

    private void cancelNextTopContributorDisplayTimer() {
        Log.d(TAG, "cancelNextTopContributorDisplayTimer");
        if( mDisplayNextTopContributorTimer != null ) {
            mDisplayNextTopContributorTimer.cancel();
            mDisplayNextTopContributorTimer = null;
        }
    }

    private void onDisplayNextTopContributorTimerFired() {
        Log.d(TAG, "onDisplayNextTopContributorTimerFired");
        // The field is cleared before advancing so the image callbacks triggered below can start a
        // fresh countdown; with 3 contributors, index 2 advances to 3 and wraps to 0. With no list
        // loaded only the index moves.
        mDisplayNextTopContributorTimer = null; //since its not running anymore
        mTopContributorDisplayIndex++;
        if( mTopContributors != null && mTopContributorDisplayIndex == mTopContributors.size() ) {
            // If its beyond bounds then we need to reset so as to cycle through the list continuously
            mTopContributorDisplayIndex = 0;
        }

        tryDisplayNextTopContributor();
    }

    /**
     * Local utility methods
     */
    private class WifiAccessPointResultContinuation implements Continuation<List<WifiAccessPoint>, Void> {
        /**
         * A null or empty result skips sorting but still reaches updateWifiAccessPoint, which then
         * shows the no-data message because the loading reset already emptied mWifiList.
         */
        public Void then(Task<List<WifiAccessPoint>> task) throws Exception {
            List<WifiAccessPoint> wifiList = task.getResult();
            if (wifiList != null &&
                    wifiList.size() > 0 ) {

                // The fresh result is passed in so that, when no location is cached or available,
                // a connected point within it can serve as the sort reference.
                Location center = getCurrentLocation(wifiList);
                Collections.sort(wifiList,new WifiAccessPointDistanceComparator(center));

                mWifiList.clear();
                for (WifiAccessPoint w : wifiList) {
                    if (w != null) {
                        // Each entry goes in at the head, or at index 1 once the head is the
                        // connected point, which reverses the comparator order while pinning that
                        // point: sorted [A, B, C] with B connected builds [A], then [B, A], then
                        // [B, C, A].
                        mWifiList.add(getInsertIndexOfScanItemInList(), w);
                    }
                }
                
                // If the map shows at least the minimum number of hotspots, then fetch top contributors
                if (mWifiList.size() >= MINIMUM_NUMBER_OF_HOTSPOTS_TO_SHOW_TOP_CONTRIBUTORS &&
                        mTopContributorFunctionalityEnabled ) {
                    // The contributor request uses the same bounds the access points were fetched
                    // for.
                    fetchTopContributors();
                }
            }
            updateWifiAccessPoint();
            return null;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private String getLoadedStateMessage(int numberOfHotspots, int total) {
        return String.format(getString(R.string.wifi_hotspot_found_message), numberOfHotspots, total);
    }

    private String getLoadingStateMessage() {
        return getString(R.string.wifi_hotspot_searching_status);
    }

    private String getNoDataStateMessage() {
        return getString(R.string.zero_wifi_hotspot_found_message);
    }

    private String getNoFilteredDataStateMessage() {
        return getString(R.string.zero_filtered_wifi_hotspot_found_message);
    }

    private void showUINotification(String message) {
        showUINotification( message, Snackbar.LENGTH_SHORT );
    }

    private void showUINotification(String message, int length) {
        showUINotification(getActivity().findViewById(android.R.id.content), message, length);
    }

    /**
     * Null or empty messages are dropped; the Snackbar anchors on the activity's content view, so
     * a host activity must be attached.
     */
    private void showUINotification(View containerView, String message, int length) {
        if( message != null && message.length() > 0 ) {
            Snackbar snackbar = Snackbar.make(containerView, message, length);
            snackbar.show();
        }
    }

    private GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }


    /**
     *
     * Interaction with other event sources and their registration/un-registration methods
     */
    private void registerForConnectivityChangedEvents() {
        // The null check turns a repeated registration, such as the one at the end of a connect
        // attempt, into a no-op.
        if( mConnectivityChangedBroadcastReceiver == null ) {
            Log.d(TAG, "registerForConnectivityChangedEvents");
            mConnectivityChangedBroadcastReceiver = new WifiConnectivityChangedBroadcastReceiver();
            getContext().registerReceiver(mConnectivityChangedBroadcastReceiver,
                    new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }
    /**
     * Also called at the start of every connect attempt, where the null check makes retries do
     * nothing here.
     */
    private void unRegisterForConnectivityChangedEvents() {
        if( mConnectivityChangedBroadcastReceiver != null ) {
            Log.d(TAG, "unRegisterForConnectivityChangedEvents");
            getContext().unregisterReceiver(mConnectivityChangedBroadcastReceiver);
            mConnectivityChangedBroadcastReceiver = null;
        }
    }


    private void registerForWifiScanActivityChangedEvents() {
        if( mIsRegisteredForWifiScanActivityEvents == false ) {
            Log.d(TAG, "registerForWifiScanActivityChangedEvents");
            mIsRegisteredForWifiScanActivityEvents = true;
            getWifiScanDataModel().setCallback(this);
        }
    }
    private void unregisterForWifiScanActivityChangedEvents() {
        if( mIsRegisteredForWifiScanActivityEvents == true ) {
            Log.d(TAG, "unregisterForWifiScanActivityChangedEvents");
            mIsRegisteredForWifiScanActivityEvents = false;
            getWifiScanDataModel().removeCallback(this);
        }
    }

    private void registerForLocationProviderChangedEvents() {
        if( mLocationProviderChangedBroadcastReceiver == null ) {
            Log.d(TAG, "registerForLocationProviderChangedEvents");
            mLocationProviderChangedBroadcastReceiver = new LocationChangedBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

            getContext().registerReceiver(mLocationProviderChangedBroadcastReceiver, filter);
        }
    }
    private void unRegisterForLocationProviderChangedEvents() {
        if( mLocationProviderChangedBroadcastReceiver != null ) {
            Log.d(TAG, "unRegisterForLocationProviderChangedEvents");
            getContext().unregisterReceiver(mLocationProviderChangedBroadcastReceiver);
            mLocationProviderChangedBroadcastReceiver = null;
        }
    }

    /**
     * Always the same singleton instance, so registration, scans and removal all reach one shared
     * model.
     */
    private WifiScanDataModel getWifiScanDataModel() {
        return WifiScanDataModelImpl.getInstance();
    }

    private void onShareActionClicked(View v) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Contribute Button Clicked"), null);
        Intent hotSpotIntent = new Intent(getContext(), WifiScanListActivity.class);
        startActivityForResult(hotSpotIntent, REQUEST_CONTRIBUTE);
        getActivity().overridePendingTransition(R.anim.modal_up_in, R.anim.modal_up_out);
    }

    /**
     * Public, and wired to the top-contributor banner; it opens the same scan list as the
     * contribute button, and onActivityResult rebinds the list on return.
     */
    public void onShareActionClickedFromTopContributorNotification(View v) {
        Analytics.getInstance().trackEvent(getEventNameWithSource("Top Contributor Item Clicked"), null);
        Intent hotSpotIntent = new Intent(getContext(), WifiScanListActivity.class);
        startActivityForResult(hotSpotIntent, REQUEST_CONTRIBUTE);
        getActivity().overridePendingTransition(R.anim.modal_up_in, R.anim.modal_up_out);
    }

    /**
     * With points loaded, the filter screen receives the distinct type names, any previous filter
     * and the per-type counts; with none, it receives only the NO_WIFI_FOUND flag. The analytics
     * total is the number of distinct types.
     */
    private void onFilterActionClicked(View v) {
        HashMap<String, Object> analyticsProperties = new HashMap<String, Object>();
        Intent filterActivityIntent = new Intent(getContext(), FilterWifiListActivity.class);

        if (mWifiList != null && mWifiList.size() != 0) {
            HashSet<String> setOfOwnerTypes = getWifiAccessPointOwnerTypes(mWifiList);
            ArrayList<String> listOfOwnerTypes = new ArrayList<>();
            listOfOwnerTypes.addAll(setOfOwnerTypes);
            filterActivityIntent.putStringArrayListExtra(FilterWifiListActivity.OWNER_TYPES, listOfOwnerTypes);

            analyticsProperties.put("TotalFilterCount", setOfOwnerTypes.size());

            if (mWifiAccessPointFilter != null) {
                //If there is an existing filter passed via mWifiAccessPointFilter
                filterActivityIntent.putExtra(FilterWifiListActivity.PREVIOUS_FILTER_SET, mWifiAccessPointFilter);

                analyticsProperties.put("ExistingFilterCount", mWifiAccessPointFilter.size());
            }

            HashMap<String, Integer> mapOfBusinessTypes = calculateCountOfBusinessTypes(mWifiList);
            filterActivityIntent.putExtra(FilterWifiListActivity.COUNT_OF_BUSINESS_TYPES, mapOfBusinessTypes);


        } else {
            filterActivityIntent.putExtra(FilterWifiListActivity.NO_WIFI_FOUND, true);
        }

        Analytics.getInstance().trackEvent(getEventNameWithSource("Filter Button Clicked"), analyticsProperties);

        startActivityForResult(filterActivityIntent, REQUEST_FILTER);
        getActivity().overridePendingTransition(R.anim.modal_up_in, R.anim.modal_up_out);
    }

    /**
     * Duplicate names collapse, so two points both mapping to T1 give {T1}; unlike the counts
     * below, Others is never added here.
     */
    private HashSet<String> getWifiAccessPointOwnerTypes(List<WifiAccessPoint> wifiList) {
        HashSet<String> setOfOwnerTypes = new HashSet<>();
        if (wifiList != null) {
            for (WifiAccessPoint theWifiAccessPoint : wifiList) {
                if (theWifiAccessPoint != null && theWifiAccessPoint.getOwner() != null &&
                        theWifiAccessPoint.getOwner().getType() != null) {
                    for (int i = 0; i < theWifiAccessPoint.getOwner().getType().size(); i++) {
                        int x = theWifiAccessPoint.getOwner().getType().get(i);
                        String businessType = GooglePlacesUtil.getType(x);
                        if (businessType != null && businessType.length() > 0) {
                            setOfOwnerTypes.add(businessType);
                        }
                    }
                }
            }
        }
        return setOfOwnerTypes;
    }

    /**
     * For example point 1 mapping to T1 and T2 plus point 2 with no recognized type give {T1: 1,
     * T2: 1, Others: 1}; a point counts once per recognized type entry, so totals can exceed the
     * number of points.
     */
    private HashMap<String, Integer> calculateCountOfBusinessTypes(List<WifiAccessPoint> wifiList) {
        /**
         * Counts the number of wifis per business type in the list of wifis that are found
         */
        HashMap<String, Integer> mapOfBusinessTypes = new HashMap<>();

        String others = getResources().getString(R.string.Others);

        for (WifiAccessPoint theWifiAccessPoint : wifiList) {
            if (theWifiAccessPoint != null) {
                boolean isTypeEmpty = true;
                if (theWifiAccessPoint.getOwner() != null && theWifiAccessPoint.getOwner().getType() != null) {
                    for (int i = 0; i < theWifiAccessPoint.getOwner().getType().size(); i++) {
                        int x = theWifiAccessPoint.getOwner().getType().get(i);
                        String businessType = GooglePlacesUtil.getType(x);
                        if (businessType != null && businessType.length() > 0) {
                            isTypeEmpty = false;
                            if (mapOfBusinessTypes.containsKey(businessType) == false) {
                                mapOfBusinessTypes.put(businessType, 0);
                            }
                            int currentCount = mapOfBusinessTypes.get(businessType);
                            mapOfBusinessTypes.put(businessType, currentCount + 1);
                        }
                    }
                }
                if (isTypeEmpty) {
                    if (mapOfBusinessTypes.containsKey(others) == false) {
                        mapOfBusinessTypes.put(others, 0);
                    }
                    int currentCount = mapOfBusinessTypes.get(others);
                    mapOfBusinessTypes.put(others, currentCount + 1);
                }

            }
        }
        return mapOfBusinessTypes;
    }

    /**
     * Scroll the list to the wifi of the clicked marker
     * @param w
     */
    private void scrollWifiAccessPointToTopInList(WifiAccessPoint w) {
        // A position of -1 means the adapter does not hold this point, and the list keeps its
        // current scroll.
        int position = mWifiListAdapter.getPosition(w);
        if( position != -1 ) {
            mWifiListLayoutManager.scrollToPositionWithOffset(position, 0);
            adjustHeightOfLoadedViewState();
        }
    }

    /**
     * WifiConnectDataModel callbacks
     */
    @Override
    public void onConnectStatusUpdate(
            WifiConnectDataModelRequest wifiConnectDataModelRequest,
            WifiConnectStatus wifiConnectStatus,
            WifiConnectDataModelResponse wifiConnectDataModelResponse) {

        // Statuses for any network other than the current target are dropped before anything else
        // happens.
        String currentSSID = wifiConnectDataModelRequest.getSSID();
        String currentBSSID = wifiConnectDataModelRequest.getBSSID();

        // verify that both the SSID and BSSID correspond to the wifi we are connecting to
        if( mConnectToWifiAccessPoint != null &&
                mConnectToWifiAccessPoint.getSSID() != null &&
                mConnectToWifiAccessPoint.getBSSID() != null &&
                mConnectToWifiAccessPoint.getSSID().equalsIgnoreCase(currentSSID) &&
                mConnectToWifiAccessPoint.getBSSID().equalsIgnoreCase(currentBSSID)) {
            mWifiListAdapter.updateConnectStatus(currentSSID, currentBSSID, wifiConnectStatus);

            int status = wifiConnectStatus.getWifiConnectStatusType();
            // Only these statuses end an attempt; any other status just updates the row through
            // the adapter call above.
            if( status == WifiConnectStatusType.CONNECTED.getValue()        ||
                    status == WifiConnectStatusType.CONNECT_ERROR_ENABLE_NETWORK.getValue() ||
                    status == WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue() ||
                    status == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue() ||
                    status == WifiConnectStatusType.TIMED_OUT.getValue()            ||
                    status == WifiConnectStatusType.DISCONNECTED.getValue()         ||
                    status == WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue() ) {

                HashMap<String, Object> props = new HashMap<>();
                props.put("SSID", currentSSID);
                props.put("BSSID", currentBSSID);

                // Disconnect and timeout toasts announce a retry, while enable-network,
                // wifi-disabled and missing-phone errors show the model's own message for longer.
                if( status == WifiConnectStatusType.DISCONNECTED.getValue() ) {
                    // Disconnected from the wifi, tell the user and retry
                    props.put("ErrorMessage", wifiConnectStatus.getMessage());
                    Toast.makeText(getContext(), R.string.connect_disconnected_reconnecting, Toast.LENGTH_SHORT).show();
                } else if( status == WifiConnectStatusType.TIMED_OUT.getValue() ) {
                    props.put("ErrorMessage", wifiConnectStatus.getMessage());
                    Toast.makeText(getContext(), R.string.connect_timedout_reconnecting, Toast.LENGTH_SHORT).show();
                } else if( status == WifiConnectStatusType.CONNECT_ERROR_ENABLE_NETWORK.getValue() ||
                        status == WifiConnectStatusType.CONNECT_ERROR_WIFI_DISABLED.getValue()   ||
                        status == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue() ) {
                    props.put("ErrorMessage", wifiConnectStatus.getMessage());
                    Toast.makeText(getContext(), wifiConnectStatus.getMessage(), Toast.LENGTH_LONG).show();
                } else if (status == WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue()) {
                    // count the authentication failure; the error is only reported once the password counts as expired
                    WifiAutoConnectUtils.incrementPasswordExpiredCountForWifi(getContext(), currentSSID, currentBSSID);
                    if( WifiAutoConnectUtils.isPasswordExpiredForWifi(getContext(), currentSSID, currentBSSID) ) {
                        props.put("ErrorMessage", wifiConnectStatus.getMessage());
                    }
                }

                Analytics.getInstance().trackEvent(getEventNameWithSource("Connect Complete"), props);

                // Retry policy: authentication failures retry until isPasswordExpiredForWifi
                // reports expiry, disconnect and timeout always retry, and every other terminal
                // status, CONNECTED included, restores auto-connect, re-registers the receiver and
                // drops the model. Re-registering does not call onWifiConnectivityChanged, so the
                // connected row is refreshed by the next broadcast.
                if (status == WifiConnectStatusType.CONNECT_ERROR_AUTHENTICATION.getValue()) {

                    if( WifiAutoConnectUtils.isPasswordExpiredForWifi(getContext(), currentSSID, currentBSSID) == true ) {
                        //When the password is expired, stop retrying and enable auto connect again
                        WifiAutoConnectUtils.enableAutoConnect(getContext());
                        registerForConnectivityChangedEvents();
                        mWifiConnectDataModel.removeCallback(this);
                        mWifiConnectDataModel.tearDown();
                        mWifiConnectDataModel = null;
                    } else {
                        actionButtonLaunchConnect(mConnectToWifiAccessPoint);
                    }

                } else if( status == WifiConnectStatusType.DISCONNECTED.getValue() || status == WifiConnectStatusType.TIMED_OUT.getValue() ) {
                    actionButtonLaunchConnect(mConnectToWifiAccessPoint);
                } else {
                    if( status == WifiConnectStatusType.CONNECT_ERROR_PHONE_MISSING.getValue() ) {
                        // A missing phone number also raises a notification before the attempt is
                        // torn down.
                        NotificationManagerUtil.getInstance().showMissingPhoneNumberNotification(getContext(), 0);
                    }

                    WifiAutoConnectUtils.enableAutoConnect(getContext());
                    registerForConnectivityChangedEvents();
                    mWifiConnectDataModel.removeCallback(this);
                    mWifiConnectDataModel.tearDown();
                    mWifiConnectDataModel = null;
                }
            }
        }
    }

    /**
     * Every analytics event name is prefixed with the source from setSourceForAnalytics; Java
     * string concatenation renders a source that was never set as the text null.
     */
    private String getEventNameWithSource( String name ) {
        return mSourceForAnalytics + " " + name;
    }
}
