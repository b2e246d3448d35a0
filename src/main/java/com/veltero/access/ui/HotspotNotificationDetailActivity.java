/*
 * Shows the details of one hotspot notification. The activity reads the notification id and type
 * code from its launching intent, marks the notification read, and asks local storage for the
 * detail asynchronously. When that load succeeds, the continuation stores the result, fills the
 * title and subtitle, sets the map's starting position, and then logs an analytics event. The
 * embedded map/list fragment pulls its access points back through getWifiAccessPoints, which
 * serves only the loaded detail. The field mHotspotNotificationDetail therefore feeds both the
 * views and the fragment.
 */
package com.veltero.access.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.veltero.access.R;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;
import com.veltero.core.Analytics;
import com.veltero.core.HotspotNotification;
import com.veltero.core.Notification;
import com.veltero.core.WifiAccessPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HotspotNotificationDetailActivity extends BaseActivity implements WifiAccessPointMapListFragment.DataProvider {

    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    public static final String EXTRA_NOTIFICATION_TYPE = "notificationType";

    private WifiAccessPointMapListFragment mWifiAccessPointMapListFragment;
    private HotspotNotification mHotspotNotificationDetail;
    private long mNotificationId;
    /**
     * Stays UNKNOWN unless the intent's type code matches NEW_HOTSPOT or NEARBY_HOTSPOT; only
     * NEW_HOTSPOT gets a date subtitle.
     */
    private Notification.NotificationType mNotificationType = Notification.NotificationType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotspot_notification_detail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is configured before the detail load starts, and setDataProvider makes it
        // call back into getWifiAccessPoints on this activity; location, top contributor and the
        // contribute button are switched off here.
        mWifiAccessPointMapListFragment = (WifiAccessPointMapListFragment) getSupportFragmentManager().findFragmentById(R.id.content_new_hotspot_notification_detail_map_fragment);
        mWifiAccessPointMapListFragment.setSourceForAnalytics("HotspotNotification Detail Screen");
        mWifiAccessPointMapListFragment.setDataProvider(this);
        mWifiAccessPointMapListFragment.setContributeButtonVisibility(false);
        mWifiAccessPointMapListFragment.setLocationFunctionalityEnabled(false);
        mWifiAccessPointMapListFragment.setTopContributorFunctionalityEnabled(false);

        // A missing id extra yields 0, which is still passed to both storage calls below.
        mNotificationId = getIntent().getLongExtra(EXTRA_NOTIFICATION_ID, 0L);

        // Any code other than the two hotspot values leaves the type UNKNOWN; a missing extra
        // defaults to UNKNOWN's own value.
        int notificationTypeCode = getIntent().getIntExtra(EXTRA_NOTIFICATION_TYPE, Notification.NotificationType.UNKNOWN.getValue());
        if (notificationTypeCode == Notification.NotificationType.NEW_HOTSPOT.getValue()) {
            mNotificationType = Notification.NotificationType.NEW_HOTSPOT;
        } else if (notificationTypeCode == Notification.NotificationType.NEARBY_HOTSPOT.getValue()) {
            mNotificationType = Notification.NotificationType.NEARBY_HOTSPOT;
        }

        //when user opened the notification's detail item, mark this item as read or will be read
        getLocalStorage().markNotificationAsReadAsync(mNotificationId);

        // Bolts onSuccess runs the continuation only when the load completes without error or
        // cancellation, so a failed load leaves the views unfilled and sends no analytics event.
        getLocalStorage().getHotspotNotificationDetail(mNotificationId).onSuccess(new HotspotNotificationDetailContinuationToken());
    }

    @Override
    public Task<List<WifiAccessPoint>> getWifiAccessPoints(LatLngBounds bounds) {

        // Before the detail has loaded, or when it has no access point list, the fragment receives
        // an empty list rather than null.
        List<WifiAccessPoint> wifiAccessPointList = new ArrayList<>();
        if (mHotspotNotificationDetail != null && mHotspotNotificationDetail.getWifiAccessPoints() != null) {
            wifiAccessPointList = mHotspotNotificationDetail.getWifiAccessPoints();
        }

        // The result is set before the task is returned, so the fragment always gets an
        // already-completed task; the bounds argument is not used and the whole list is returned.
        TaskCompletionSource<List<WifiAccessPoint>> taskCompletionSource = new TaskCompletionSource<>();
        taskCompletionSource.setResult(wifiAccessPointList);

        return taskCompletionSource.getTask();
    }

    /**
     * Does nothing if the detail is null; with no access points it sets only the title and leaves
     * the subtitle and map position untouched.
     */
    private void initView() {

        if (mHotspotNotificationDetail != null) {
            TextView titleTextView = (TextView) findViewById(R.id.content_new_hotspot_notification_detail_title_textview);
            titleTextView.setText(mHotspotNotificationDetail.getTitle());

            if (mHotspotNotificationDetail != null && mHotspotNotificationDetail.getWifiAccessPoints() != null && mHotspotNotificationDetail.getWifiAccessPoints().size() > 0) {

                TextView subTitleTextView = (TextView) findViewById(R.id.content_new_hotspot_notification_detail_subtitle_textview);
                if (mNotificationType == Notification.NotificationType.NEW_HOTSPOT) {
                    // The dates come from list positions, not from comparing dates: with three
                    // points the subtitle reads "between" the first entry's date "and" the
                    // third's, with one point it reads "on" the first entry's date.
                    Date startDate = mHotspotNotificationDetail.getWifiAccessPoints().get(0).getInstanceCreatedOnClient();
                    Date endDate = null;

                    if (mHotspotNotificationDetail.getWifiAccessPoints().size() > 1) {
                        endDate = mHotspotNotificationDetail.getWifiAccessPoints().get(mHotspotNotificationDetail.getWifiAccessPoints().size() - 1).getInstanceCreatedOnClient();
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yy h:mm a");
                    if (endDate != null)
                        subTitleTextView.setText("between " + dateFormat.format(startDate) + " and " + dateFormat.format(endDate));
                    else
                        subTitleTextView.setText("on " + dateFormat.format(startDate));

                } else {
                    subTitleTextView.setText("");
                }

                //set map bounds
                if (mHotspotNotificationDetail.getWifiAccessPoints().size() == 1) {
                    WifiAccessPoint w = mHotspotNotificationDetail.getWifiAccessPoints().get(0);

                    if (w != null && w.getOwner() != null && w.getOwner().getLatLng() != null) {

                        mWifiAccessPointMapListFragment.setInitialLatLng(new LatLng(w.getOwner().getLatLng().getLatitude(), w.getOwner().getLatLng().getLongitude()));
                    }

                } else {
                    //on map include all points
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    boolean hasLocatedHotspots = false;
                    for (WifiAccessPoint hotspot : mHotspotNotificationDetail.getWifiAccessPoints()) {
                        if (hotspot != null && hotspot.getOwner() != null && hotspot.getOwner().getLatLng() != null) {
                            builder.include(new LatLng(hotspot.getOwner().getLatLng().getLatitude(), hotspot.getOwner().getLatLng().getLongitude()));
                            hasLocatedHotspots = true;
                        }
                    }

                    // LatLngBounds.Builder.build throws when nothing was included, so bounds are
                    // set only if at least one point had a location; otherwise no initial bounds
                    // are given to the fragment.
                    if (hasLocatedHotspots) {
                        LatLngBounds bounds = builder.build();
                        mWifiAccessPointMapListFragment.setInitialBounds(bounds);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superValue = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation finishes the activity directly and plays the same slide animation as
            // back, instead of delegating to the superclass.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            superValue = true;
        } else {
            superValue = super.onOptionsItemSelected(item);
        }

        return superValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden right after the superclass finishes the screen so the exit
        // slide matches the Up button path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs after a successful detail load; it sets the field before initView because initView and
     * the fragment's provider both read it.
     */
    private class HotspotNotificationDetailContinuationToken implements Continuation<HotspotNotification, Void> {

        @Override
        public Void then(Task<HotspotNotification> task) throws Exception {
            mHotspotNotificationDetail = task.getResult();

            initView();

            HashMap<String, Object> properties = new HashMap<>();
            properties.put("NotificationId", mNotificationId);
            properties.put("NotificationType", mNotificationType.getValue());

            // TotalWiFiHotspots is added only when the list exists, so the event may carry just
            // the id and type.
            if (mHotspotNotificationDetail != null && mHotspotNotificationDetail.getWifiAccessPoints() != null)
                properties.put("TotalWiFiHotspots", mHotspotNotificationDetail.getWifiAccessPoints().size());

            Analytics.getInstance().trackEvent("HotspotNotification Detail Screen Visited", properties);

            return null;
        }
    }
}
