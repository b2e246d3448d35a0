/*
 * Builds and posts the app's system notifications and stores the on/off preferences for several
 * notification kinds. Callers reach it through one eagerly created shared instance. Each public
 * show method fills a NotificationCompat.Builder with text, icons and PendingIntents that open app
 * screens, web links or a broadcast receiver, then hands it to the private showNotification, which
 * adds sound and vibration when asked and posts it under a fixed ID. The dismiss methods cancel
 * those same IDs. The enable, disable and flag methods read and write booleans in one preference
 * file through Utils, and two of the enable methods also schedule alarms through AlarmReceiver.
 */
package com.veltero.access;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.veltero.access.receivers.AlarmReceiver;
import com.veltero.access.receivers.LoginToCaptivePortalReceiver;
import com.veltero.access.ui.DisconnectActivity;
import com.veltero.access.ui.FeedbackActivity;
import com.veltero.access.ui.HomeActivity;
import com.veltero.access.ui.HotspotNotificationDetailActivity;
import com.veltero.access.ui.SetPhoneActivity;
import com.veltero.access.ui.UnblockUserActivity;
import com.veltero.access.ui.WifiDetailActivity;
import com.veltero.core.Log;
import com.veltero.core.Notification;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.network.WifiNetworkStateChangedService;
import com.veltero.core.util.Utils;

public class NotificationManagerUtil {
    private static final String TAG = "NotificationManager";

    /**
     * Name of the preference file that holds every enable flag below; the same string is also the
     * log tag.
     */
    private static final String PREFS_NAME = "NotificationManager";
    /**
     * Created once when the class loads and returned by getInstance, so every synchronized method
     * below locks on this one object and the visibility flag is shared by all callers.
     */
    private static NotificationManagerUtil mInstance = new NotificationManagerUtil();
    public static final String LOGIN_EXTRA_INTENT_ACTION = "login_extra_action";
    public static final String NO_INTERNET_INTENT_ACTION = "no_internet_wifi_action";
    public static final String DISCONNECT_FROM_WIFI_INTENT_ACTION = "disconnect_from_wifi_action";

    /**
     * Set just before the phone-number notification is posted and cleared only by
     * dismissMissingPhoneNumberNotification; a swipe or a cancel done elsewhere does not reset it,
     * and it is not persisted, so it is false after a process restart.
     */
    private boolean mIsPhoneNumberMissingNotificationVisible = false;
    /**
     * PendingIntent request codes are this base plus an offset: +1 for most screens and actions,
     * +2 for the phone screen, +4 for hotspot details and +5 for the home screen.
     */
    private static final int REQUEST_CODE_BASE = 1000;


    /* ***********
     * Connected notification.
     */
    private static final String CONNECT_NOTIFICATION_ENABLE_KEY = "connectNotifications";
    /**
     * The connected, no-internet, disconnected, login-required and user-blocked notifications all
     * use ID 1, so posting any one of them replaces whichever of them is showing, and cancelling
     * ID 1 removes it.
     */
    private static final int CONNECT_NOTIFICATION_ID = 1;

    /* ***********
     * No internet in wifi.
     */
    private static final int NO_INTERNET_NOTIFICATION_ID = 1;

    /* ***********
     * Disconnected notification.
     */
    private static final int DISCONNECT_NOTIFICATION_ID = 1;

    /* ***********
     * Extra login is required to access internet through wifi.
     */
    private static final int EXTRA_LOGIN_REQUIRED_NOTIFICATION_ID = 1;



    /* ***********
     * Phone Number Missing notification.
     */
    private static final int PHONE_NUMBER_MISSING_NOTIFICATION_ID = 2;


    /* ***********
     * User blocked notification.
     */
    private static final int USER_BLOCKED_NOTIFICATION_ID = 1;


    /* ***********
     * Karma Notification.
     */
    private static final String KARMA_NOTIFICATION_ENABLE_KEY = "karmaNotifications";
    /**
     * Karma, new-hotspot and nearby-hotspot notifications use their own IDs 3, 4 and 5, so they
     * can show beside the ID 1 and ID 2 notifications.
     */
    private static final int KARMA_NOTIFICATION_ID = 3;

