/*
 * Schedules two repeating wake-up alarms at random times inside fixed daily windows, and starts
 * the matching background work when each one fires. The scheduling methods pick the time and move
 * it to the next day if it has already passed. They then register a broadcast back to this
 * receiver, tagged with a request-code extra. onReceive routes on that extra. Each path starts a
 * wakeful service when Wi-Fi is connected, or otherwise enables a connectivity receiver. Only the
 * karma path first checks that its notification is enabled.
 */
package com.veltero.access.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.services.KarmaPointsDownloadService;
import com.veltero.access.services.NewHotspotNotificationService;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.util.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmListener";

    /**
     * Extra key that tells onReceive which alarm fired. It holds the same number used as the
     * PendingIntent request code.
     */
    private static final String REQUEST_CODE = "requestCode";

    /**
     * Hours 9 to 10 are both inclusive, so the karma alarm lands between 09:00:00.000 and
     * 10:59:59.999.
     */
    private static final int KARMA_NOTIFICATION_REQUEST_CODE = 1;
    private static final int KARMA_NOTIFICATION_ALARM_HOUR_MIN = 9;
    private static final int KARMA_NOTIFICATION_ALARM_HOUR_MAX = 10;
    private static final int KARMA_NOTIFICATION_ALARM_MINUTE_MIN = 0;
    private static final int KARMA_NOTIFICATION_ALARM_MINUTE_MAX = 59;
    private static final int KARMA_NOTIFICATION_ALARM_SECOND_MIN = 0;
    private static final int KARMA_NOTIFICATION_ALARM_SECOND_MAX = 59;
    private static final int KARMA_NOTIFICATION_ALARM_MILLISECOND_MIN = 0;
    private static final int KARMA_NOTIFICATION_ALARM_MILLISECOND_MAX = 999;

    /**
     * Has to differ from the karma code. The two intents are otherwise equal, so sharing a code
     * would make the two PendingIntents one and the same. The window is 18:00:00.000 to
     * 19:59:59.999.
     */
    private static final int NEW_HOTSPOT_NOTIFICATION_REQUEST_CODE = 2;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_HOUR_MIN = 18;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_HOUR_MAX = 19;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_MINUTE_MIN = 0;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_MINUTE_MAX = 59;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_SECOND_MIN = 0;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_SECOND_MAX = 59;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_MILLISECOND_MIN = 0;
    private static final int NEW_HOTSPOT_NOTIFICATION_ALARM_MILLISECOND_MAX = 999;


    private static final Random mRandom = new Random();

    /**
     * Both bounds are inclusive, because nextInt(n) returns 0..n-1. For example, min 9 and max 10
     * gives nextInt(2) + 9, which is 9 or 10.
     */
    private static int getRandomNumber(int min, int max) {
        return mRandom.nextInt((max - min) + 1) + min;
    }

    /**
     * Calling this again replaces any alarm already set for the same PendingIntent, so the time of
     * day is redrawn instead of a second alarm being added.
     */
    public static void scheduleKarmaNotificationAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();

        int hour = getRandomNumber(KARMA_NOTIFICATION_ALARM_HOUR_MIN, KARMA_NOTIFICATION_ALARM_HOUR_MAX);
        int minute = getRandomNumber(KARMA_NOTIFICATION_ALARM_MINUTE_MIN, KARMA_NOTIFICATION_ALARM_MINUTE_MAX);
        int second = getRandomNumber(KARMA_NOTIFICATION_ALARM_SECOND_MIN, KARMA_NOTIFICATION_ALARM_SECOND_MAX);
        int milliSeconds = getRandomNumber(KARMA_NOTIFICATION_ALARM_MILLISECOND_MIN, KARMA_NOTIFICATION_ALARM_MILLISECOND_MAX);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milliSeconds);

        // Calendar.getInstance has current time.
        if (Calendar.getInstance().getTimeInMillis() >= calendar.getTimeInMillis()) {
            // A start time in the past would fire at once. For example, at 14:00 a draw of 09:30
            // becomes 09:30 tomorrow.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.d(TAG, String.format("scheduling karma notification alarm for %1s:%2s:%3s:%4s",
                hour,
                minute,
                second,
                milliSeconds));

        Intent i = new Intent(context, AlarmReceiver.class);
        // onReceive reads only this extra to pick the work to run.
        i.putExtra(REQUEST_CODE, KARMA_NOTIFICATION_REQUEST_CODE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, KARMA_NOTIFICATION_REQUEST_CODE, i, 0);
        AlarmManager alarmManager =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm then repeats at the same
        // time of day every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * Same steps as the karma alarm, but with the evening window, request code 2 and a two-day
     * repeat.
     */
    public static void scheduleNewHotSpotNotificationAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();

        int hour = getRandomNumber(NEW_HOTSPOT_NOTIFICATION_ALARM_HOUR_MIN, NEW_HOTSPOT_NOTIFICATION_ALARM_HOUR_MAX);
        int minute = getRandomNumber(NEW_HOTSPOT_NOTIFICATION_ALARM_MINUTE_MIN, NEW_HOTSPOT_NOTIFICATION_ALARM_MINUTE_MAX);
        int second = getRandomNumber(NEW_HOTSPOT_NOTIFICATION_ALARM_SECOND_MIN, NEW_HOTSPOT_NOTIFICATION_ALARM_SECOND_MAX);
        int milliSeconds = getRandomNumber(NEW_HOTSPOT_NOTIFICATION_ALARM_MILLISECOND_MIN, NEW_HOTSPOT_NOTIFICATION_ALARM_MILLISECOND_MAX);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milliSeconds);

        // Calendar.getInstance has current time.
        if (Calendar.getInstance().getTimeInMillis() >= calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.d(TAG, String.format("scheduling new hotspot notification alarm for %1s:%2s:%3s:%4s",
                hour,
                minute,
                second,
                milliSeconds));

        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra(REQUEST_CODE, NEW_HOTSPOT_NOTIFICATION_REQUEST_CODE);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, NEW_HOTSPOT_NOTIFICATION_REQUEST_CODE, i, 0);
        AlarmManager alarmManager =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The interval is doubled, so this alarm fires every 48 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 2,
                pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra reads as 0. That matches neither code, so such a broadcast does nothing.
        int requestCode = intent.getIntExtra(REQUEST_CODE, 0);
        if (requestCode == KARMA_NOTIFICATION_REQUEST_CODE) {
            Analytics.getInstance().trackEvent("Karma Notification Alarm Start", null);
            scheduleKarmaNotificationWork(context);
        } else if (requestCode == NEW_HOTSPOT_NOTIFICATION_REQUEST_CODE) {
            Analytics.getInstance().trackEvent("New Hotspot Notification Alarm Start", null);
            scheduleNewHotspotNotificationWork(context);
        }
    }

    /**
     * Runs the karma work only if the user has the notification on. It downloads right away on
     * Wi-Fi and otherwise defers to the connectivity receiver.
     */
    private void scheduleKarmaNotificationWork(Context context) {
        // If the notification is turned off, lets not do anything
        if (!NotificationManagerUtil.getInstance().isKarmaNotificationEnabled(context)) {
            // Records why the run ended, under the same event name a finished run would use.
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("ErrorMessage", "Karma Notification Disabled");
            Analytics.getInstance().trackEvent("Karma Notification Alarm Complete", properties);
            Log.d(TAG, "Karma notification not enabled, Ignoring enabling alarm ...");
            return;
        }

        if (NetworkUtil.getInstance().isWiFiConnected(context)) {
            Log.d(TAG, "Downloading karma points");
            Intent karmaPointsDownloadServiceIntent =
                    new Intent(context, KarmaPointsDownloadService.class);
            // sendWakefulWork keeps the device awake until the service handles the intent, since
            // the alarm's own wake hold ends when onReceive returns.
            WakefulIntentService.sendWakefulWork(context, karmaPointsDownloadServiceIntent);
        } else {
            Analytics.getInstance().trackEvent("Karma Notification Alarm Paused", null);
            Log.d(TAG, "We have no internet, enable ConnectivityReceiver!");
            // Enables the receiver instead of downloading now. Nothing else happens in this run.
            KarmaNotificationConnectivityReceiver.enableReceiver(context);
        }
    }

    /**
     * Unlike the karma path, there is no check that this notification is enabled before the work
     * starts.
     */
    private void scheduleNewHotspotNotificationWork(Context context) {
        if (NetworkUtil.getInstance().isWiFiConnected(context)) {
            Log.d(TAG, "Syncing new hotspots");
            Intent newNotificationServiceIntent = new Intent(context, NewHotspotNotificationService.class);
            WakefulIntentService.sendWakefulWork(context, newNotificationServiceIntent);
        } else {
            Analytics.getInstance().trackEvent("New Hotspot Notification Alarm Paused", null);
            Log.d(TAG, "We have no internet, enable NewHotspotNotificationConnectivityReceiver!");
            NewHotspotNotificationConnectivityReceiver.enableReceiver(context);
        }
    }
}
