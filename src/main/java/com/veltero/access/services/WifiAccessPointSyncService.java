/*
 * Pulls Wi-Fi access points and their owners from two Parse cloud functions into the local SQLite
 * database, then reports the outcome with a local broadcast. doWakefulWork runs one runnable per
 * table on its own thread and waits for both. Each runnable pages through its cloud function using
 * a sync token kept in the "SyncToken" preferences. It stores each page in one transaction and
 * saves the next token only after that page is stored. The access point runnable also records
 * which object ids were new locally and how many rows it upserted; these two values become the
 * broadcast extras.
 */
package com.veltero.access.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.veltero.access.ParseErrorHandler;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.storage.LocalDBStorage;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.storage.WifiAccessPointContract;
import com.veltero.core.storage.WifiAccessPointOwnerContract;
import com.veltero.core.util.HashMapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Synchronizes Wi-Fi Access Points and their owners from the Parse cloud into the local database and broadcasts
 * the result locally.
 */
public class WifiAccessPointSyncService extends WakefulIntentService {
    private static final String TAG = "WifiAccessPointSyncService";
    /**
     * Action of the local broadcast sent once both sync threads have finished; receivers read the
     * two extras below from it.
     */
    public static final String WIFI_SYNC_ACTION = "com.veltero.access.WifiSync.WIFI_SYNC_ACTION";
    /**
     * Extra key for the string list of access point object ids that had no local row before this
     * sync.
     */
    public static final String WIFI_SYNC_NEW_WIFI_ACCESS_POINTS_EXTRA = "newWifiAccessPoints";

    /**
     * Extra key for the int count of non-deleted access point items written during the sync,
     * whether new or already stored.
     */
    public static final String WIFI_SYNC_WIFI_ACCESS_POINTS_ADDED_UPDATED_COUNT_EXTRA = "wifiAccessPointsAddedUpdatedCount";

    /**
     * Outcome of one sync run: the ParseException from a failed cloud call or local store, or null
     * when every page was handled.
     */
    private class SyncTaskResult {
        private ParseException mParseException;

        public ParseException getParseException() {
            return mParseException;
        }
        public void setParseException(ParseException e) {
            mParseException = e;
        }
    }

    /**
     * Adds the access point figures gathered across all pages of one run.
     */
    private class WifiAccessPointSyncTaskResult extends SyncTaskResult {
        private ArrayList<String> mWifiAccessPointsAdded;
        private int mWifiAccessPointsAddOrUpdated;
        public ArrayList<String> getWifiAccessPointsAdded() {
            return mWifiAccessPointsAdded;
        }
        public void setWifiAccessPointsAdded(ArrayList<String> value) {
            mWifiAccessPointsAdded = value;
        }
        private int getWifiAccessPointsAddOrUpdated() {
            return mWifiAccessPointsAddOrUpdated;
        }
        private void setWifiAccessPointsAddOrUpdated(int value) {
            mWifiAccessPointsAddOrUpdated = value;
        }
    }

    /**
     * Shared paging logic for one cloud-to-table sync; a subclass supplies its token key, its
     * cloud function name and how a page of items is written. The defaults return null and store
     * nothing, so each subclass overrides all three. Either the cloud call or storeItems can set
     * mParseException, and doing so stops paging.
     */
    private abstract class SyncRunnable<T extends SyncTaskResult> implements  Runnable {
        protected T mResult;
        protected ParseException mParseException = null;
        protected Context mContext;
        /**
         * One preferences file holds both tokens; the subclasses keep them apart by their keys.
         */
        private static final String PREFS_NAME = "SyncToken";

        public SyncRunnable(final Context context) {
            mContext = context;
        }

        protected void storeItems(final List<HashMap<String, Object>> items) {}

        protected String getTokenSettingsKey() {
            return null;
        }
        protected String getCloudFunctionName() {return null;}

        /**
         * Starts from the token saved by the last stored page, or from null when no token has been
         * written under this key yet.
         */
        protected void performSync() {
            final SharedPreferences settings = WifiAccessPointSyncService.this.getSharedPreferences(PREFS_NAME, 0);
            final String token = settings.getString(getTokenSettingsKey(), null);
            performSyncInternal(token);
        }

        public T getResult() {
            return mResult;
        }