    /* ***********
     * New Hotspot Notification.
     */
    private static final String NEW_HOTSPOT_NOTIFICATION_ENABLE_KEY = "newHotspotNotifications";
    /**
     * One fixed ID for every new-hotspot notification, so a newer one replaces the older one
     * instead of stacking beside it.
     */
    private static final int NEW_HOTSPOT_NOTIFICATION_ID = 4;


    /* ***********
     * Nearby Hotspot Notification.
     */
    private static final String NEARBY_HOTSPOT_NOTIFICATION_ENABLE_KEY = "nearbyHotspotNotifications";
    private static final int NEARBY_HOTSPOT_NOTIFICATION_ID = 5;


    /**
     * Private so that the static instance is the only one.
     */
    private NotificationManagerUtil() {
    }

    public static NotificationManagerUtil getInstance() {
        return mInstance;
    }


    /**
     * Posts the connected notification under ID 1 with sound and vibration. Tapping it opens the
     * detail link when one is given, otherwise the Wi-Fi detail screen; a see-offers button is
     * added when numOfOffers is above zero. wifiAccessPoint must be non-null whenever the link is
     * blank or offers are present, since both paths call its getters.
     */
    public synchronized void showConnectedNotification(Context context, String title,
                                          String subTitle, Bitmap icon, Bitmap displayImage,
                                          String notificationActionDetailLink, int numOfOffers,
                                          WifiAccessPoint wifiAccessPoint) {
        Log.d(TAG, "showConnectedNotification");

        NotificationCompat.Style style;
        // With an image the expanded view shows the picture and uses subTitle as its summary;
        // without one it shows subTitle as expanded text.
        if (displayImage != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(displayImage);
            bigPictureStyle.setSummaryText(subTitle);
            style = bigPictureStyle;
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(subTitle);
            style = bigTextStyle;
        }

        // Auto-cancel removes the notification once the user taps its body or an action.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(subTitle);


        boolean addViewDetailActionButton = false;
        PendingIntent detailActivityPendingIntent;
        if (notificationActionDetailLink != null &&
                notificationActionDetailLink.trim().length() > 0) {
            Intent detailActivityIntent = new Intent(Intent.ACTION_VIEW);
            detailActivityIntent.setData(Uri.parse(notificationActionDetailLink));
            addViewDetailActionButton = true;
            // An ACTION_VIEW intent for the link's URI, sent through request code 1001;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of keeping the old ones.
            detailActivityPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, detailActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Create an explicit intent for an Activity in your app
            Intent detailActivityIntent = new Intent(context, WifiDetailActivity.class);
            // SSID and BSSID tell the detail screen which access point to show.
            detailActivityIntent.putExtra(WifiDetailActivity.EXTRA_WIFI_SSID, wifiAccessPoint.getSSID());
            detailActivityIntent.putExtra(WifiDetailActivity.EXTRA_WIFI_BSSID, wifiAccessPoint.getBSSID());

            // This ensures that navigating backward from the Activity leads out of
            // your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addNextIntentWithParentStack(detailActivityIntent);
            // Builds the PendingIntent over the whole parent stack, so the detail screen opens
            // with its declared parents behind it.
            detailActivityPendingIntent =
                    stackBuilder.getPendingIntent(REQUEST_CODE_BASE + 1, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        builder.setContentIntent(detailActivityPendingIntent);


        // The view-detail button is added only when a link was given; in the fallback case only a
        // tap on the body opens the detail screen.
        if (addViewDetailActionButton) {
            builder.addAction(R.drawable.ic_view_headline_black_24dp,
                    context.getResources().getString(R.string.notification_view_detail),
                    detailActivityPendingIntent);
        }


        // The offers URL comes from the owner's offers link, built from the domain base URL string
        // and a fixed source tag.
        if (numOfOffers > 0) {
            Intent seeOffersIntent = new Intent(Intent.ACTION_VIEW);
            seeOffersIntent.setData(Uri.parse(
                    wifiAccessPoint.getOwner().getOffersLink(
                            context.getString(R.string.domain_base_url),
                            "appNotificationAllOffers")));

            // Also request code 1001 with ACTION_VIEW; PendingIntents are matched by request code,
            // action, data and component, so if the offers URL equals the detail link both buttons
            // share one PendingIntent.
            PendingIntent seeOffersPendingIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_BASE + 1, seeOffersIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

             builder.addAction(R.drawable.ic_loyalty_black_24dp,
                                context.getResources().getString(R.string.notification_see_offers),
                                seeOffersPendingIntent);
        }

        // ID 1 with alert true, so this replaces any other ID 1 notification and plays the default
        // sound and vibration.
        showNotification(context, builder, CONNECT_NOTIFICATION_ID, true);
    }

    /**
     * Posts the no-internet notification under ID 1 with sound and vibration and one disconnect
     * button that opens DisconnectActivity for this access point. It has no content intent or
     * auto-cancel, so it stays until cancelled through ID 1.
     */
    public synchronized void showNoInternetInWifiNotification(Context context, WifiAccessPoint wifiAccessPoint) {
        Log.d(TAG, "showNoInternetInWifiNotification");

        String title = context.getResources().getString(
                R.string.no_internet_notification_title);
        // The owner's name fills the format slot of the message string.
        String message = String.format(context.getResources().getString(
                R.string.no_internet_notification_message),
                wifiAccessPoint.getOwner().getName());

        Intent intentDisconnectFromWifi = new Intent(context, DisconnectActivity.class);
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_SSID, wifiAccessPoint.getSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_BSSID, wifiAccessPoint.getBSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_OWNER_NAME, wifiAccessPoint.getOwner().getName());
        // The action separates this PendingIntent from the login-required one: both target
        // DisconnectActivity with request code 1001, and without different actions the later call
        // would overwrite the earlier one's extras.
        intentDisconnectFromWifi.setAction(NO_INTERNET_INTENT_ACTION);
        PendingIntent pendingIntentDisconnectFromWifi =
                PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, intentDisconnectFromWifi,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(0) // So that it does not show up in the timestamp
                        .addAction(R.drawable.ic_signal_wifi_off_black_24dp,
                                context.getResources().getString(
                                        R.string.notification_disconnect_action_button),
                                pendingIntentDisconnectFromWifi);
        // Shown under ID 1, so it takes the place of a connected or login-required notification
        // that is showing.
        showNotification(context, builder, NO_INTERNET_NOTIFICATION_ID, true);
    }


    /**
     * Posts the disconnected notification under ID 1 with sound and vibration; tapping it opens
     * FeedbackActivity with the owner name and the last SSID and BSSID, and auto-cancel removes
     * it.
     */
    public synchronized void showDisconnectedConnectedNotification(Context context, Bitmap icon, WifiAccessPoint wifiAccessPoint) {
        Log.d(TAG, "showDisconnectedConnectedNotification");


        String title = context.getResources().getString(
                R.string.disconnect_notification_title);
        String message = String.format(context.getResources().getString(
                R.string.disconnect_notification_message),
                wifiAccessPoint.getOwner().getName());

        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(context, FeedbackActivity.class);
        // Extras passed to the feedback screen; they replace those of an earlier matching
        // PendingIntent because of FLAG_UPDATE_CURRENT below.
        resultIntent.putExtra(FeedbackActivity.OWNER_NAME, wifiAccessPoint.getOwner().getName());
        resultIntent.putExtra(FeedbackActivity.LAST_ACTIVE_SSID, wifiAccessPoint.getSSID());
        resultIntent.putExtra(FeedbackActivity.LAST_ACTIVE_BSSID, wifiAccessPoint.getBSSID());

        // The PendingIntent to launch our activity if the user selects
        // this notification
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The caller's bitmap is the large icon here; the other status notifications decode the
        // launcher icon instead.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(resultPendingIntent)
                        .setWhen(0); // So that it does not show up in the timestamp
        showNotification(context, builder, DISCONNECT_NOTIFICATION_ID, true);
    }

    /**
     * Posts the login-required notification under ID 1 with sound and vibration. It offers a login
     * button that broadcasts to LoginToCaptivePortalReceiver with the portal URL and a disconnect
     * button that opens DisconnectActivity. There is no content intent and no auto-cancel, so it
     * stays until ID 1 is cancelled or replaced.
     */
    public synchronized void showLoginRequiredNotification(Context context,
                                              WifiAccessPoint wifiAccessPoint,
                                              String captivePortalUrl) {

        // Here the owner's name is formatted into the title, not the message.
        String title = String.format(context.getResources().getString(
                R.string.extra_authorization_required_notification_title),
                wifiAccessPoint.getOwner().getName());
        String message = context.getResources().getString(
                R.string.extra_authorization_required_notification_message);

        Intent intentDisconnectFromWifi = new Intent(context, DisconnectActivity.class);
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_SSID, wifiAccessPoint.getSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_BSSID, wifiAccessPoint.getBSSID());
        intentDisconnectFromWifi.putExtra(DisconnectActivity.EXTRA_OWNER_NAME, wifiAccessPoint.getOwner().getName());
        // Gives this DisconnectActivity intent an action different from the no-internet one, so
        // the two PendingIntents with request code 1001 stay separate.
        intentDisconnectFromWifi.setAction(LOGIN_EXTRA_INTENT_ACTION);
        PendingIntent pendingIntentDisconnectFromWifi =
                PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, intentDisconnectFromWifi,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Explicit broadcast to the receiver; the portal URL travels as an extra under the key
        // defined by WifiNetworkStateChangedService.
        Intent intentLoginToCaptivePortal = new Intent(context, LoginToCaptivePortalReceiver.class);
        intentLoginToCaptivePortal.setAction(LOGIN_EXTRA_INTENT_ACTION);
        intentLoginToCaptivePortal.putExtra(WifiNetworkStateChangedService.EXTRA_WIFI_CAPTIVE_PORTAL_URL, captivePortalUrl);
        // A broadcast PendingIntent is a different kind from the activity ones, so sharing request
        // code 1001 and the action string does not make it match the disconnect PendingIntent.
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context, REQUEST_CODE_BASE + 1, intentLoginToCaptivePortal,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Actions appear in the order added, so login comes before disconnect.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(0) // So that it does not show up in the timestamp
                        .addAction(R.drawable.ic_vpn_lock_black_24dp,
                                context.getResources().getString(
                                        R.string.notification_login_action_button),
                                resultPendingIntent)
                        .addAction(R.drawable.ic_signal_wifi_off_black_24dp,
                                context.getResources().getString(
                                        R.string.notification_disconnect_action_button),
                                pendingIntentDisconnectFromWifi);

        showNotification(context, builder, EXTRA_LOGIN_REQUIRED_NOTIFICATION_ID, true);
    }


