/*
 * Runs on a background thread under the wake lock that WakefulIntentService holds: one blocking
 * cloud call, then a notification only when numberOfUsers is above zero.
 */
package com.veltero.access.services;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.ParseErrorHandler;
import com.veltero.core.Log;
import com.veltero.core.util.HashMapUtil;

import java.util.HashMap;

/**
 * Asks the backend how many people used the hotspots that the user shared, and thanks the user
 * with the karma notification when anybody did.
 */
public class KarmaPointsDownloadService extends WakefulIntentService {
    private static final String TAG = "KarmaPointsDownloadService";

    public KarmaPointsDownloadService() {
        super("KarmaPointsDownloadService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        try {
            HashMap<String, Object> karma = ParseCloud.callFunction("user_karma_points", new HashMap<String, Object>());
            // The counts may arrive as double, long or int, so they are read through HashMapUtil,
            // with 0 passed for a missing key, then cast to int.
            int numberOfUsers = (int) HashMapUtil.getLongFromDoubleOrLongOrIntValue(karma, "numberOfUsers", 0);
            int numberOfSessions = (int) HashMapUtil.getLongFromDoubleOrLongOrIntValue(karma, "numberOfSessions", 0);
            Log.d(TAG, numberOfUsers + " users, " + numberOfSessions + " sessions");
            if (numberOfUsers > 0) {
                NotificationManagerUtil.getInstance().showKarmaNotification(this, numberOfUsers, numberOfSessions);
            }
        } catch (ParseException e) {
            ParseErrorHandler.handleParseError(e);
        }
    }
}