        /**
         * Fetches one page; when that page is non-empty and stored, it saves the page's token and
         * recurses with it, so the call depth grows by one per page. Paging ends at the first page
         * whose items are missing or empty, or at the first error. For example, pages of 50, 12
         * and 0 items make three cloud calls, two stores and two token saves.
         */
        private void performSyncInternal(String token) {
            HashMap<String, Object> object = null;
            HashMap<String, String> params = new HashMap<>();
            // A null or empty token sends an empty parameter map instead of a token value.
            if ((token != null) && !token.isEmpty()) {
                params.put("token", token);
            }

            try {
                object = ParseCloud.callFunction(getCloudFunctionName(), params);
            }
            catch (ParseException e) {
                // The exception is kept instead of thrown, so run can still build a result and the
                // other sync thread is unaffected.
                mParseException = e;
            }
            if (null == mParseException) {
                List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) object.get("items");
                // An empty page ends paging without changing the saved token.
                if ((null != items) && (items.size() > 0)) {
                    storeItems(items);
                    if (null != mParseException) {
                        return; // Not stored: keep the old token, so that the next sync fetches these items again
                    }
                    String newToken = (String) object.get("syncToken");

                    // The token is saved before the next call, so if a later page fails or the
                    // process stops, the next run resumes after the last stored page instead of
                    // starting over.
                    storeNewSyncToken(newToken);

                    performSyncInternal(newToken);
                }
            }
            else {
                // Only errors from the cloud call reach the handler; a failed store returns above
                // without calling it.
                ParseErrorHandler.handleParseError(mParseException);
            }
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * the next getString in this process already sees the new token.
         */
        private void storeNewSyncToken(String newToken) {
            final SharedPreferences settings = WifiAccessPointSyncService.this.getSharedPreferences(PREFS_NAME, 0);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString(getTokenSettingsKey(), newToken);
            editor.apply();
        }
    }

    /**
     * Syncs owner rows; its result carries only the error.
     */
    private class WifiAccessPointOwnerSyncRunnable extends SyncRunnable<SyncTaskResult> {
        private static final String TAG = "WifiAccessPointOwnerSyncRunnable";
        public WifiAccessPointOwnerSyncRunnable(final Context context) {
            super(context);
        }

        /**
         * mResult stays null until performSync returns, so getResult may only be read after this
         * thread has ended.
         */
        public void run() {
            performSync();
            mResult = new SyncTaskResult();
            mResult.setParseException(mParseException);
        }

