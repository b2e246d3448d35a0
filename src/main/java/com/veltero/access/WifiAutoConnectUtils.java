/*
 * Keeps per-network Wi-Fi auto-connect state in one named preference store through Utils, keyed by
 * SSID and BSSID joined with an underscore. Prefixes keep the kinds of record apart: an unprefixed
 * password-expired counter, "blocked_" and "unblocked_" flags, a "passCode_" string and an "auth_"
 * expiration date. A global auto-connect boolean lives under a fixed key in the same store. All
 * methods are static and hold no state besides that store, so callers choose the order of calls.
 * The counter only grows until it is cleared, while the date record deletes itself when read after
 * it has passed.
 */
package com.veltero.access;

import android.content.Context;

import com.veltero.core.Log;
import com.veltero.core.util.Utils;

import java.util.Date;
import java.util.TimeZone;

public final class WifiAutoConnectUtils {
    private static final String TAG = "WifiAutoConnectUtils";
    /**
     * isPasswordExpiredForWifi turns true once the stored count reaches this value, which happens
     * on the third increment.
     */
    private static final int MAX_PASSWORD_EXPIRED_RETRY_COUNT = 3;
    private static final String PREFS_NAME = "WifiAutoConnectUtils";
    private static final String AUTOCONNECT_KEY = "autoconnect";
    private static final String AUTOCONNECT_NETWORK_ID_KEY = "autoConnectNetworkId";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
     */
    private static final int DISABLE_TIME_IN_MILLISEC = 1000 * 60 * 60 * 24; // 24 Hours

    /**
     * Read-modify-write on one key: a missing key reads as 0, so the first call stores 1, the
     * second 2, and so on.
     */
    public static void incrementPasswordExpiredCountForWifi(Context context, String ssid, final String bssid) {
        // This unprefixed key must stay identical to the ones built in isPasswordExpiredForWifi
        // and clearPasswordExpiredForWifi, or the counter would be written and read under
        // different entries.
        final String key = ssid + "_" + bssid;
        int passwordExpiredCount = Utils.readInt(context, PREFS_NAME, key, 0);
        passwordExpiredCount = passwordExpiredCount + 1;
        Log.d(TAG, "(" + passwordExpiredCount + ") Password expired for ssid:" + ssid + ", bssid: " + bssid);
        Utils.storeInt(context, PREFS_NAME, key, passwordExpiredCount);
    }

    public static boolean isPasswordExpiredForWifi(Context context, String ssid, final String bssid) {
        final String key = ssid + "_" + bssid;
        int passwordExpiredCount = Utils.readInt(context, PREFS_NAME, key, 0);
        // Stored counts 0, 1 or 2 give false, and 3 or more give true.
        return passwordExpiredCount >= MAX_PASSWORD_EXPIRED_RETRY_COUNT;
    }

    public static boolean isUserBlockedFromWifi(Context context, String ssid, String bssid) {
        final String key = "blocked_" + ssid + "_" + bssid;
        return Utils.readBoolean(context, WifiAutoConnectUtils.PREFS_NAME, key, false);
    }

    public static void storeBlockUserFromWifi(Context context, String ssid, String bssid, boolean value) {
        final String key = "blocked_" + ssid + "_" + bssid;
        Utils.storeBoolean(context, WifiAutoConnectUtils.PREFS_NAME, key, value);
    }

    /**
     * Removing the key makes isUserBlockedFromWifi fall back to its default of false.
     */
    public static void clearUserBlocked(Context context, String ssid, String bssid) {
        final String key = "blocked_" + ssid + "_" + bssid;
        Utils.clearKey(context, WifiAutoConnectUtils.PREFS_NAME, key);
    }

    /**
     * The unblocked flag uses its own key, separate from the blocked flag, so both can be true at
     * the same time; nothing here reconciles them.
     */
    public static void setIsUnblocked(Context context, String ssid, String bssid) {
        final String key = "unblocked_" + ssid + "_" + bssid;
        Utils.storeBoolean(context, WifiAutoConnectUtils.PREFS_NAME, key, true);
    }

    public static boolean isUnBlocked(Context context, String ssid, String bssid) {
        final String key = "unblocked_" + ssid + "_" + bssid;
        return Utils.readBoolean(context, WifiAutoConnectUtils.PREFS_NAME, key, false);
    }