    /**
     * True once either enable or disable has stored a value, which lets callers tell "never
     * chosen" apart from "chosen off".
     */
    public synchronized boolean isConnectNotificationsFlagSet(Context context) {
        return Utils.keyExists(context, PREFS_NAME, CONNECT_NOTIFICATION_ENABLE_KEY);
    }

    /**
     * Defaults to true, so connect notifications count as on until disableConnectNotifications
     * stores false.
     */
    public synchronized boolean isConnectNotificationsEnabled(Context context) {
        return Utils.readBoolean(context, PREFS_NAME, CONNECT_NOTIFICATION_ENABLE_KEY, true);
    }

    public synchronized void enableConnectNotifications(Context context) {
        Log.d(TAG, "enableConnectNotifications");
        Utils.storeBoolean(context, PREFS_NAME, CONNECT_NOTIFICATION_ENABLE_KEY, true);
    }

    public synchronized void disableConnectNotifications(Context context) {
        Log.d(TAG, "enableConnectNotifications");
        Utils.storeBoolean(context, PREFS_NAME, CONNECT_NOTIFICATION_ENABLE_KEY, false);
    }

    /**
     * The alerting path: PRIORITY_MAX plus default sound and vibration.
     */
    public synchronized void showMissingPhoneNumberNotification(Context context,
                                                   int nearbyAccessWifiHotspot) {
        Log.d(TAG, "showMissingPhoneNumberNotification");
        showMissingPhoneNumberNotification(context, nearbyAccessWifiHotspot, true);
    }

