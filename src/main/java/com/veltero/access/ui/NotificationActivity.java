/*
 * Lists NEW_HOTSPOT notifications in a RecyclerView, reloading them from local storage every time
 * the screen resumes, and opens a detail screen on tap. onCreate wires the state views inherited
 * from BaseActivity and binds an adapter to mNotificationList. onResume shows the loading state
 * and starts an async query; a success continuation refills that same list, shows the loaded or
 * no-data state and logs counts. The adapter is given this activity as its click listener, and
 * each clicked view carries its Notification as the tag.
 */
package com.veltero.access.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.veltero.access.R;
import com.veltero.access.ui.controls.NotificationListAdapter;
import com.veltero.core.Analytics;
import com.veltero.core.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationActivity extends BaseActivity implements View.OnClickListener
{

    private NotificationListAdapter mNotificationListAdapter = null;
    private List<Notification> mNotificationList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The toolbar, progress bar, no-data text and loaded view are fields inherited from
        // BaseActivity, set here before onResume first calls showLoadingState.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mProgressBar = (ProgressBar) findViewById(R.id.loading_state_progress_bar);
        mNoDataTextView = (TextView)findViewById(R.id.no_data_state_text_view);

        // set up the RecyclerView
        RecyclerView notificationListView;
        RecyclerView.LayoutManager notificationListLayoutManager;

        notificationListView = (RecyclerView)findViewById(R.id.loaded_state_view);
        mLoadedView = notificationListView;

        notificationListLayoutManager = new LinearLayoutManager(this);
        notificationListView.setLayoutManager(notificationListLayoutManager);

        mNotificationList = new ArrayList<>();
        // The adapter shares this list instance; the continuation clears and refills it in place
        // rather than replacing it, so the adapter sees the new items.
        mNotificationListAdapter = new NotificationListAdapter(this, mNotificationList, this);
        notificationListView.setAdapter(mNotificationListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingState(null);

        // The continuation runs only when the query succeeds; the loading state stays up if it
        // fails.
        getLocalStorage().getAllNotificationAsync(Notification.NotificationType.NEW_HOTSPOT).onSuccess(new AllNotificationResultContinuationToken());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.modal_down_in, R.anim.modal_down_out);
    }

    @Override
    public void onClick(View view) {
        // The tag must hold the Notification set on the row's view, since the cast and getId rely
        // on it.
        Notification notification = (Notification)view.getTag();

        HashMap<String, Object> dimensions = new HashMap<>();
        dimensions.put("NotificationId", notification.getId());
        Analytics.getInstance().trackEvent("NewHotspotNotification Item Clicked", dimensions);

        Intent detailIntent = new Intent(this, HotspotNotificationDetailActivity.class);
        detailIntent.putExtra(HotspotNotificationDetailActivity.EXTRA_NOTIFICATION_ID, notification.getId());
        // The detail screen receives the type as its value from getValue, not the enum itself.
        detailIntent.putExtra(HotspotNotificationDetailActivity.EXTRA_NOTIFICATION_TYPE, notification.getNotificationType().getValue());
        startActivity(detailIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private class AllNotificationResultContinuationToken implements Continuation<List<Notification>,Void> {
        @Override
        public Void then(Task<List<Notification>> task) throws Exception {
            List<Notification> resultList = task.getResult();
            int unreadCount = 0;
            int totalCount = 0;
            // The list is cleared only for a non-empty result, so an empty or null result shows
            // the no-data state without touching old items.
            if(resultList != null && resultList.size() > 0)
            {
                mNotificationList.clear();
                for(Notification result: resultList)
                {
                    // Null entries are skipped and not counted; for [read, null, unread]
                    // totalCount is 2 and unreadCount is 1.
                    if(result != null) {
                        totalCount++;
                        if(!result.getIsRead()) {
                            unreadCount++;
                        }
                        mNotificationList.add(result);
                    }
                }
                mNotificationListAdapter.notifyDataSetChanged();
                showLoadedState();
            }
            else {
                showNoDataState("No notifications");
            }

            // Counts are logged in both branches and are zero when there is no data.
            HashMap<String,Object> dimensions = new HashMap<>();
            dimensions.put("UnreadCount", unreadCount);
            dimensions.put("TotalCount", totalCount);
            Analytics.getInstance().trackEvent("Notification Screen Visited", dimensions);
            return null;
        }
    }

}