    public static void clearIsUnblocked(Context context, String ssid, String bssid) {
        final String key = "unblocked_" + ssid + "_" + bssid;
        Utils.clearKey(context, WifiAutoConnectUtils.PREFS_NAME, key);
    }

    public static void storeValidPassCodeForWifi(Context context, String ssid, String bssid, String code) {
        final String key = "passCode_" + ssid + "_" + bssid;
        Utils.storeString(context, PREFS_NAME, key, code);
    }

    public static String readValidPassCodeForWifi(Context context, String ssid, String bssid) {
        final String key = "passCode_" + ssid + "_" + bssid;
        // A network with no stored pass code yields an empty string, not null.
        return Utils.readString(context, PREFS_NAME, key, "");
    }

    public static void clearPassCode(Context context, String ssid, String bssid) {
        final String key = "passCode_" + ssid + "_" + bssid;
        Utils.clearKey(context, PREFS_NAME, key);
    }

    /**
     * Each call sets the expiry to now plus 24 hours, so calling it again pushes an active block
     * further out.
     */
    public static void storeUserBlockedHimselfFromWifiExpirationDate(Context context, String ssid, String bssid) {
        final String key = "auth_" + ssid + "_" + bssid;
        final Date currentDate = new Date();
        final Date expirationDate = new Date(currentDate.getTime() + DISABLE_TIME_IN_MILLISEC);
        Utils.storeDate(context, PREFS_NAME, key, expirationDate, TimeZone.getDefault());
    }

    /**
     * Despite being a query, this removes the stored date once it has passed, so later calls find
     * no record and return false.
     */
    public static boolean hasUserBlockedHimselfFromWifi(Context context, String ssid, String bssid) {
        boolean isBlocked = false;
        final String key = "auth_" + ssid + "_" + bssid;
        final Date currentDate = new Date();
        final Date expirationDate = Utils.getDate(context, PREFS_NAME, key, null);
        if (expirationDate != null) {
            // An expiry equal to the current instant is not before it, so the network still counts
            // as blocked at that moment.
            if (expirationDate.before(currentDate)) {
                // Expired auth
                clearUserBlockedHimselfFromWifiExpirationDate(context, ssid, bssid);
            } else {
                isBlocked = true;
            }
        }
        return isBlocked;
    }

    public static void clearUserBlockedHimselfFromWifiExpirationDate(Context context, String ssid, String bssid) {
        final String key = "auth_" + ssid + "_" + bssid;
        Utils.clearKey(context, PREFS_NAME, key);
    }

    public static void clearPasswordExpiredForWifi(Context context, String ssid, final String bssid) {
        Log.d(TAG, "Enabling autoconnect for ssid:" + ssid + ", bssid: " + bssid);
        final String key = ssid + "_" + bssid;
        // Removing the counter makes isPasswordExpiredForWifi return false, and the next increment
        // starts again at 1.
        clearKey(context, key);
    }

    /**
     * Only checks whether the key exists, so it also returns true after disableAutoConnect; it
     * tells apart never set from set either way.
     */
    public static boolean isAutoConnectFlagSet(Context context) {
        return Utils.keyExists(context, PREFS_NAME, AUTOCONNECT_KEY);
    }

    public static void disableAutoConnect(Context context) {
        Log.d(TAG, "Disabling auto connect");
        storeBoolean(context, AUTOCONNECT_KEY, false);
    }

    public static void enableAutoConnect(Context context) {
        Log.d(TAG, "Enabling auto connect");
        storeBoolean(context, AUTOCONNECT_KEY, true);
    }

    public static boolean isAutoConnectEnabled(Context context) {
        // Falls back to false when neither enableAutoConnect nor disableAutoConnect has ever run.
        return readBoolean(context, AUTOCONNECT_KEY, false);
    }

    private static boolean readBoolean(Context context, final String key, boolean defaultValue) {
        return Utils.readBoolean(context, PREFS_NAME, key, defaultValue);
    }

    private static void storeBoolean(Context context, final String key, boolean value) {
        Utils.storeBoolean(context, PREFS_NAME, key, value);
    }

    private static void clearKey(Context context, final String key) {
        Utils.clearKey(context, PREFS_NAME, key);
    }

}
