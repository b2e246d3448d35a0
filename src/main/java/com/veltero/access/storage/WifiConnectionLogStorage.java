/*
 * Queues Wi-Fi connection events (failed attempts, connects and disconnects) in the local
 * database. It supplies the hooks that let ObjectStorage upload these rows one at a time. The
 * three public store methods differ only in which fields they fill before the shared store helper
 * writes the row. A successful write triggers an upload pass. One eagerly created instance serves
 * all callers.
 */
package com.veltero.access.storage;

import com.parse.ParseUser;
import com.veltero.access.UserUtil;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.core.Log;
import com.veltero.core.WifiConnectionLog;
import com.veltero.core.storage.WifiConnectionLogContract;
import com.veltero.core.util.HashMapUtil;

import java.util.Date;
import java.util.HashMap;

public class WifiConnectionLogStorage extends ObjectStorage<WifiConnectionLog> {

    private static final String TAG = "WifiConnectionLogStorage";

    private static WifiConnectionLogStorage mInstance = new WifiConnectionLogStorage();

    public static WifiConnectionLogStorage getInstance()
    {
        return mInstance;
    }

    private WifiConnectionLogStorage()
    {
    }

    /**
     * Error rows carry the caller's state code instead of a connected or disconnected value. They
     * have no session id, unblock set to false and 0 MB used.
     */
    public synchronized void storeErrorInstance(String ssid, String bssid, int currentState)
    {
        Log.d(TAG, "Error connecting to " + ssid + " (" + bssid + ") Wi-Fi");
        store(ssid, bssid, null, currentState, false, 0);
    }

    /**
     * Connect rows record the session id and the unblock flag. Data used starts at 0.
     */
    public synchronized void storeConnectedInstance(String sessionId, String ssid, String bssid, boolean unblock)
    {
        Log.d(TAG, "User connected to " + ssid + " (" + bssid + ") Wi-Fi");
        store(ssid, bssid, sessionId, WifiConnectStatusType.CONNECTED.getValue(), unblock, 0);
    }

    /**
     * Disconnect rows carry the session id and the data used in MB. Unblock is always false for
     * them.
     */
    public synchronized void storeDisconnectInstance(String sessionId, String ssid, String bssid, double dataUsedInMB)
    {
        Log.d(TAG, "User disconnected from " + ssid + " (" + bssid + ") Wi-Fi");
        store(ssid, bssid, sessionId, WifiConnectStatusType.DISCONNECTED.getValue(), false, dataUsedInMB);
    }

    /**
     * Shared writer for all three event kinds. SaveContinuation runs only when the local insert
     * succeeds.
     */
    private void store(String ssid, String bssid, String sessionId, int state, boolean unblock, double dataUsedInMB) {
        getLocalStorage().storeWifiConnectionLogAsync(ssid, bssid, sessionId, state, unblock, dataUsedInMB).onSuccess(new SaveContinuation());
    }

    @Override
    protected WifiConnectionLog getObject(HashMap<String, Object> objectHashMap) {
        WifiConnectionLog wifiConnectionLog = new WifiConnectionLog();
        wifiConnectionLog.setSSID(HashMapUtil.getString(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_SSID, null));
        wifiConnectionLog.setBSSID(HashMapUtil.getString(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_BSSID, null));
        String sessionId = HashMapUtil.getString(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_SESSION_ID, null);
        // The session id is set only when present; error rows store none.
        if (sessionId != null ) {
            wifiConnectionLog.setSessionId(sessionId);
        }
        // A missing state falls back to the UNKNOWN status value rather than 0.
        wifiConnectionLog.setState((int)HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_STATE, WifiConnectStatusType.UNKNOWN.getValue()));
        wifiConnectionLog.setDataUsed(HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_DATA_USED, 0));
        wifiConnectionLog.setUnblock(HashMapUtil.getBool(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_UNBLOCK, false));
        long dateTimeInMS = HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, WifiConnectionLogContract.WifiConnectionLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT, 0);
        wifiConnectionLog.setInstanceCreatedOnClient(new Date(dateTimeInMS));

        // Attaches the user signed in at upload time. With no user, the log uploads without one.
        ParseUser user = UserUtil.getInstance().getCurrentUser();
        if (user != null) {
            wifiConnectionLog.setUser(user);
        }

        return wifiConnectionLog;
    }

    @Override
    protected void getNextObjectToUpload() {
        getLocalStorage().getOldestWifiConnectionLogsAsync().continueWith(new QueryContinuation());
    }

    @Override
    protected void deleteObjectWithId(int id) {
        getLocalStorage().deleteWifiConnectionLogWithIdAsync(id).continueWith(new DeleteContinuation());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