    /**
     * Re-posts under the same ID 2 with a new count but without raised priority or sound, so the
     * message changes quietly.
     */
    public synchronized void updateMissingPhoneNumberNotification(Context context,
                                                     int nearbyAccessWifiHotspot) {
        Log.d(TAG, "updateMissingPhoneNumberNotification");
        showMissingPhoneNumberNotification(context, nearbyAccessWifiHotspot, false);
    }

    /**
     * Clears the visibility flag before cancelling ID 2; this method is the only place the flag
     * goes back to false.
     */
    public synchronized void dismissMissingPhoneNumberNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mIsPhoneNumberMissingNotificationVisible = false;
        notificationManager.cancel(PHONE_NUMBER_MISSING_NOTIFICATION_ID);
    }

    public synchronized boolean isMissingPhoneNumberNotificationVisible(Context context) {
        return mIsPhoneNumberMissingNotificationVisible;
    }

    /**
     * Shared body of show and update; it runs only from those synchronized methods, so the flag
     * write happens under the instance lock.
     */
    private void showMissingPhoneNumberNotification(Context context,
                                                   int nearbyAccessWifiHotspot, boolean alertUser) {

        String title = context.getResources().getString(
                R.string.phone_number_missing_notification_title);
        String message;
        // Zero picks the zero-hotspots string; any other count is formatted into the plural
        // string, so 3 gives that string with 3 in its slot.
        if (nearbyAccessWifiHotspot == 0) {
            message = context.getResources().getString(
                    R.string.phone_number_missing_notification_message_zero_hotspots);
        } else {
            message = String.format(context.getResources().getString(
                    R.string.phone_number_missing_notification_message_many_hotspots),
                    nearbyAccessWifiHotspot);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(message);

        // Raised priority only when alerting; the update path keeps the default priority.
        if (alertUser) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // Flags 0 means an existing matching PendingIntent with code 1002 is reused unchanged; the
        // intent has no extras, so nothing would need replacing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                REQUEST_CODE_BASE + 2, new Intent(context, SetPhoneActivity.class), 0);
        builder.setContentIntent(pendingIntent);
        // Ongoing keeps the notification from being swiped away, so it stays until cancelled by
        // ID.
        builder.setOngoing(true);
        // Overrides the auto-cancel set on the builder above, because the later call wins, so
        // tapping the notification does not remove it.
        builder.setAutoCancel(false);
        // Set before posting so that the flag reads true as soon as the notification can be seen.
        mIsPhoneNumberMissingNotificationVisible = true;
        showNotification(context, builder, PHONE_NUMBER_MISSING_NOTIFICATION_ID, alertUser);

    }

    /**
     * Posts the user-blocked notification under ID 1 with sound and vibration; tapping it opens
     * UnblockUserActivity for this access point with the owner's name and auto-cancel removes it.
     */
    public synchronized void showUserBlockedNotification(Context context, WifiAccessPoint wifiAccessPoint) {
        String title = context.getResources().getString(R.string.user_blocked_notification_title);
        String message = String.format(context.getResources().getString(R.string.user_blocked_notification_message),
                wifiAccessPoint.getOwner().getName());

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(message);


        Intent resultIntent = new Intent(context, UnblockUserActivity.class);
        resultIntent.putExtra(UnblockUserActivity.EXTRA_SSID, wifiAccessPoint.getSSID());
        resultIntent.putExtra(UnblockUserActivity.EXTRA_BSSID, wifiAccessPoint.getBSSID());
        resultIntent.putExtra(UnblockUserActivity.EXTRA_OWNER_NAME, wifiAccessPoint.getOwner().getName());
        // Request code 1001 with FLAG_UPDATE_CURRENT, so these extras replace those of any earlier
        // matching unblock PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                REQUEST_CODE_BASE + 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        showNotification(context, builder, USER_BLOCKED_NOTIFICATION_ID, true);

    }

    /**
     * Cancels ID 1, which is shared with the connected, no-internet, disconnected and
     * login-required notifications, so whichever of them is showing is removed too.
     */
    public synchronized void dismissUserBlockedNotification(Context context) {
        Log.d(TAG, "dismissUserBlockedNotification");
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(USER_BLOCKED_NOTIFICATION_ID);
    }


    /**
     * These three helpers all cancel ID 1, so each removes whichever ID 1 notification is showing,
     * not only the one named; unlike the methods above they are not synchronized.
     */
    public void dismissLoginRequiredNotification(Context context) {
        dismissNotification(context, EXTRA_LOGIN_REQUIRED_NOTIFICATION_ID);
    }

    public void dismissNoInternetNotification(Context context) {
        dismissNotification(context, NO_INTERNET_NOTIFICATION_ID);
    }

    public void dismissConnectNotification(Context context) {
        dismissNotification(context, CONNECT_NOTIFICATION_ID);
    }

    /**
     * True once a karma choice has been stored either way.
     */
    public synchronized boolean isKarmaNotificationFlagSet(Context context) {
        return Utils.keyExists(context, PREFS_NAME, KARMA_NOTIFICATION_ENABLE_KEY);
    }

    /**
     * Defaults to false, so karma notifications stay off until enabled.
     */
    public synchronized boolean isKarmaNotificationEnabled(Context context) {
        return Utils.readBoolean(context, PREFS_NAME, KARMA_NOTIFICATION_ENABLE_KEY, false);
    }


    /**
     * Stores the flag before scheduling the reminder alarm, so code run by the alarm that reads
     * the flag sees it as on.
     */
    public synchronized void enableKarmaNotification(Context context) {
        Log.d(TAG, "enableKarmaNotification");
        Utils.storeBoolean(context, PREFS_NAME, KARMA_NOTIFICATION_ENABLE_KEY, true);

        // Schedule reminders.
        AlarmReceiver.scheduleKarmaNotificationAlarm(context);
    }

    /**
     * Only stores false; no alarm is touched here.
     */
    public synchronized void disableKarmaNotification(Context context) {
        Log.d(TAG, "disableKarmaNotification");
        Utils.storeBoolean(context, PREFS_NAME, KARMA_NOTIFICATION_ENABLE_KEY, false);
    }


    /**
     * Posts the karma notification under ID 3 with sound and vibration; the user count is
     * formatted through Utils.formatLongToDisplayString, the int being widened to long. It has no
     * content intent, so a tap only dismisses it through auto-cancel.
     */
    public synchronized void showKarmaNotification(Context context, int numberOfUsers, int numberOfSessions) {
        Log.d(TAG, "showKarmaNotification");
        String title = context.getResources().getString(R.string.notification_karma_title);
        String message = String.format(
                context.getResources().getString(R.string.notification_karma_subtitle_format),
                Utils.formatLongToDisplayString(numberOfUsers));

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);

        showNotification(context, builder, KARMA_NOTIFICATION_ID, true);
    }

    /**
     * Same flag pattern as karma: set once any value is stored, off by default.
     */
    public synchronized boolean isNewHotspotNotificationFlagSet(Context context) {
        return Utils.keyExists(context, PREFS_NAME, NEW_HOTSPOT_NOTIFICATION_ENABLE_KEY);
    }

    public synchronized boolean isNewHotspotNotificationEnabled(Context context) {
        return Utils.readBoolean(context, PREFS_NAME, NEW_HOTSPOT_NOTIFICATION_ENABLE_KEY, false);
    }


    /**
     * Stores true, then schedules the new-hotspot reminder alarm.
     */
    public synchronized void enableNewHotspotNotification(Context context) {
        Log.d(TAG, "enableNewHotspotNotification");
        Utils.storeBoolean(context, PREFS_NAME, NEW_HOTSPOT_NOTIFICATION_ENABLE_KEY, true);
        // Schedule reminders.
        AlarmReceiver.scheduleNewHotSpotNotificationAlarm(context);
    }

    public synchronized void disableNewHotspotNotification(Context context) {
        Log.d(TAG, "disableNewHotspotNotification");
        Utils.storeBoolean(context, PREFS_NAME, NEW_HOTSPOT_NOTIFICATION_ENABLE_KEY, false);
    }


    /**
     * notificationId here is the app's record ID sent to the detail screen, not the system
     * notification ID, which is always 4.
     */
    public synchronized void showNewHotspotNotification(Context context, String message,
                                                        long notificationId) {
        Log.d(TAG, "showNewHotspotNotification with notificationId: " + notificationId);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(context.getResources().getString(
                                R.string.notification_new_hotspot_title))
                        .setContentText(message)
                        .setAutoCancel(true);


        Intent intent = new Intent(context, HotspotNotificationDetailActivity.class);
        // The detail screen receives the record ID as a long plus the NEW_HOTSPOT type value, so
        // it knows which kind of record to load.
        intent.putExtra(HotspotNotificationDetailActivity.EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(HotspotNotificationDetailActivity.EXTRA_NOTIFICATION_TYPE,
                Notification.NotificationType.NEW_HOTSPOT.getValue());

        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 1004 with FLAG_UPDATE_CURRENT: the intent keeps the same component each
        // time, so a newer call rewrites the record ID extra and the older notification, already
        // replaced under ID 4, cannot open a stale record.
        PendingIntent detailActivityPendingIntent =
                stackBuilder.getPendingIntent(REQUEST_CODE_BASE + 4, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(detailActivityPendingIntent);
        // Fixed ID 4, so only the latest new-hotspot notification is shown.
        showNotification(context, builder, NEW_HOTSPOT_NOTIFICATION_ID, true);
    }


    /**
     * Same flag pattern as the others, off by default; enabling here schedules nothing.
     */
    public synchronized boolean isNearbyHotspotNotificationFlagSet(Context context) {
        return Utils.keyExists(context, PREFS_NAME, NEARBY_HOTSPOT_NOTIFICATION_ENABLE_KEY);
    }

    public synchronized boolean isNearbyHotspotNotificationEnabled(Context context) {
        return Utils.readBoolean(context, PREFS_NAME, NEARBY_HOTSPOT_NOTIFICATION_ENABLE_KEY, false);
    }

    public synchronized void enableNearbyHotspotNotification(Context context) {
        Log.d(TAG, "enableNearbyHotspotNotification");
        Utils.storeBoolean(context, PREFS_NAME, NEARBY_HOTSPOT_NOTIFICATION_ENABLE_KEY, true);
    }

    public synchronized void disableNearbyHotspotNotification(Context context) {
        Log.d(TAG, "disableNearbyHotspotNotification");
        Utils.storeBoolean(context, PREFS_NAME, NEARBY_HOTSPOT_NOTIFICATION_ENABLE_KEY, false);
    }


    /**
     * Posts the nearby-hotspot notification under ID 5 with sound and vibration; tapping it opens
     * the home screen and auto-cancel removes it.
     */
    public synchronized void showNearbyHotspotNotification(Context context, String message) {
        Log.d(TAG, "showNearbyHotspotNotification");

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(context.getResources().getString(
                                R.string.notification_nearby_hotspot_title))
                        .setContentText(message)
                        .setAutoCancel(true);


        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the top of its task and
        // delivers the intent to it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1005 with flags 0: the intent has no extras, so reusing an existing
        // matching PendingIntent is enough.
        PendingIntent detailActivityPendingIntent =
                PendingIntent.getActivity(context, REQUEST_CODE_BASE + 5, intent, 0);

        builder.setContentIntent(detailActivityPendingIntent);
        showNotification(context, builder, NEARBY_HOTSPOT_NOTIFICATION_ID, true);
    }

    /**
     * Common posting step for every show method: builds the notification, optionally adds
     * defaults, and posts it. Posting under an ID that is already showing replaces that
     * notification.
     */
    private void showNotification(Context context, NotificationCompat.Builder builder,
                                  int notificationId, boolean alert) {
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = builder.build();
        // The defaults are ORed onto the built notification, keeping any defaults the builder
        // already set; with alert false nothing is added, so the post is silent.
        if (alert) {
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            notification.defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Cancels by ID only, so any notification this class posted under that ID is removed,
     * whichever method posted it.
     */
    private void dismissNotification(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }


}
