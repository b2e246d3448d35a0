/*
 * Logs Wi-Fi sessions for access points found in local storage and, on each connect, chooses
 * between a login prompt, a no-internet notice, a blocked-user flow and a normal connected
 * notification. doWakefulWork handles each network-change intent. When the device is on an access
 * point that has an owner, it reads the intent's internet and captive-portal flags, asks a Parse
 * cloud function whether the user is blocked, and writes a session record. The session's id, SSID,
 * BSSID, object id, network id and a byte-counter baseline go into the "LastActiveWifi"
 * preferences. A later disconnect reads them back, stores a disconnect record with the megabytes
 * used, and clears them, so a connect must be stored before its disconnect can be logged.
 */
package com.veltero.access.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseUser;
import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.WifiManagerUtil;
import com.veltero.access.storage.CampaignUsageLogStorage;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.access.storage.WifiConnectionLogStorage;
import com.veltero.core.Analytics;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.network.WifiNetworkStateChangedService;
import com.veltero.core.ui.ImageLoader;
import com.veltero.core.util.NetworkUtil;
import com.veltero.core.util.Utils;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a WakefulIntentService, so doWakefulWork executes on the service's worker thread while
 * the library holds a wake lock for the intent.
 */
public class WifiConnectivityLogService extends WakefulIntentService {
    /**
     * Preference key for the byte-counter baseline taken at connect time. storeActiveWifiNetwork
     * writes it, and readWifiTrafficDataInBytes reads it back through Utils.readLong from the same
     * preferences file.
     */
    public static final String START_OF_SESSION_KEY = "startOfSession";
    private static final String TAG = "WifiConnectivityLogService";
    private static final String CONNECT_MESSAGE_URL_FORMAT =
            "%sfunctions/user_connect_message";
    /**
     * Name of the preferences file that holds the one active session. Every getter,
     * storeActiveWifiNetwork and clearLastActiveWifiNetwork use this same file.
     */
    private static final String PREFS_NAME = "LastActiveWifi";

    public WifiConnectivityLogService() {
        super("Wi-Fi Connectivity Log Service");
    }

    /**
     * 1,048,576 bytes, the divisor that turns the byte difference into megabytes in
     * getTotalDataUsedInMB.
     */
    private static final long ONE_MB = 1024 * 1024;

    // Returns in bytes
    private static long getWifiTrafficDataInBytes() {
        // Sums the device-wide transmitted and received byte counters from TrafficStats. Only the
        // difference between two readings is used, taken at connect and at disconnect.
        long wifiUploads = TrafficStats.getTotalTxBytes();
        long wifiDownloads = TrafficStats.getTotalRxBytes();
        return wifiDownloads + wifiUploads;
    }

    private static long readWifiTrafficDataInBytes(Context context, Long defaultValue) {
        // Called with -1 as the default, which getTotalDataUsedInMB treats as "no baseline
        // stored".
        return Utils.readLong(context, PREFS_NAME, START_OF_SESSION_KEY, defaultValue);
    }


