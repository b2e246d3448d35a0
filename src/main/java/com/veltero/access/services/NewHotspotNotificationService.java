/*
 * Wraps the parent's doWakefulWork: a local receiver for WIFI_SYNC_ACTION is registered before the
 * sync so its result cannot be missed. The worker thread waits on a latch until that broadcast
 * arrives, then removes the receiver. The names collected from the broadcast decide whether a
 * notification is stored and shown, and the stored id is passed to the shown one.
 */
package com.veltero.access.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.Log;
import com.veltero.core.Notification;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Syncs the hotspots as WifiAccessPointSyncService does, then tells the user about the ones that
 * are new: a NEW_HOTSPOT notification is stored and shown.
 */
public class NewHotspotNotificationService extends WifiAccessPointSyncService {
    private static final String TAG = "NewHotspotNotificationService";

    @Override
    protected void doWakefulWork(Intent intent) {
        final CountDownLatch synced = new CountDownLatch(1);
        final ArrayList<String> added = new ArrayList<>();
        BroadcastReceiver syncResult = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                // A result without the extra still counts the latch down, so the wait ends with an
                // empty list.
                if (result.getStringArrayListExtra(WIFI_SYNC_NEW_WIFI_ACCESS_POINTS_EXTRA) != null) {
                    added.addAll(result.getStringArrayListExtra(WIFI_SYNC_NEW_WIFI_ACCESS_POINTS_EXTRA));
                }
                synced.countDown();
            }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(syncResult, new IntentFilter(WIFI_SYNC_ACTION));
        super.doWakefulWork(intent);
        try {
            // the sync's result arrives on the main thread
            synced.await();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        localBroadcastManager.unregisterReceiver(syncResult);

        // Example: three new entries pick the multiple title formatted with 3 and store the three
        // joined by commas; one entry picks the single title.
        if (added.size() > 0 && NotificationManagerUtil.getInstance().isNewHotspotNotificationEnabled(this)) {
            String title = getResources().getString(added.size() == 1
                    ? R.string.notification_new_hotspot_single_title
                    : R.string.notification_new_hotspot_multiple_title, added.size());
            long notificationId = LocalDBStorage.getInstance().storeNotification(title, TextUtils.join(",", added),
                    Notification.NotificationType.NEW_HOTSPOT, false);
            NotificationManagerUtil.getInstance().showNewHotspotNotification(this, title, notificationId);
        }
    }
}