        @Override
        protected String getTokenSettingsKey() {
            return "wifiAccessPointOwnerToken";
        }
        @Override
        protected String getCloudFunctionName() {return "wifiaccesspointowner_sync_v2";}
        /**
         * Writes one page in a single transaction: an item marked deleted removes the row with its
         * objectId, and every other item is inserted or updated. Any exception while reading
         * fields or running SQL ends the loop. The transaction is then left unmarked, so
         * endTransaction rolls back the whole page. The exception becomes mParseException, which
         * keeps the old token.
         */
        @Override
        protected void storeItems(final List<HashMap<String, Object>> items) {
            Log.d(TAG, "Updating entries for " + items.size() + " Wi-Fi Access Point Owners.");
            final SQLiteDatabase db = getLocalStorage().getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < items.size(); i++) {
                    final HashMap<String, Object> wifiAccessPointOwner = items.get(i);
                    final boolean isDeleted = HashMapUtil.getBool(wifiAccessPointOwner, "isDeleted", false);
                    final String objectId = HashMapUtil.getString(wifiAccessPointOwner, "objectId", null);
                    final String name = HashMapUtil.getString(wifiAccessPointOwner, "name", null);

                    if (isDeleted) {
                        Log.d(TAG, "Deleting WifiAccessPointOwner " + name);
                        db.delete(WifiAccessPointOwnerContract.WifiAccessPointOwner.TABLE_NAME,
                                WifiAccessPointOwnerContract.WifiAccessPointOwner.COLUMN_NAME_OBJECT_ID + "=?",
                                new String[]{objectId});
                    }
                    else {
                        Log.d(TAG, "Updating WifiAccessPointOwner " + name);
                        // The optional client creation time is bound as null when absent;
                        // updatedAt and createdAt are bound as epoch milliseconds, and objectId is
                        // passed twice for the first two positions of the statement.
                        final Date clientCreatedAt = HashMapUtil.getDateFromISOString(wifiAccessPointOwner, "instanceCreatedOnClient", null);
                        //Update if already exists, otherwise insert
                        db.execSQL(WifiAccessPointOwnerContract.SQL_INSERT_OR_UPDATE, new Object[]{
                                objectId,
                                objectId,
                                HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPointOwner, "latitude", 0.0),
                                HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPointOwner, "longitude", 0.0),
                                HashMapUtil.getString(wifiAccessPointOwner, "googlePlaceId", null),
                                name,
                                HashMapUtil.getString(wifiAccessPointOwner, "phone", null),
                                HashMapUtil.getDateFromISOString(wifiAccessPointOwner, "updatedAt", null).getTime(),
                                HashMapUtil.getString(wifiAccessPointOwner, "url", null),
                                HashMapUtil.getString(wifiAccessPointOwner, "address", null),
                                HashMapUtil.getString(wifiAccessPointOwner, "type", null),
                                HashMapUtil.getDateFromISOString(wifiAccessPointOwner, "createdAt", null).getTime(),
                                clientCreatedAt != null ? Long.valueOf(clientCreatedAt.getTime()) : null,
                                HashMapUtil.getString(wifiAccessPointOwner, "logo",null),
                                HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPointOwner, "numOfOffers", 0L)
                        });
                    }
                }
                // This line is reached only when every item was written; without it,
                // endTransaction discards the page.
                db.setTransactionSuccessful();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                // Wrapping the error as a ParseException lets performSyncInternal treat a storage
                // failure like a cloud error and stop before saving the token.
                mParseException = new ParseException(e);
            } finally {
                // Runs on both success and failure, so the transaction is always closed.
                db.endTransaction();
            }
        }
    }

    /**
     * Syncs access point rows and, across all pages of one run, gathers the object ids that were
     * new locally and the number of non-deleted items upserted.
     */
    private class WifiAccessPointSyncRunnable extends SyncRunnable<WifiAccessPointSyncTaskResult> {
        /**
         * Filled page by page; if a page fails to store, its ids are removed again.
         */
        private ArrayList<String> mWifiAccessPointsAddedList = new ArrayList<String>();
        /**
         * Counts every non-deleted item written, whether it was new or already present.
         */
        private int mWifiAccessPointsAddedOrUpdated = 0;
        private static final String TAG = "WifiAccessPointSyncRunnable";
        public WifiAccessPointSyncRunnable(final Context context) {
            super(context);
        }

        /**
         * Like the owner runnable, it assembles the result after paging completes, handing its own
         * list object to the result.
         */
        public void run() {
            performSync();
            mResult = new WifiAccessPointSyncTaskResult();
            mResult.setParseException(mParseException);
            mResult.setWifiAccessPointsAdded(mWifiAccessPointsAddedList);
            mResult.setWifiAccessPointsAddOrUpdated(mWifiAccessPointsAddedOrUpdated);
        }
        @Override
        protected String getTokenSettingsKey() {
            return "wifiAccessPointToken";
        }
        @Override
        protected String getCloudFunctionName() {return "wifiaccesspoint_sync_v2";}
        /**
         * Sorts the page by creation time and finds the new ids against the database before
         * writing. It then upserts or deletes each item in one transaction. On failure, both the
         * counter and the id list are returned to their state from before this page.
         */
        @Override
        protected void storeItems(final List<HashMap<String, Object>> items) {
            Log.d(TAG, "Updating entries for " + items.size() + " Wi-Fi Access Points.");

            //Sort the items as per instanceCreatedOnClient (if present)
            //If instanceCreatedOnClient is not present then sort as per parse createdAt
            Collections.sort(items, new Comparator<HashMap<String, Object>>() {
                // Client creation times are compared only when both items have one; if either
                // lacks it, both sides fall back to the server createdAt, so two items are never
                // compared across different fields.
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs){
                    Date d1 = HashMapUtil.getDateFromISOString(lhs, "instanceCreatedOnClient", null);
                    Date d2 = HashMapUtil.getDateFromISOString(rhs, "instanceCreatedOnClient", null);
                    if ((d1 == null) || (d2 == null)) {
                        //One or more items do not have instanceCreatedOnClient date set
                        //Now fall back to createdAt date
                        d1 = HashMapUtil.getDateFromISOString(lhs, "createdAt", null);
                        d2 = HashMapUtil.getDateFromISOString(rhs, "createdAt", null);
                    }
                    return d1.compareTo(d2);
                }
            });

            //Collect the items that are not yet present in the local database
            //These are broadcast once the sync has completed
            final List<String> itemsToBeAdded = getNewlyAddedWifiAccessPoints(items);
            if (itemsToBeAdded != null) {
                mWifiAccessPointsAddedList.addAll(itemsToBeAdded);
            }

            // A snapshot of the counter, so the catch block can undo this page's increments.
            final int addedOrUpdatedBefore = mWifiAccessPointsAddedOrUpdated;
            final SQLiteDatabase db = getLocalStorage().getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < items.size(); i++) {
                    final HashMap<String, Object> wifiAccessPoint = items.get(i);
                    final boolean isDeleted = HashMapUtil.getBool(wifiAccessPoint, "isDeleted", false);
                    final String ssid = HashMapUtil.getString(wifiAccessPoint, "ssid", null);
                    final String bssid = HashMapUtil.getString(wifiAccessPoint, "bssid", null);
                    final String objectId = HashMapUtil.getString(wifiAccessPoint, "objectId", null);

                    // A deleted item is not counted and is never in the new-ids list, because
                    // getNewlyAddedWifiAccessPoints skips deleted items.
                    if (isDeleted) {
                        Log.d(TAG, "Deleting WifiAccessPoint " + ssid + " " + bssid);
                        db.delete(WifiAccessPointContract.WifiAccessPoint.TABLE_NAME,
                                WifiAccessPointContract.WifiAccessPoint.COLUMN_NAME_OBJECT_ID + "=?", new String[]{objectId});
                    }
                    else {
                        Log.d(TAG, "Updating WifiAccessPoint " + ssid + " " + bssid);

                        //If this WiFi Access Point ssid/bssid combination is present in password-expired list then clear that
                        mWifiAccessPointsAddedOrUpdated++;
                        if (WifiAutoConnectUtils.isPasswordExpiredForWifi(mContext, ssid, bssid)) {
                            WifiAutoConnectUtils.clearPasswordExpiredForWifi(mContext, ssid, bssid);
                        }

                        // Optional timestamps are bound as null when absent; the argument order
                        // must follow the placeholders of SQL_INSERT_OR_UPDATE, with objectId
                        // passed twice first.
                        final Date lastConnectedDate = HashMapUtil.getDateFromISOString(wifiAccessPoint, "lastConnected", null);
                        final Date lastDisconnectedDate = HashMapUtil.getDateFromISOString(wifiAccessPoint, "lastDisconnected", null);
                        final Date clientCreatedAt = HashMapUtil.getDateFromISOString(wifiAccessPoint, "instanceCreatedOnClient", null);
                        db.execSQL(
                                WifiAccessPointContract.SQL_INSERT_OR_UPDATE,
                                new Object[]{
                                        objectId,
                                        objectId,
                                        HashMapUtil.getString(wifiAccessPoint, "macAddress", null),
                                        HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPoint, "linkSpeedInMbps", 0L),
                                        HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPoint, "bandwidthInMbps", 0.0),
                                        HashMapUtil.getDateFromISOString(wifiAccessPoint, "updatedAt", null).getTime(),
                                        HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPoint, "rssi", 0L),
                                        HashMapUtil.getDateFromISOString(wifiAccessPoint, "createdAt", null).getTime(),
                                        lastConnectedDate != null ? Long.valueOf(lastConnectedDate.getTime()) : null,
                                        lastDisconnectedDate != null ? Long.valueOf(lastDisconnectedDate.getTime()) : null,
                                        clientCreatedAt != null ? Long.valueOf(clientCreatedAt.getTime()) : null,
                                        HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPoint, "totalConnections", 0L),
                                        HashMapUtil.getString(wifiAccessPoint, "password", null),
                                        ssid,
                                        bssid,
                                        HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPoint, "frequencyInMhz", 0L),
                                        HashMapUtil.getString(wifiAccessPoint, "uploadedBy", null),
                                        HashMapUtil.getString(wifiAccessPoint, "adConfig", null),
                                        HashMapUtil.getString(wifiAccessPoint, "owner", null),
                                        HashMapUtil.getLongFromDoubleOrLongOrIntValue(wifiAccessPoint, "totalRatingCount", 0L),
                                        HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPoint, "totalWifiRating", 0.0),
                                        HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPoint, "totalBusinessRating", 0.0),
                                        HashMapUtil.getDoubleFromDoubleOrLongOrIntValue(wifiAccessPoint, "usageLimitPerUserPerDayInMB", 0.0)
                                }
                        );
                    }
                }
                // Commits every delete and upsert of the page together.
                db.setTransactionSuccessful();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                mParseException = new ParseException(e);
                // Nothing of this batch was stored
                mWifiAccessPointsAddedOrUpdated = addedOrUpdatedBefore;
                // Removing this page's ids keeps the broadcast list in line with what was actually
                // stored.
                if (itemsToBeAdded != null) {
                    mWifiAccessPointsAddedList.removeAll(itemsToBeAdded);
                }
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Returns the object ids of non-deleted server items that have no local row, in the order
         * of the sorted page. For example, items A (new), B (already stored) and C (deleted) give
         * [A]. Items without an objectId are skipped.
         */
        private List<String> getNewlyAddedWifiAccessPoints(final List<HashMap<String, Object>> serverItems) {
            //First collect the object ids of the non-deleted items from server
            List<String> itemsToBeAddedOrUpdated = new ArrayList<String>();

            if (serverItems != null) {
                for (int i = 0; i < serverItems.size(); i++) {
                    final HashMap<String, Object> wifiAccessPoint = serverItems.get(i);
                    final boolean isDeleted = HashMapUtil.getBool(wifiAccessPoint, "isDeleted", false);
                    final String objectId = HashMapUtil.getString(wifiAccessPoint, "objectId", null);
                    if ((objectId != null) && !isDeleted) {
                        itemsToBeAddedOrUpdated.add(objectId);
                    }
                }
            }

            // One lookup covers the whole page; it runs before the transaction, so it sees the
            // database as it was before this page.
            final List<WifiAccessPoint> itemsFoundInLocalDatabase =  getLocalStorage().getWifiAccessPointsForObjectIdList(itemsToBeAddedOrUpdated);
            // Used as a set of the object ids already stored locally.
            final HashMap<String, Boolean> itemsToBeUpdated = new HashMap<String, Boolean>();
            if (itemsFoundInLocalDatabase != null) {
                for (WifiAccessPoint item : itemsFoundInLocalDatabase) {
                    if (item != null) {
                        itemsToBeUpdated.put(item.getObjectId(), true);
                    }
                }
            }

            List<String> itemsToBeAdded = new ArrayList<String>();
            //Items not found in the local database are newly added
            for (int i = 0; i < itemsToBeAddedOrUpdated.size(); i++) {
                final String itemToBeAddedOrUpdatedObjectId = itemsToBeAddedOrUpdated.get(i);
                if (!itemsToBeUpdated.containsKey(itemToBeAddedOrUpdatedObjectId) ||
                        (itemsToBeUpdated.get(itemToBeAddedOrUpdatedObjectId) == false))
                {
                    itemsToBeAdded.add(itemToBeAddedOrUpdatedObjectId);
                }
            }

            return itemsToBeAdded;
        }
    }

    /**
     * The name is passed to the IntentService base class, which uses it for its worker thread.
     */
    public WifiAccessPointSyncService() {
        super("Wi-Fi Access Point Sync Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Runs on the service's worker thread while the wakeful base class holds a wake lock. The
     * owner and access point syncs run in parallel, each with its own token and table. This method
     * blocks until both have ended, then broadcasts.
     */
    @Override
    protected void doWakefulWork(final Intent intent) {
        Log.d(TAG, "doWakefulWork");
        final WifiAccessPointOwnerSyncRunnable syncWifiAccessPointOwnerRunnable;
        final WifiAccessPointSyncRunnable syncWifiAccessPointRunnable;
        final Thread syncWifiAccessPointOwnerThread;
        final Thread syncWifiAccessPointThread;

        //Thread to sync WifiAccessPointOwner
        syncWifiAccessPointOwnerRunnable = new WifiAccessPointOwnerSyncRunnable(this);
        syncWifiAccessPointOwnerThread = new Thread(syncWifiAccessPointOwnerRunnable);

        //Thread to sync WifiAccessPoint
        syncWifiAccessPointRunnable = new WifiAccessPointSyncRunnable(this);
        syncWifiAccessPointThread = new Thread(syncWifiAccessPointRunnable);

        // Both threads use the same LocalDBStorage singleton, and each opens its own transaction
        // per page.
        syncWifiAccessPointOwnerThread.start();
        syncWifiAccessPointThread.start();

        try {
            // Joining both threads makes sure their results are built before getResult is read
            // below.
            syncWifiAccessPointOwnerThread.join();
            syncWifiAccessPointThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "sync completed ...");

        // Only the access point result feeds the broadcast; neither runnable's ParseException is
        // placed in the intent.
        final Intent resultIntent = new Intent();
        resultIntent.setAction(WIFI_SYNC_ACTION);
        ArrayList<String> wifiAccessPointsAdded = syncWifiAccessPointRunnable.getResult().getWifiAccessPointsAdded();
        if (wifiAccessPointsAdded != null) {
            resultIntent.putStringArrayListExtra(WIFI_SYNC_NEW_WIFI_ACCESS_POINTS_EXTRA, wifiAccessPointsAdded);
        }
        // After a failure, this count includes only the pages that were stored.
        resultIntent.putExtra(WIFI_SYNC_WIFI_ACCESS_POINTS_ADDED_UPDATED_COUNT_EXTRA, syncWifiAccessPointRunnable.getResult().getWifiAccessPointsAddOrUpdated());
        // A local broadcast reaches only receivers registered within this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
    }

    /**
     * Both runnables get the same singleton instance through this method.
     */
    private LocalDBStorage getLocalStorage() {
        return LocalDBStorage.getInstance();
    }

}