    @Override
    protected void doWakefulWork(Intent intent) {
        // Stays true unless a connect to an owned access point is fully handled. When it stays
        // true, the disconnect branch below runs, which closes any stored session.
        boolean executeDisconnectedCode = true;
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Without a WifiManager no connection details can be read, so the intent is only finished.
        if (wifiManager == null) {
            Log.d(TAG, "Wifi Manager is null. Ignoring ....");
            finish(intent);
        } else {
            // The NetworkInfo comes from the broadcast extras, not from a fresh query.
            // isWiFiConnected decides from the state that was current when the intent was built.
            NetworkInfo info = intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO);

            if (NetworkUtil.getInstance().isWiFiConnected(info)) {
                // Wifi is Connected

                WifiInfo wifi = wifiManager.getConnectionInfo();
                // WifiManager returns UTF-8 SSIDs wrapped in double quotes, so the first and last
                // characters are stripped. For example, "\"Cafe\"" becomes "Cafe", which is the
                // form used to look up storage.
                String ssid = wifi.getSSID().substring(1, wifi.getSSID().length()-1);
                String bssid = wifi.getBSSID();

                Log.d(TAG, "User connected to " + ssid);

                WifiAccessPoint wifiAccessPoint = null;

                // The access point is looked up by both SSID and BSSID. An unknown network leaves
                // it null, and the code then falls through to the disconnect branch.
                if (ssid != null && bssid != null)
                    wifiAccessPoint = getLocalStorage().getWifiAccessPoint(ssid, bssid);

                String wifiAccessPointSessionTitle = null;
                // The owner's name serves only as a gate: a non-null value means the network
                // belongs to a known business.
                if (wifiAccessPoint != null && wifiAccessPoint.getOwner() != null)
                    wifiAccessPointSessionTitle = wifiAccessPoint.getOwner().getName();

                if (wifiAccessPointSessionTitle != null) {
                    String lastActiveWifiSSID = getLastConnectedNetworkSSID();
                    String lastActiveWifiBSSID = getLastConnectedNetworkBSSID();

                    // Skips a repeated connect event for the network already stored as active.
                    // SSID and BSSID must both match, ignoring case, so the session is not logged
                    // twice.
                    if (lastActiveWifiSSID != null && lastActiveWifiBSSID != null &&
                            lastActiveWifiSSID.equalsIgnoreCase(ssid) &&
                            lastActiveWifiBSSID.equalsIgnoreCase(wifi.getBSSID())) {

                        // Looks like we have already processed the connectivity with this Wifi.
                        // Hence, return
                        Log.d(TAG, "Ignoring as we have already processed connect request for " + ssid);
                        finish(intent);
                        return;
                    }


                    // Both flags default to false when the sender did not set them. Missing extras
                    // therefore lead to the "No Internet" branch.
                    boolean hasInternet = intent.getBooleanExtra(WifiNetworkStateChangedService.EXTRA_WIFI_HAS_INTERNET, false);
                    boolean hasCaptivePortal = intent.getBooleanExtra(WifiNetworkStateChangedService.EXTRA_WIFI_IS_CAPTIVE_PORTAL, false);

                    int netId = wifi.getNetworkId();
                    // Stays false on the captive-portal and no-internet paths. Only the
                    // server-check path can set it from the stored unblock flag.
                    boolean justUnblocked = false;

                    // The captive portal is tested before hasInternet. A portal network is treated
                    // as needing login even if the internet flag is also true, and no server call
                    // is made.
                    if (hasCaptivePortal) {
                        HashMap<String, Object> dimensions = new HashMap<String, Object>();
                        dimensions.put("ErrorMessage", "Requires web authorization");
                        Analytics.getInstance().trackEvent("Connected", wifiAccessPoint, dimensions);
                        storeAndLogSessionInfo(wifiAccessPoint, netId, justUnblocked);
                        NotificationManagerUtil.getInstance().showLoginRequiredNotification(this, wifiAccessPoint, intent.getStringExtra(WifiNetworkStateChangedService.EXTRA_WIFI_CAPTIVE_PORTAL_URL));
                    } else if (hasInternet) {

                        // Attempts to route this process's traffic over Wi-Fi so the server check
                        // uses the new network. The outcome is only logged, and the request is
                        // sent either way.
                        boolean boundToWiFi = NetworkUtil.getInstance().bindToWiFiNetwork(this);
                        Log.d(TAG, "Contacting server to check if user is blocked or not. Bounded to WiFi? " +
                                (boundToWiFi ? "YES" : "NO"));

                        JSONObject responseResult = null;
                        HttpRequest request = getConnectMessageHttpRequest(getBaseContext());

                        //convert api params to json in bytes
                        byte[] requestParams = null;
                        // The body is JSON holding only the access point's object id, encoded as
                        // UTF-8. If building it fails, requestParams stays null.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("accessPointId", wifiAccessPoint.getObjectId());
                            requestParams = obj.toString().getBytes("UTF8");
                        } catch (JSONException | UnsupportedEncodingException e) {
                            // ignore
                        }

                        // Any failure here, whether a non-OK status, unparsable JSON or an
                        // unreachable server, leaves responseResult null.
                        try {
                            request.send(requestParams);
                            if (request.ok()) {
                                String response = request.body();
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // Only the nested "result" object is kept. A body without it
                                    // throws and is ignored like any other parse failure.
                                    responseResult = jsonObj.getJSONObject("result");
                                } catch (JSONException e) {
                                    // ignore.
                                }
                            }
                        } catch (HttpRequest.HttpRequestException e) {
                            // The server could not be reached; go on as with a failed answer
                        }

                        // A null result yields all defaults: not blocked, no unblock code, no
                        // custom text or images, and zero offers.
                        UserConnectServerResponse connectResponse = new UserConnectServerResponse(responseResult);

                        // The server's block flag defaults to false. A failed request therefore
                        // lets the user through.
                        boolean userNotBlocked = !connectResponse.getIsUserBlocked();

                        // May be the user has just unblocked. Check for it
                        justUnblocked = WifiAutoConnectUtils.isUnBlocked(this,
                                wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());

                        // Blocks only when the server says blocked and no local unblock flag is
                        // set. For example, server true with isUnBlocked false takes this path.
                        // Server true with isUnBlocked true takes the else path with justUnblocked
                        // true.
                        if (!justUnblocked && !userNotBlocked) {
                            Log.d(TAG, "User is blocked");

                            // The block path logs a "Connected" event with a UserBlocked dimension
                            // but stores no session. So no preferences are written, and the next
                            // disconnect has nothing to close for this network.
                            HashMap<String, Object> callDimensions = new HashMap<>();
                            callDimensions.put("UserBlocked", true);
                            Analytics.getInstance().trackEvent("Connected", wifiAccessPoint, callDimensions);

                            // Remember the block and the code that lifts it
                            WifiAutoConnectUtils.storeBlockUserFromWifi(this,
                                    wifiAccessPoint.getSSID(),
                                    wifiAccessPoint.getBSSID(), true);

                            // Stores the code sent by the server for this SSID/BSSID. The code may
                            // be null when the response carried no "unblockCode".
                            WifiAutoConnectUtils.storeValidPassCodeForWifi(this,
                                    wifiAccessPoint.getSSID(),
                                    wifiAccessPoint.getBSSID(), connectResponse.getUnblockCode());

                            NotificationManagerUtil.getInstance().showUserBlockedNotification(getApplication(), wifiAccessPoint);

                            // Disconnects and removes the network with the id read at connect
                            // time, so the device does not stay on the blocked network.
                            disconnectAndForgetNetwork(netId, ssid);
                        } else {
                            Log.d(TAG, "User is not blocked. Storing connection details ...");

                            Analytics.getInstance().trackEvent("Connected", wifiAccessPoint, null);

                            // The session is stored before the notification is shown, so the
                            // preferences are in place even if building the notification fails.
                            storeAndLogSessionInfo(wifiAccessPoint, netId, justUnblocked);

                            showConnectNotification(connectResponse, wifiAccessPoint);

                            // The unblock flag is cleared only after the session has been logged
                            // with justUnblocked true. The next connect is then checked against
                            // the server again.
                            if (justUnblocked) WifiAutoConnectUtils.clearIsUnblocked(this,
                                    wifiAccessPoint.getSSID(),
                                    wifiAccessPoint.getBSSID());

                            // Proactively start WiFi Quality Measurement Service
                            Intent wifiQualityMeasurementServiceIntent =
                                    new Intent(this, WifiQualityMeasurementService.class);
                            wifiQualityMeasurementServiceIntent.putExtra(WifiQualityMeasurementService.EXTRA_SSID, wifiAccessPoint.getSSID());
                            wifiQualityMeasurementServiceIntent.putExtra(WifiQualityMeasurementService.EXTRA_BSSID, wifiAccessPoint.getBSSID());
                            // Started through sendWakefulWork so the quality service also runs
                            // under a wake lock. It gets the access point's SSID and BSSID as
                            // extras.
                            WakefulIntentService.sendWakefulWork(this, wifiQualityMeasurementServiceIntent);
                        }
                    } else {
                        // Reached when there is neither a captive portal nor internet. A session
                        // is still stored, so the later disconnect is logged with its data use.
                        HashMap<String, Object> dimensions = new HashMap<String, Object>();
                        dimensions.put("ErrorMessage", "No Internet");
                        Analytics.getInstance().trackEvent("Connected", wifiAccessPoint, dimensions);
                        storeAndLogSessionInfo(wifiAccessPoint, netId, justUnblocked);
                        NotificationManagerUtil.getInstance().showNoInternetInWifiNotification(this, wifiAccessPoint);
                    }
                    // Set after all three outcomes, the blocked path included. A handled connect
                    // never runs the disconnect code in the same call.
                    executeDisconnectedCode = false;
                }

            }

            // Runs when Wi-Fi is not connected, or when it is connected to a network with no known
            // owner. In both cases any previously stored session is closed.
            if (executeDisconnectedCode) {

                // Unbinding happens before the stored-session check, so it also runs when no
                // session exists.
                NetworkUtil.getInstance().unBindFromWiFiNetwork(this);

                // Wifi is disconnected. Unbind this app to this network
                String sessionId = getLastConnectedNetworkSessionId();
                String ssid = getLastConnectedNetworkSSID();
                String bssid = getLastConnectedNetworkBSSID();
                int networkId = getLastConnectedNetworkId();

                // All four stored values must be present. With no session stored, for example
                // after clearLastActiveWifiNetwork or after the blocked path, nothing is logged.
                if ((sessionId != null && ssid != null && bssid != null &&
                        networkId != -1)) {
                    WifiAccessPoint wifiAccessPoint = getLocalStorage()
                            .getWifiAccessPoint(ssid, bssid);

                    Analytics.getInstance().trackEvent("Disconnected", wifiAccessPoint, null);

                    // The data used is computed before clearLastActiveWifiNetwork removes the
                    // baseline. Calling it afterwards would give 0.
                    double totalDataTransferredInMB = getTotalDataUsedInMB();

                    Log.d(TAG, "Executing disconnect code");
                    WifiConnectionLogStorage.getInstance().storeDisconnectInstance(sessionId, ssid,
                            bssid, totalDataTransferredInMB);

                    if (networkId != -1) {
                        // Removes the stored network configuration through WifiManagerUtil, using
                        // the network id saved at connect time.
                        WifiManagerUtil.getInstance().removeNetwork(networkId, ssid, this);
                    }

                    // The disconnected notification needs a known owner and connect notifications
                    // turned on. The session record is stored whether or not it is shown.
                    if (wifiAccessPoint != null && wifiAccessPoint.getOwner() != null &&
                            NotificationManagerUtil.getInstance().isConnectNotificationsEnabled(this)) {
                        Bitmap ownerIcon = null;
                        String ownerLogo = wifiAccessPoint.getOwner().getLogo();
                        // Uses the owner's logo, loaded synchronously on this worker thread, when
                        // a logo is set. Otherwise it falls back to the launcher icon.
                        if (ownerLogo != null && ownerLogo.length() > 0)
                            ownerIcon = ImageLoader.getInstance().loadBusinessIconSync(wifiAccessPoint.getOwner());
                        else
                            ownerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        NotificationManagerUtil.getInstance()
                                .showDisconnectedConnectedNotification(this, ownerIcon, wifiAccessPoint);
                    }

                    // Clearing the stored session ends it, so later disconnect events find no
                    // session and log nothing more.
                    clearLastActiveWifiNetwork();
                }
            }
            finish(intent);
        }
    }

    /**
     * Persists everything the disconnect branch needs, plus the object id. apply() writes
     * asynchronously, but later reads in this process see the new values.
     */
    private void storeActiveWifiNetwork(String sessionId, String ssid, String bssid,
                                        String wifiAccessPointObjectId,
                                        long wifiTrafficData, int networkId) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sessionId", sessionId);
        editor.putString("ssid", ssid);
        editor.putString("bssid", bssid);
        editor.putString("wifiAccessPointObjectId", wifiAccessPointObjectId);
        editor.putInt("networkId", networkId);
        editor.putLong(START_OF_SESSION_KEY, wifiTrafficData);

        editor.apply();
    }

    /**
     * Each getter returns null, or -1 for the network id, when its key is absent. Callers use
     * these as the "no active session" signal.
     */
    private String getLastConnectedNetworkSessionId() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("sessionId"))
            return settings.getString("sessionId", null);
        else
            return null;
    }

    private String getLastConnectedNetworkSSID() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("ssid"))
            return settings.getString("ssid", null);
        else
            return null;
    }

    private String getLastConnectedNetworkBSSID() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("bssid"))
            return settings.getString("bssid", null);
        else
            return null;
    }

    /**
     * Reads the object id saved by storeActiveWifiNetwork, with the same null-when-absent rule as
     * the other getters.
     */
    private String getLastConnectedWifiAccessPointObjectId() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("wifiAccessPointObjectId"))
            return settings.getString("wifiAccessPointObjectId", null);
        else
            return null;
    }

    /**
     * -1 is the sentinel for "no stored network id". The disconnect branch rejects it before it
     * would call removeNetwork.
     */
    private int getLastConnectedNetworkId() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains("networkId"))
            return settings.getInt("networkId", -1);
        else
            return -1;
    }

    /**
     * Removes all six keys written by storeActiveWifiNetwork, the byte baseline included, so no
     * partial session stays behind.
     */
    private void clearLastActiveWifiNetwork() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("sessionId");
        editor.remove("ssid");
        editor.remove("bssid");
        editor.remove("wifiAccessPointObjectId");
        editor.remove("networkId");
        editor.remove(START_OF_SESSION_KEY);
        editor.apply();
    }

    /**
     * Example: baseline 10,000,000 and current reading 15,242,880 give 5,242,880 bytes, and
     * 5,242,880 / 1,048,576 = 5.0 MB before rounding. It returns 0 when no baseline is stored or
     * when the difference is negative.
     */
    private double getTotalDataUsedInMB() {
        double totalDataTransferredInMB = 0;
        long stopTrafficDataInBytes = getWifiTrafficDataInBytes();
        long startTrafficDataInBytes = readWifiTrafficDataInBytes(this, -1L);
        double bytesUsed = stopTrafficDataInBytes - startTrafficDataInBytes;
        // The subtraction above runs even without a baseline, but its result is used only when a
        // real baseline was read.
        if (startTrafficDataInBytes != -1) {
            Double trafficDataInMB = bytesUsed / ONE_MB;
            trafficDataInMB = Utils.roundToDoubleDigits(trafficDataInMB);
            totalDataTransferredInMB = trafficDataInMB >= 0 ? trafficDataInMB : 0;
        }
        return totalDataTransferredInMB;
    }


    private void finish(Intent intent) {
    }

    /**
     * Does nothing when WifiManager is unavailable. In that case the network is neither
     * disconnected nor removed.
     */
    private void disconnectAndForgetNetwork(int netId, String ssid) {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {

            // The device is disconnected first, and then the saved configuration is removed so it
            // does not reconnect to this network on its own.
            wifiManager.disconnect();

            // Forget the network after disconnecting
            WifiManagerUtil.getInstance().removeNetwork(netId, ssid, this);
        }
    }

    /**
     * Stores the connect record and the preferences for one new session. The same session id links
     * this connect record to the disconnect record written later.
     */
    private void storeAndLogSessionInfo(WifiAccessPoint wifiAccessPoint, int netId, boolean justUnblocked) {
        String ssid = wifiAccessPoint.getSSID();
        // A new random UUID is made for each connect. Repeated connects to the same network get
        // separate sessions, unless the duplicate check above skips them.
        String sessionId = UUID.randomUUID().toString();
        WifiConnectionLogStorage.getInstance().storeConnectedInstance(sessionId, ssid,
                wifiAccessPoint.getBSSID(), justUnblocked);

        // store it in preferences so that it can be used later for disconnect instance.
        storeActiveWifiNetwork(sessionId, ssid, wifiAccessPoint.getBSSID(),
                wifiAccessPoint.getObjectId(), WifiConnectivityLogService
                        .getWifiTrafficDataInBytes(), netId);
    }

    /**
     * Does nothing when connect notifications are disabled. Server-supplied values take priority,
     * and each missing one falls back to a local default.
     */
    private void showConnectNotification(UserConnectServerResponse connectResponse, WifiAccessPoint wifiAccessPoint) {
        if (NotificationManagerUtil.getInstance().isConnectNotificationsEnabled(this)) {
            String connectedSessionTitle = wifiAccessPoint.getOwner().getName();

            String notificationTitle = connectResponse.getNotificationTitle();
            // A null or empty server title falls back to the connect_notification_title string
            // resource.
            if (notificationTitle == null || notificationTitle.length() == 0)
                notificationTitle = getResources()
                        .getString(R.string.connect_notification_title);

            String notificationSubTitle = connectResponse.getNotificationSubTitle();
            if (notificationSubTitle == null || notificationSubTitle.length() == 0) {
                double businessUsageLimitInMB = wifiAccessPoint.getUsageLimitPerUserPerDayInMB();
                // A positive daily limit picks the format that includes it. For example, a limit
                // of 500.0 gives a message built from the owner name and 500.0. A limit of 0 or
                // less uses the plain message with only the owner name.
                if (businessUsageLimitInMB > 0.0) {
                    notificationSubTitle = String.format(getResources()
                                    .getString(R.string.connect_notification_message_with_usage_limit),
                            connectedSessionTitle,
                            wifiAccessPoint.getUsageLimitPerUserPerDayInMB());
                } else {
                    notificationSubTitle = String.format(getResources()
                                    .getString(R.string.connect_notification_message),
                            connectedSessionTitle);
                }
            }

            Bitmap notificationIcon = connectResponse.getNotificationIcon();
            // The server's decoded icon comes first, then the owner's logo, then the launcher
            // icon.
            if (notificationIcon == null) {
                String ownerLogo = wifiAccessPoint.getOwner().getLogo();
                if (ownerLogo != null && ownerLogo.length() > 0)
                    notificationIcon = ImageLoader.getInstance().loadBusinessIconSync(wifiAccessPoint.getOwner());
                else
                    notificationIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            String actionUrl = connectResponse.getNotificationDetailActionLink();

            NotificationManagerUtil.getInstance()
                    .showConnectedNotification(this, notificationTitle,
                            notificationSubTitle, notificationIcon,
                            connectResponse.getNotificationDisplayImage(), actionUrl,
                            connectResponse.getNumOfOffers(), wifiAccessPoint);

            // Records one impression with the source "appNotification", and only when the server
            // named a non-empty campaign.
            if (connectResponse.getCampaignId() != null &&
                    connectResponse.getCampaignId().length() > 0)
                CampaignUsageLogStorage.getInstance()
                        .storeImpressionInstance(connectResponse.getCampaignId(), 1,
                                "appNotification");
        }
    }

    /**
     * Builds a JSON POST to the connect-message cloud function, carrying Parse application and
     * REST key headers and, when available, the user's session token. It returns null if the URL
     * cannot be formed.
     */
    private HttpRequest getConnectMessageHttpRequest(Context context) {
        HttpRequest request = null;

        URL url = null;
        try {
            // The server URL resource is placed directly before "functions/user_connect_message",
            // so it must end with a slash.
            String urlTemp = String.format(CONNECT_MESSAGE_URL_FORMAT,
                    context.getString(R.string.parse_server_url));
            url = new URL(urlTemp);

            request = HttpRequest.post(url).contentType("application/json");
            // The connect timeout is 5000 ms, which limits how long the worker waits to reach the
            // server. No read timeout is set here.
            request.getConnection().setConnectTimeout(5000);

            String parseAppId = getResources().getString(R.string.parse_app_id);
            request.header("X-Parse-Application-Id", parseAppId);
            String restAPIKey = getResources().getString(R.string.parse_rest_api_key);
            request.header("X-Parse-REST-API-Key", restAPIKey);

            ParseUser currentUser = UserUtil.getInstance().getCurrentUser();
            // The session-token header is added only for a signed-in user with a non-empty token.
            // Otherwise the request goes out with the app headers alone.
            if (currentUser != null) {
                String sessionToken = currentUser.getSessionToken();
                if (sessionToken != null && sessionToken.length() > 0)
                    request.header("X-Parse-Session-Token", sessionToken);
            }
        } catch (MalformedURLException e) {
            // Ignore
        }
        return request;
    }

    /**
     * Holds the parsed "result" object of the connect call. Any field that is absent or fails to
     * parse keeps its default of false, null or 0.
     */
    private class UserConnectServerResponse {
        private boolean mUserBlocked = false;
        private String mUnblockCode = null;
        private String mNotificationTitle = null;
        private String mNotificationSubTitle = null;
        private Bitmap mNotificationIcon = null;
        private Bitmap mNotificationDisplayImage = null;
        private String mNotificationDetailActionLink = null;
        private String mCampaignId = null;
        private int mNumOfOffers = 0;

        public UserConnectServerResponse(JSONObject jsonObj) {
            if (jsonObj != null) {
                // The block fields are parsed in their own try block. A JSON error in the
                // notification fields below then cannot undo an already-read block status.
                try {
                    if (jsonObj.has("userBlocked"))
                        mUserBlocked = (Boolean) jsonObj.get("userBlocked");
                    if (jsonObj.has("unblockCode"))
                        mUnblockCode = (String) jsonObj.get("unblockCode");
                } catch (JSONException ex) {
                }
                try {
                    if (jsonObj.has("notificationTitle"))
                        mNotificationTitle = (String) jsonObj.get("notificationTitle");
                    if (jsonObj.has("notificationSubTitle"))
                        mNotificationSubTitle = (String) jsonObj.get("notificationSubTitle");
                    if (jsonObj.has("notificationDetailActionLink"))
                        mNotificationDetailActionLink = (String) jsonObj.get("notificationDetailActionLink");
                    if (jsonObj.has("campaignId"))
                        mCampaignId = (String) jsonObj.get("campaignId");
                    if (jsonObj.has("numOfOffers"))
                        mNumOfOffers = (Integer) jsonObj.get("numOfOffers");

                    // One scale factor is used for both images, based on screen density, as
                    // getImageFactor computes.
                    float imageFactor = getImageFactor(WifiConnectivityLogService.this.getResources());

                    if (jsonObj.has("notificationIcon")) {
                        String base64Encoding = (String) jsonObj.get("notificationIcon");
                        // An empty string is skipped and leaves the icon null, so
                        // showConnectNotification falls back to the owner's logo.
                        if (base64Encoding.length() > 0) {
                            byte[] bytes = Base64.decode(base64Encoding, Base64.DEFAULT);
                            mNotificationIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // decodeByteArray returns null for bytes that are not an image.
                            // Scaling happens only for a decoded bitmap.
                            if (mNotificationIcon != null) {
                                mNotificationIcon = Bitmap.createScaledBitmap(mNotificationIcon,
                                        (int) (mNotificationIcon.getWidth() * imageFactor),
                                        (int) (mNotificationIcon.getHeight() * imageFactor),
                                        false);
                            }
                        }
                    }

                    // Decoded and scaled the same way as the icon. A null image is passed through
                    // to showConnectedNotification as it is.
                    if (jsonObj.has("notificationDisplayImage")) {
                        String base64Encoding = (String) jsonObj.get("notificationDisplayImage");
                        if (base64Encoding.length() > 0) {
                            byte[] bytes = Base64.decode(base64Encoding, Base64.DEFAULT);
                            mNotificationDisplayImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (mNotificationDisplayImage != null) {
                                mNotificationDisplayImage = Bitmap.createScaledBitmap(mNotificationDisplayImage,
                                        (int) (mNotificationDisplayImage.getWidth() * imageFactor),
                                        (int) (mNotificationDisplayImage.getHeight() * imageFactor),
                                        false);
                            }
                        }
                    }
                } catch (JSONException ex) {
                }
            }
        }

        public boolean getIsUserBlocked() { return mUserBlocked; }
        public String getUnblockCode() { return mUnblockCode; }
        public String getNotificationTitle() { return mNotificationTitle; }
        public String getNotificationSubTitle() { return mNotificationSubTitle; }
        public Bitmap getNotificationIcon() { return mNotificationIcon; }
        public Bitmap getNotificationDisplayImage() { return mNotificationDisplayImage; }
        public String getNotificationDetailActionLink() { return mNotificationDetailActionLink; }
        public String getCampaignId() { return mCampaignId; }
        public int getNumOfOffers() { return mNumOfOffers; }

        /**
         * Returns density divided by 3. Images are therefore taken as sized for density 3.0 and
         * shrunk on lower-density screens. For example, at density 2.0 a 300-pixel image becomes
         * 200 pixels, and at density 3.0 it is unchanged.
         */
        private float getImageFactor(Resources r) {
            DisplayMetrics metrics = r.getDisplayMetrics();
            return metrics.density / 3f;
        }
    }

    /**
     * Returns the shared LocalDBStorage instance used for access-point lookups by SSID and BSSID.
     */
    private LocalDBStorage getLocalStorage() {
        return LocalDBStorage.getInstance();
    }

}
