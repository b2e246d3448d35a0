/*
 * Keeps one SQLite helper that stores hotspot owners, access points, connection logs, reviews,
 * campaign usage logs and notifications on the device, and reads them back as core model objects
 * or plain row maps. Each public method builds its arguments on the calling thread and hands them
 * to a private AsyncTask subclass. It then either returns a bolts Task that the task completes
 * from onPostExecute, or blocks on AsyncTask.get() and returns the value directly. Every task
 * takes its database handle in onPreExecute, before doInBackground runs. The access point readers
 * share one row mapper that attaches each point's owner, taken from a prefetched map or from a
 * one-row lookup. setInstance must run before getInstance returns anything but null.
 */
package com.veltero.access.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.parse.ParseGeoPoint;
import com.veltero.core.HotspotNotification;
import com.veltero.core.Log;
import com.veltero.core.Notification;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.WifiAccessPointOwner;
import com.veltero.core.storage.NotificationContract;
import com.veltero.core.storage.ReviewContract;
import com.veltero.core.storage.WifiAccessPointContract;
import com.veltero.core.storage.WifiAccessPointOwnerContract;
import com.veltero.core.storage.WifiConnectionLogContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The constructor is private, so instances come only from setInstance. SQLiteOpenHelper runs
 * onCreate or onUpgrade lazily, when a task first asks for a database handle, not when the helper
 * is built.
 */
public class LocalDBStorage extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old version.
     * Branches do not fall through: each one takes its version straight to the current schema, so
     * a new schema change has to be added to every existing branch as well as to a new one.
     */
    public static final int DATABASE_VERSION = 8;
    /**
     * The file name identifies the database on disk; a different name would open a separate, empty
     * database.
     */
    public static final String DATABASE_NAME = "WifiAccessPointSync.db";
    /**
     * Plain static field with no locking; it stays null until setInstance has run.
     */
    private static LocalDBStorage mLocalDBStorage = null;

    /**
     * Tag used by every log line written from this class and its inner tasks.
     */
    private static String TAG = "LocalDBStorage";

    /**
     * Passes null for the cursor factory and for the error handler, so SQLiteOpenHelper uses its
     * default cursors and default corruption handling.
     */
    private LocalDBStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, null);
    }

    /**
     * Builds a fresh helper on every call and replaces any earlier instance without closing it.
     */
    public static void setInstance(Context context) {
        mLocalDBStorage = new LocalDBStorage(context);
    }

    /**
     * Returns null until setInstance has been called at least once.
     */
    public static LocalDBStorage getInstance() {
        return mLocalDBStorage;
    }

    /**
     * Runs only when the database file does not yet exist. It builds the whole current schema in
     * one pass, so a fresh install never needs the ALTER statements in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WifiAccessPointOwnerContract.SQL_CREATE_ENTRIES);
        db.execSQL(WifiAccessPointContract.SQL_CREATE_ENTRIES);
        db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);
        db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

        db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

        db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);


        // Index helpers run last, after every table has been created.
        createLocationIndexInWifiAccessPointOwner();
        createOwnerIndexInWifiAccessPoint();
    }

    /**
     * Each branch covers exactly one old version and brings it straight to version 8. For example,
     * a version 4 database gets the usageLimitPerUserPerDayInMB column, then the four log and
     * notification tables, then the indexes. An oldVersion outside 1 to 7 matches no branch and
     * leaves the schema as it is, and newVersion is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade from " + oldVersion +
                " to " + newVersion);
        // Version 1 lacks the connection timestamps, the creation-time columns on both tables and
        // every column or table added later, so this branch adds all of them.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN lastConnected  NUMERIC;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN lastDisconnected  NUMERIC;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalConnections  NUMERIC;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN instanceCreatedOnClient  NUMERIC;");
            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN instanceCreatedOnClient  NUMERIC;");

            // Ad configuration and rating totals on Wifi_Access_Point, the same columns the
            // version 2 and 3 branches add.
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN adConfig  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalRatingCount  INTEGER;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalWifiRating  REAL;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalBusinessRating  REAL;");

            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN logo  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN numOfOffers  NUMERIC;");

            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN usageLimitPerUserPerDayInMB  REAL;");

            // These four tables are created from the contract statements rather than altered into
            // place.
            db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();

        } else if (oldVersion == 2) {
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN instanceCreatedOnClient  NUMERIC;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN adConfig  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalRatingCount  INTEGER;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalWifiRating  REAL;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalBusinessRating  REAL;");

            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN logo  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN numOfOffers  NUMERIC;");

            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN usageLimitPerUserPerDayInMB  REAL;");

            db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        } else if (oldVersion == 3) {
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN adConfig  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalRatingCount  INTEGER;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalWifiRating  REAL;");
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN totalBusinessRating  REAL;");

            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN logo  TEXT;");
            db.execSQL("ALTER TABLE Wifi_Access_Point_Owner ADD COLUMN numOfOffers  NUMERIC;");

            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN usageLimitPerUserPerDayInMB  REAL;");

            db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        } else if (oldVersion == 4) {
            db.execSQL("ALTER TABLE Wifi_Access_Point ADD COLUMN usageLimitPerUserPerDayInMB  REAL;");

            db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        } else if (oldVersion == 5) {
            db.execSQL(WifiConnectionLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(ReviewContract.SQL_CREATE_ENTRIES);

            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        } else if (oldVersion == 6) {
            db.execSQL(CampaignUsageLogContract.SQL_CREATE_ENTRIES);

            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        } else if (oldVersion == 7) {
            db.execSQL(NotificationContract.SQL_CREATE_ENTRIES);

            createLocationIndexInWifiAccessPointOwner();
            createOwnerIndexInWifiAccessPoint();
        }
    }

    /**
     * Requests indexes on the owner latitude and longitude columns, which the bounds query filters
     * on; collate stays null, so no collation sequence is passed.
     */
    private void createLocationIndexInWifiAccessPointOwner() {
        String collate = null;
        WifiAccessPointOwnerContract.createIndex(WifiAccessPointOwnerContract.WifiAccessPointOwner.TABLE_NAME, WifiAccessPointOwnerContract.WifiAccessPointOwner.COLUMN_NAME_LATITUDE, false, collate);
        WifiAccessPointOwnerContract.createIndex(WifiAccessPointOwnerContract.WifiAccessPointOwner.TABLE_NAME, WifiAccessPointOwnerContract.WifiAccessPointOwner.COLUMN_NAME_LONGITUDE, false, collate);
    }

    /**
     * Requests an index on the access point owner column, which the bounds query matches against
     * owner ids, passing the contract's no-case collation.
     */
    private void createOwnerIndexInWifiAccessPoint() {
        String collate = WifiAccessPointContract.COLLATE_SEQUENCE_NO_CASE;
        WifiAccessPointContract.createIndex(WifiAccessPointContract.WifiAccessPoint.TABLE_NAME, WifiAccessPointContract.WifiAccessPoint.COLUMN_NAME_OWNER, false, collate);
    }

    /**
     * Packs seven values in the positional order bound to WifiConnectionLogContract.SQL_INSERT:
     * ssid, bssid, session id, status, the unblocked flag as 1 or 0, usage in MB, and the current
     * time in milliseconds. Reordering them writes values into the wrong columns.
     */
    public Task<Void> storeWifiConnectionLogAsync(String ssid, String bssid, String sessionId, int status, boolean unblocked, double usageInMB) {
        Object [] args = new Object[7];
        int count = 0;
        args[count++] = ssid;
        args[count++] = bssid;
        args[count++] = sessionId;
        args[count++] = status;
        args[count++] = unblocked ? 1 : 0;
        args[count++] = usageInMB;
        // The timestamp is taken here on the caller's thread, not when the background insert later
        // runs.
        args[count++] = new Date().getTime();

        StoreWifiConnectionLogAsyncTask storeWifiConnectionLogAsyncTask;
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        storeWifiConnectionLogAsyncTask = new StoreWifiConnectionLogAsyncTask(taskCompletionSource);
        // The row is wrapped in an outer Object[][] so that varargs execute receives it as its
        // single parameter instead of spreading its seven values into separate parameters.
        storeWifiConnectionLogAsyncTask.execute(new Object[][] {args});
        // The task completes with null from onPostExecute on the main thread, after the insert has
        // run.
        return taskCompletionSource.getTask();
    }


    /**
     * Packs six values bound in order to ReviewContract.SQL_INSERT: ssid, bssid, wifi rating,
     * business rating, review text and the current time in milliseconds.
     */
    public Task<Void> storeReviewAsync(String ssid, String bssid, double wifiRating, double businessRating, String review) {
        Object [] args = new Object[6];
        int count = 0;
        args[count++] = ssid;
        args[count++] = bssid;
        args[count++] = wifiRating;
        args[count++] = businessRating;
        args[count++] = review;
        args[count++] = new Date().getTime();

        StoreReviewAsyncTask storeReviewAsyncTask;
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        storeReviewAsyncTask = new StoreReviewAsyncTask(taskCompletionSource);
        // Same outer-array wrapping as the connection log, so doInBackground sees the whole row as
        // params[0].
        storeReviewAsyncTask.execute(new Object[][] {args});

        return taskCompletionSource.getTask();
    }

    /**
     * @return list holding the oldest wifi connection log entry (@see WifiConnectionLogContract)
     */
    public Task<List<HashMap<String, Object>>> getOldestWifiConnectionLogsAsync() {
        // The string "1" becomes the query's LIMIT, so the list holds at most one row map and is
        // empty when the log table has no rows.
        TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource = new TaskCompletionSource<>();
        GetWifiConnectionLogAsyncTask getWifiConnectionLogAsyncTask = new GetWifiConnectionLogAsyncTask(taskCompletionSource);
        getWifiConnectionLogAsyncTask.execute("1");
        return taskCompletionSource.getTask();
    }

    /**
     * @return list holding the oldest review entry (@see ReviewContract)
     */
    public Task<List<HashMap<String, Object>>> getOldestReviewAsync() {
        // The string "1" is the LIMIT here too, so the list holds at most one review map and is
        // empty when the table is empty.
        TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource = new TaskCompletionSource<>();
        GetReviewAsyncTask getReviewAsyncTask = new GetReviewAsyncTask(taskCompletionSource);
        getReviewAsyncTask.execute("1");
        return taskCompletionSource.getTask();
    }


    /**
     * Completes with the id that was passed in, which the delete task returns however many rows
     * matched.
     */
    public Task<Integer> deleteWifiConnectionLogWithIdAsync(int id) {
        TaskCompletionSource<Integer> taskCompletionSource = new TaskCompletionSource<>();
        DeleteWifiConnectionLogAsyncTask deleteWifiConnectionLogAsyncTask = new DeleteWifiConnectionLogAsyncTask(taskCompletionSource);
        deleteWifiConnectionLogAsyncTask.execute(id);
        return taskCompletionSource.getTask();
    }

    /**
     * Completes with the given id, whether or not a review row with that _id existed.
     */
    public Task<Integer> deleteReviewWithIdAsync(int id) {
        TaskCompletionSource<Integer> taskCompletionSource = new TaskCompletionSource<>();
        DeleteReviewAsyncTask deleteReviewAsyncTask = new DeleteReviewAsyncTask(taskCompletionSource);
        deleteReviewAsyncTask.execute(id);
        return taskCompletionSource.getTask();
    }

    /**
     * Packs four values bound in order to CampaignUsageLogContract.SQL_INSERT: campaign id, type,
     * source and the current time in milliseconds.
     */
    public Task<Void> storeCampaignUsageLogAsync(String campaignId, int type, String source) {
        Object [] args = new Object[4];
        int count = 0;
        args[count++] = campaignId;
        args[count++] = type;
        args[count++] = source;
        args[count++] = new Date().getTime();

        StoreCampaignUsageLogAsyncTask storeCampaignUsageLogAsyncTask;
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        storeCampaignUsageLogAsyncTask = new StoreCampaignUsageLogAsyncTask(taskCompletionSource);
        // The outer array keeps the four values together as params[0] of the insert task.
        storeCampaignUsageLogAsyncTask.execute(new Object[][] {args});
        return taskCompletionSource.getTask();
    }

    /**
     * @return list holding the oldest campaign usage log entry (@see CampaignUsageLogContract)
     */
    public Task<List<HashMap<String, Object>>> getOldestCampaignUsageLogAsync() {
        // "1" is the LIMIT, so the list holds at most one campaign usage row map.
        TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource = new TaskCompletionSource<>();
        GetCampaignUsageLogAsyncTask getCampaignUsageLogAsyncTask = new GetCampaignUsageLogAsyncTask(taskCompletionSource);
        getCampaignUsageLogAsyncTask.execute("1");
        return taskCompletionSource.getTask();
    }

    /**
     * Completes with the given id, not with a count of deleted rows.
     */
    public Task<Integer> deleteCampaignUsageLogWithIdAsync(int id) {
        TaskCompletionSource<Integer> taskCompletionSource = new TaskCompletionSource<>();
        DeleteCampaignUsageLogAsyncTask deleteCampaignUsageLogAsyncTask = new DeleteCampaignUsageLogAsyncTask(taskCompletionSource);
        deleteCampaignUsageLogAsyncTask.execute(id);
        return taskCompletionSource.getTask();
    }

    /**
     * Runs synchronously on the database the caller passes in. It returns null when either key is
     * null or empty. Otherwise it returns a cursor with at most the most recently updated row
     * whose keys match without regard to case, so "Cafe" matches "CAFE". The caller owns the
     * cursor and must close it.
     */
    public Cursor getWifiInfo(SQLiteDatabase db, String ssid, String bssid, String[] columns) {
        Cursor cursor = null;

        if (ssid != null && !ssid.isEmpty() &&
                bssid != null && !bssid.isEmpty()) {
            String selection = "ssid=? COLLATE NOCASE" + " AND " +
                    "bssid=? COLLATE NOCASE";
            String[] selectionArgs = {ssid, bssid};

            // updated_at DESC together with the limit "1" keeps only the newest match.
            cursor = db.query(
                    "Wifi_Access_Point",  // The table to query
                    columns,                    // The columns to return
                    selection,                  // The columns for the WHERE clause
                    selectionArgs,              // The values for the WHERE clause
                    null,               // don't group the rows
                    null,                // don't filter by row groups
                    "updated_at DESC",                  // The sort order
                    "1"                                             // Limit
            );
        }

        return cursor;

    }

    /**
     * Blocks the calling thread until the background lookup ends. It returns the newest point
     * whose SSID and BSSID match without regard to case, or null when none matches, when that
     * point's owner row is missing, or when the wait is interrupted or fails.
     */
    public WifiAccessPoint getWifiAccessPoint(String ssid, String bssid) {
        WifiAccessPoint wifiAccessPoint = null;
        GetWifiAccessPointFromSSIDBSSIDAsyncTask getWifiAccessPointFromSSIDBSSIDAsyncTask = new GetWifiAccessPointFromSSIDBSSIDAsyncTask();
        try {
            wifiAccessPoint = getWifiAccessPointFromSSIDBSSIDAsyncTask.execute(ssid, bssid).get();
        } catch (InterruptedException e) {
            Log.e(TAG, "GetWifiAccessPointFromSSIDBSSIDAsyncTask Error: " + e.getMessage());
        } catch(ExecutionException e){
            Log.e(TAG, "GetWifiAccessPointFromSSIDBSSIDAsyncTask Error: " + e.getMessage());
        }
        return wifiAccessPoint;
    }

    /**
     * Turns a center and a radius into a square box. Each corner lies radius times the square root
     * of 2 away along a diagonal; with 1000 m the corners are about 1414 m out at headings 225 and
     * 45, roughly 1000 m south and west, and 1000 m north and east, of the center. Blocks for the
     * result.
     */
    public List<WifiAccessPoint> getWifiAccessPoints(Location centerLocation, int boundingBoxRadiusInMeters) {
        LatLng centerLatLng = new LatLng(centerLocation.getLatitude(), centerLocation.getLongitude());
        // Heading 225 degrees clockwise from north points southwest; 45 points northeast.
        LatLng southwest = SphericalUtil.computeOffset(centerLatLng, boundingBoxRadiusInMeters * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(centerLatLng, boundingBoxRadiusInMeters * Math.sqrt(2.0), 45);
        // LatLngBounds takes the southwest corner first and the northeast corner second.
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);

        // Stays null if the wait throws, so callers see null as well as a possibly empty list.
        List<WifiAccessPoint> wifiAccessPoints = null;
        GetWifiAccessPointFromBoundsAsyncTask getWifiAccessPointFromBoundsAsyncTask = new GetWifiAccessPointFromBoundsAsyncTask();
        try {
            wifiAccessPoints = getWifiAccessPointFromBoundsAsyncTask.execute(bounds).get();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch(ExecutionException e){
            Log.e(TAG, e.getMessage(), e);
        }
        return wifiAccessPoints;
    }

    /**
     * Non-blocking form of the bounds query; the task completes on the main thread with the list
     * of points whose owners lie inside the bounds.
     */
    public Task<List<WifiAccessPoint>> getWifiAccessPointsAsync(LatLngBounds bounds) {
        TaskCompletionSource<List<WifiAccessPoint>> completionSource = new TaskCompletionSource<>();
        GetWifiAccessPointFromBoundsAsyncTask getWifiAccessPointFromBoundsAsyncTask = new GetWifiAccessPointFromBoundsAsyncTask(completionSource);
        getWifiAccessPointFromBoundsAsyncTask.execute(bounds);
        return completionSource.getTask();
    }

    /**
     * The result has one entry per input pair, in input order, with null where no stored point, or
     * no owner for it, matches. A null input list completes the task with null.
     */
    public Task<List<WifiAccessPoint>> getWifiAccessPointsForSSIDBSSIDAsync(List<Pair<String, String>> ssidBSSIDList) {
        TaskCompletionSource<List<WifiAccessPoint>> completionSource = new TaskCompletionSource<>();
        GetWifiAccessPointFromSSIDBSSIDListAsyncTask getWifiAccessPointFromSSIDBSSIDListAsyncTask = new GetWifiAccessPointFromSSIDBSSIDListAsyncTask(completionSource);

        getWifiAccessPointFromSSIDBSSIDListAsyncTask.execute(ssidBSSIDList);
        return completionSource.getTask();
    }

    /**
     * Blocks for the result, which has one entry per object id in input order, with null for
     * unknown ids. It returns null when the input is null or the wait is interrupted or fails.
     */
    public List<WifiAccessPoint> getWifiAccessPointsForObjectIdList(List<String> wifiAccessPointObjectIdList) {
        List<WifiAccessPoint> wifiAccessPoints = null;
        GetWifiAccessPointFromObjectIdListAsyncTask getWifiAccessPointFromObjectIdListAsyncTask = new GetWifiAccessPointFromObjectIdListAsyncTask();
        try {
            wifiAccessPoints = getWifiAccessPointFromObjectIdListAsyncTask.execute(wifiAccessPointObjectIdList).get();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch(ExecutionException e){
            Log.e(TAG, e.getMessage(), e);
        }
        return wifiAccessPoints;
    }

    /**
     * StoreNotificationAsyncTask reads the five arguments back by index and casts them, so their
     * order and types (String, Long, String, Integer, Integer) must stay as they are. The task
     * completes with the new row id.
     */
    public Task<Long> storeNotificationAsync(String title, String data, Notification.NotificationType notificationType, boolean isRead) {
        TaskCompletionSource<Long> completionSource = new TaskCompletionSource<>();
        StoreNotificationAsyncTask storeNotificationAsyncTask = new StoreNotificationAsyncTask(completionSource);
        int count = 0;
        Object args [] = new Object[5];
        args[count++] = title;
        // getTime returns a long, which is boxed to Long in the array, the type the insert task
        // casts back to.
        args[count++] = new Date().getTime();
        args[count++] = data;
        args[count++] = notificationType.getValue();
        // The read flag is stored as 1 or 0; the readers treat only 1 as read.
        args[count++] = isRead ? 1 : 0;
        storeNotificationAsyncTask.execute(new Object[][] {args});
        return completionSource.getTask();
    }

    /**
     * Inserts the same row as storeNotificationAsync but blocks for the result. It returns the row
     * id from insert, or -1 when insert reports failure or when the wait is interrupted or fails.
     */
    public long storeNotification(String title, String data, Notification.NotificationType notificationType, boolean isRead) {
        long rowId = -1;
        StoreNotificationAsyncTask storeNotificationAsyncTask = new StoreNotificationAsyncTask();
        int count = 0;
        Object args [] = new Object[5];
        args[count++] = title;
        args[count++] = new Date().getTime();
        args[count++] = data;
        args[count++] = notificationType.getValue();
        args[count++] = isRead ? 1 : 0;

        try {
            // No completion source is set here, so the value comes only through get().
            rowId = storeNotificationAsyncTask.execute(new Object[][] {args}).get();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch(ExecutionException e){
            Log.e(TAG, e.getMessage(), e);
        }
        return rowId;
    }


    /**
     * Sets is_read to 1 on the notification whose _id matches. An id with no row updates nothing,
     * and the task still completes with null.
     */
    public Task<Void> markNotificationAsReadAsync(long id) {
        TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
        MarkNotificationAsReadAsyncTask markNotificationAsReadAsyncTask = new MarkNotificationAsReadAsyncTask(completionSource);
        markNotificationAsReadAsyncTask.execute(id);
        return completionSource.getTask();
    }

    /**
     * Passing UNKNOWN returns notifications of every type, and any other type filters on it. The
     * list is newest first by date and is empty when nothing matches.
     */
    public Task<List<Notification>> getAllNotificationAsync(Notification.NotificationType notificationType) {
        TaskCompletionSource<List<Notification>> completionSource = new TaskCompletionSource<>();
        GetAllNotificationAsyncTask getAllNotificationAsyncTask = new GetAllNotificationAsyncTask(completionSource);
        getAllNotificationAsyncTask.execute(notificationType.getValue());
        return completionSource.getTask();
    }

    /**
     * Completes with null when no notification has this id; otherwise the notification carries the
     * access points whose object ids are listed in its data text.
     */
    public Task<HotspotNotification> getHotspotNotificationDetail(long id) {
        TaskCompletionSource<HotspotNotification> completionSource = new TaskCompletionSource<>();
        GetHotspotNotificationDetailAsyncTask getHotspotNotificationDetailAsyncTask = new GetHotspotNotificationDetailAsyncTask(completionSource);
        getHotspotNotificationDetailAsyncTask.execute(id);
        return completionSource.getTask();

    }

    /**
     * Completes with the smallest bounds holding every stored owner location, or with null when
     * the owner table is empty.
     */
    public Task<LatLngBounds> getBoundsFittingAllWiFiHotspots() {
        TaskCompletionSource<LatLngBounds> completionSource = new TaskCompletionSource<>();
        GetAllWiFiAccessPointBoundsAsyncTask getAllWiFiAccessPointBoundsAsyncTask = new GetAllWiFiAccessPointBoundsAsyncTask(completionSource);
        getAllWiFiAccessPointBoundsAsyncTask.execute();
        return completionSource.getTask();
    }


    /**
     * Base for every background database task: it holds an optional completion source and the
     * database handle the subclasses query. Built without a source, a task's result is reachable
     * only through AsyncTask.get().
     */
    private class DBAsyncTask<T, K> extends AsyncTask<T, Void, K> {
        /**
         * Null for tasks built for blocking callers; onPostExecute then has nothing to complete.
         */
        private TaskCompletionSource<K> mTaskCompletionSource = null;
        /**
         * Set in onPreExecute and read in doInBackground; each task instance fetches its own
         * reference.
         */
        protected SQLiteDatabase mSQLiteDatabase;

        public DBAsyncTask() {
        }

        public DBAsyncTask(TaskCompletionSource<K> taskCompletionSource) {
            mTaskCompletionSource = taskCompletionSource;
        }

        /**
         * Subclasses override this; the base form returns null.
         */
        @Override
        protected K doInBackground(T... params) {
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, so continuations on the bolts Task
         * see the result only after the query finished. Each public method creates a new source
         * per task, so setResult is called once per source.
         */
        @Override
        protected void onPostExecute(K v) {
            if (mTaskCompletionSource != null) {
                mTaskCompletionSource.setResult(v);
            }
            super.onPostExecute(v);
        }

        /**
         * Treats 0 and negative millisecond values as no date, so an unset timestamp yields null
         * instead of the epoch.
         */
        protected Date getDateFromLong(Cursor cursor, int columnIndex){
            long dateInMs = cursor.getLong(columnIndex);
            return dateInMs > 0 ? new Date(dateInMs) : null;
        }

        /**
         * Opens the database, creating or upgrading it first if needed, before doInBackground
         * starts. The insert, update and delete tasks also write through this same handle.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSQLiteDatabase = getReadableDatabase();
        }
    }

    /**
     * Expects params[0] to be the SSID and params[1] the BSSID.
     */
    private class GetWifiAccessPointFromSSIDBSSIDAsyncTask extends GetWifiAccessPointAsyncTask<String, WifiAccessPoint> {
        public GetWifiAccessPointFromSSIDBSSIDAsyncTask() {
            super();
        }

        public GetWifiAccessPointFromSSIDBSSIDAsyncTask(TaskCompletionSource<WifiAccessPoint> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected WifiAccessPoint doInBackground(String... params) {
            String ssid = params[0];
            String bssid = params[1];

            // Both keys match without regard to case, the same rule as getWifiInfo.
            String selection = "ssid=? COLLATE NOCASE" + " AND " +
                    "bssid=? COLLATE NOCASE";
            String[] selectionArgs = {ssid, bssid};

            String sortOrder = "updated_at DESC";
            // Sorted by newest update first, so element 0 is the most recently updated matching
            // row.
            List<WifiAccessPoint> wifiAccessPoints = getWifiAccessPoints(selection, selectionArgs, sortOrder);
            WifiAccessPoint wifiAccessPoint = null;
            if (wifiAccessPoints != null && wifiAccessPoints.size() > 0) {
                wifiAccessPoint = wifiAccessPoints.get(0);
            }
            return wifiAccessPoint;
        }
    }

    /**
     * Returns one entry per object id in input order, with null for ids that have no row or whose
     * owner is missing, so callers can pair results with ids by index. A null input gives a null
     * result.
     */
    private class GetWifiAccessPointFromObjectIdListAsyncTask extends GetWifiAccessPointAsyncTask<List<String>, List<WifiAccessPoint>> {
        public  GetWifiAccessPointFromObjectIdListAsyncTask() {
            super();
        }

        public GetWifiAccessPointFromObjectIdListAsyncTask(TaskCompletionSource<List<WifiAccessPoint>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<WifiAccessPoint> doInBackground(List<String>... params) {
            List<String> wifiAccessPointObjectIdList = params[0];
            List<WifiAccessPoint> wifiAccessPoints = null;
            if (wifiAccessPointObjectIdList != null) {
                wifiAccessPoints = new ArrayList<>();
                for (String objectId: wifiAccessPointObjectIdList) {
                    // Exact, case-sensitive match on object_id, unlike the SSID and BSSID lookups.
                    String selection = "object_id=?";
                    String[] selectionArgs = {objectId};
                    String sortOrder = null;

                    // No sort order is given; only the first row returned is kept.
                    List<WifiAccessPoint> wifiAccessPointList = getWifiAccessPoints(selection, selectionArgs, sortOrder);

                    if (wifiAccessPointList != null && wifiAccessPointList.size() > 0) {
                        wifiAccessPoints.add(wifiAccessPointList.get(0));
                    } else {
                        // The null placeholder keeps result positions aligned with the input list.
                        wifiAccessPoints.add(null);
                    }
                }
            }

            return wifiAccessPoints;
        }
    }

    /**
     * Resolves each (SSID, BSSID) pair to its most recently updated point, keeping one result slot
     * per pair in input order.
     */
    private class GetWifiAccessPointFromSSIDBSSIDListAsyncTask extends GetWifiAccessPointAsyncTask<List<Pair<String, String>>, List<WifiAccessPoint>> {
        public GetWifiAccessPointFromSSIDBSSIDListAsyncTask() {
            super();
        }

        public GetWifiAccessPointFromSSIDBSSIDListAsyncTask(TaskCompletionSource<List<WifiAccessPoint>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<WifiAccessPoint> doInBackground(List<Pair<String, String>>... params) {
            List<Pair<String, String>> ssidBSSIDList = params[0];
            List<WifiAccessPoint> wifiAccessPoints = null;

            if (ssidBSSIDList != null) {
                wifiAccessPoints = new ArrayList<>();
                for (Pair<String, String> ssidBSSID: ssidBSSIDList) {
                    String ssid = ssidBSSID.first;
                    String bssid = ssidBSSID.second;
                    String selection = "ssid=? COLLATE NOCASE" + " AND " +
                            "bssid=? COLLATE NOCASE";
                    String[] selectionArgs = {ssid, bssid};
                    String sortOrder = "updated_at DESC";
                    // Without an owner map, each row found here triggers its own owner query.
                    List<WifiAccessPoint> wifiAccessPointList = getWifiAccessPoints(selection, selectionArgs, sortOrder);

                    if (wifiAccessPointList != null && wifiAccessPointList.size() > 0) {
                        wifiAccessPoints.add(wifiAccessPointList.get(0));
                    } else {
                        // Null marks a pair with no match so positions still line up with the
                        // input.
                        wifiAccessPoints.add(null);
                    }
                }
            }

            return wifiAccessPoints;
        }
    }

    /**
     * Finds access points whose owner's location lies inside the bounds. It first loads all owners
     * inside the bounds into a map, then selects points whose owner id is in the same owner set,
     * and resolves each point's owner from that map instead of querying per row.
     */
    private class GetWifiAccessPointFromBoundsAsyncTask extends GetWifiAccessPointAsyncTask<LatLngBounds, List<WifiAccessPoint>> {
        public GetWifiAccessPointFromBoundsAsyncTask() {
            super();
        }

        public GetWifiAccessPointFromBoundsAsyncTask(TaskCompletionSource<List<WifiAccessPoint>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<WifiAccessPoint> doInBackground(LatLngBounds... params) {
            LatLngBounds bounds = params[0];

            LatLng southwest = bounds.southwest;
            LatLng northeast = bounds.northeast;

            // One WHERE text and one argument array serve both the owner map and the subquery, so
            // both select the same owners.
            StringBuilder wifiAccessPointWithinBoundQuery = new StringBuilder();
            wifiAccessPointWithinBoundQuery.append("(");
            // Latitude is filtered as an inclusive range from the south edge to the north edge.
            wifiAccessPointWithinBoundQuery.append("latitude>=? ");
            wifiAccessPointWithinBoundQuery.append(" AND ");
            wifiAccessPointWithinBoundQuery.append("latitude<=?");
            wifiAccessPointWithinBoundQuery.append(")");

            wifiAccessPointWithinBoundQuery.append(" AND ");

            // A box whose west edge lies east of its east edge crosses the 180 degree meridian,
            // for example southwest longitude 170 with northeast longitude -170.
            if (southwest.longitude <= northeast.longitude) {
                // Simulate "BETWEEN southwest.longitude AND northeast.longitude;"
                wifiAccessPointWithinBoundQuery.append("(");
                wifiAccessPointWithinBoundQuery.append("longitude>=? ");
                wifiAccessPointWithinBoundQuery.append(" AND ");
                wifiAccessPointWithinBoundQuery.append("longitude<=?");
                wifiAccessPointWithinBoundQuery.append(")");
            } else {
                // This bounding box straddles the date line, so simulate
                // "BETWEEN southwest.longitude AND 180 OR BETWEEN -180 AND northeast.longitude"
                wifiAccessPointWithinBoundQuery.append("(");
                wifiAccessPointWithinBoundQuery.append("(");
                wifiAccessPointWithinBoundQuery.append("longitude>=? ");
                wifiAccessPointWithinBoundQuery.append(" AND ");
                // With southwest 170 and northeast -170, the two ranges keep longitudes from 170
                // up to just below 180, and from -180 up to -170.
                wifiAccessPointWithinBoundQuery.append("longitude<180");
                wifiAccessPointWithinBoundQuery.append(")");
                wifiAccessPointWithinBoundQuery.append(" OR ");
                wifiAccessPointWithinBoundQuery.append("(");
                wifiAccessPointWithinBoundQuery.append("longitude>=-180 ");
                wifiAccessPointWithinBoundQuery.append(" AND ");
                wifiAccessPointWithinBoundQuery.append("longitude<=?");
                wifiAccessPointWithinBoundQuery.append(")");
                wifiAccessPointWithinBoundQuery.append(")");
            }

            // The argument order matches the placeholders in both branches: south latitude, north
            // latitude, west longitude, east longitude. Each branch contains exactly four
            // placeholders, so the same array fits either.
            String [] selectionArgs = new String [] {
                Double.toString(southwest.latitude),
                    Double.toString(northeast.latitude),
                    Double.toString(southwest.longitude),
                    Double.toString(northeast.longitude)
            };

            // Points whose owner lies outside the box are excluded by this subquery on the owner
            // table.
            String wifiAccessPointQuery = "owner IN (" + "SELECT " + "object_id" + " FROM " + "Wifi_Access_Point_Owner" + " WHERE " + wifiAccessPointWithinBoundQuery.toString() +  ")";
            String sortOrder = null;
            // Java evaluates arguments first, so the owner map is fully built before any access
            // point row is mapped.
            return getWifiAccessPoints(wifiAccessPointQuery, selectionArgs, sortOrder, getWifiAccessPointOwners(wifiAccessPointWithinBoundQuery.toString(), selectionArgs));
        }
    }

    /**
     * Shared reader for Wifi_Access_Point rows and their owners, used by every access point task
     * and by the hotspot notification detail task.
     */
    private class GetWifiAccessPointAsyncTask<T, K> extends DBAsyncTask<T, K> {
        public GetWifiAccessPointAsyncTask() {
            super();
        }

        public GetWifiAccessPointAsyncTask(TaskCompletionSource<K> taskCompletionSource) {
            super(taskCompletionSource);
        }

        /**
         * Without an owner map, each row's owner is fetched by its own one-row query.
         */
        protected List<WifiAccessPoint> getWifiAccessPoints(String selection, String[] selectionArgs, String sortOrder) {
            return getWifiAccessPoints(selection, selectionArgs, sortOrder, null);
        }

        /**
         * Maps each row to a WifiAccessPoint with its owner attached. The owner comes from
         * ownerCache when one is given, where a missing key means no owner, or from a one-row
         * query by id. Rows without an owner are skipped, so the list can be shorter than the row
         * count. The list is empty when nothing matches.
         */
        protected List<WifiAccessPoint> getWifiAccessPoints(String selection, String[] selectionArgs, String sortOrder, HashMap<String, WifiAccessPointOwner> ownerCache) {
            // The trailing comments give the positions read below; adding or moving a column
            // shifts every index after it.
            String columns[] = {
                    "ssid",//0
                    "bssid",//1
                    "mac_address",//2
                    "rssi",//3
                    "link_speed_in_mbps",//4
                    "frequency_in_mhz",//5
                    "password",//6
                    "owner",//7
                    "created_at",//8
                    "lastConnected",//9
                    "lastDisconnected",//10
                    "instanceCreatedOnClient",//11
                    "totalConnections",//12
                    "adConfig",//13
                    "object_id",//14
                    "totalRatingCount",//15
                    "totalWifiRating",//16
                    "totalBusinessRating",//17
                    "usageLimitPerUserPerDayInMB"//18
            };
            String groupBy = null;
            String having = null;

            String limit = null;

            // Uses mSQLiteDatabase, which onPreExecute has already set.
            Cursor cursor = mSQLiteDatabase.query(
                    "Wifi_Access_Point",  // The table to query
                    columns,                    // The columns to return
                    selection,                  // The columns for the WHERE clause
                    selectionArgs,              // The values for the WHERE clause
                    groupBy,               // don't group the rows
                    having,                // don't filter by row groups
                    sortOrder,                  // The sort order
                    limit                                             // Limit
            );

            List<WifiAccessPoint> wifiAccessPoints = null;

            if (cursor != null) {
                wifiAccessPoints = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Column 7 holds the owner's object id, the key used for the cache or the
                    // owner query.
                    String ownerId = cursor.getString(7);

                    WifiAccessPointOwner wifiAccessPointOwner;

                    if (ownerCache != null) {
                        wifiAccessPointOwner = ownerCache.get(ownerId);
                    } else {
                        wifiAccessPointOwner = getWifiAccessPointOwner(ownerId);
                    }

                    // A point whose owner cannot be found never enters the result list.
                    if (wifiAccessPointOwner != null) {

                        String objectId = cursor.getString(14);


                        WifiAccessPoint wifiAccessPoint = new WifiAccessPoint();
                        // A RuntimeException from setObjectId is ignored, and the remaining fields
                        // are still filled in.
                        try {
                            wifiAccessPoint.setObjectId(objectId);
                        } catch (RuntimeException ex) {

                        }
                        wifiAccessPoint.setSSID(cursor.getString(0));
                        wifiAccessPoint.setBSSID(cursor.getString(1));
                        // Optional text columns are applied only when non-null, leaving the
                        // model's own value otherwise.
                        String macAddress = cursor.getString(2);
                        if (macAddress != null) {
                            wifiAccessPoint.setMacAddress(macAddress);
                        }
                        wifiAccessPoint.setRssi(cursor.getLong(3));
                        wifiAccessPoint.setLinkSpeedInMbps(cursor.getLong(4));
                        wifiAccessPoint.setFrequencyInMhz(cursor.getLong(5));
                        String password = cursor.getString(6);
                        if (password != null) {
                            wifiAccessPoint.setPassword(cursor.getString(6));
                        }
                        wifiAccessPoint.setOwner(wifiAccessPointOwner);
                        // When instanceCreatedOnClient is unset (0 or below), created_at is used
                        // instead; if both are unset, nothing is set.
                        Date instanceCreatedOnClient = getDateFromLong(cursor, 11);
                        if (instanceCreatedOnClient != null) {
                            wifiAccessPoint.setInstanceCreatedOnClient(instanceCreatedOnClient);
                        } else {
                            Date createdAt = getDateFromLong(cursor, 8);
                            if (createdAt != null) {
                                wifiAccessPoint.setInstanceCreatedOnClient(createdAt);
                            }
                        }

                        Date lastConnected = getDateFromLong(cursor, 9);
                        if (lastConnected != null) {
                            wifiAccessPoint.setLastConnectedAt(lastConnected);
                        }

                        Date lastDisconnected = getDateFromLong(cursor, 10);
                        if (lastDisconnected != null) {
                            wifiAccessPoint.setLastDisConnectedAt(lastDisconnected);
                        }
                        // The connection count is always applied, with no check for an unset
                        // value.
                        long totalConnections = cursor.getLong(12);
                        wifiAccessPoint.setTotalConnectionsCount(totalConnections);


                        String adConfig = cursor.getString(13);
                        if (adConfig != null) {
                            wifiAccessPoint.setAdConfig(adConfig);
                        }
                        Long totalRatingCount = cursor.getLong(15);
                        if (totalRatingCount != null) {
                            wifiAccessPoint.setTotalRatingCount(totalRatingCount);
                        }
                        Double totalWifiRating = cursor.getDouble(16);
                        if (totalWifiRating != null) {
                            wifiAccessPoint.setTotalWifiRating(totalWifiRating);
                        }
                        Double totalBusinessRating = cursor.getDouble(17);
                        if (totalBusinessRating != null) {
                            wifiAccessPoint.setTotalBusinessRating(totalBusinessRating);
                        }
                        Double usageLimitPerUserPerDayInMB = cursor.getDouble(18);
                        if (usageLimitPerUserPerDayInMB != null) {
                            wifiAccessPoint.setUsageLimitPerUserPerDayInMB(usageLimitPerUserPerDayInMB);
                        }


                        wifiAccessPoints.add(wifiAccessPoint);
                    }
                }
                // The cursor is closed once every row has been read.
                cursor.close();
            }

            return wifiAccessPoints;
        }
        /**
         * Loads every owner matching the selection into a map keyed by object_id. The map is
         * empty, not null, when nothing matches, and a repeated object_id keeps the last row read.
         */
        protected HashMap<String, WifiAccessPointOwner>  getWifiAccessPointOwners(String selection, String[] selectionArgs) {
            HashMap<String, WifiAccessPointOwner> wifiAccessPointOwnerHashMap = null;

            Cursor cursor = mSQLiteDatabase.query(
                    "Wifi_Access_Point_Owner",  // The table to query
                    new String[] {
                            "name",  // 0
                            "address",//1
                            "latitude",//2
                            "longitude",//3
                            "type",//4
                            "object_id",//5
                            "phone",//6
                            "url",//7
                            "logo",//8
                            "numOfOffers"//9
                    },                    // The columns to return
                    selection,                  // The columns for the WHERE clause
                    selectionArgs,              // The values for the WHERE clause
                    null,               // don't group the rows
                    null,                // don't filter by row groups
                    null,                  // The sort order
                    null                                             // Limit
            );

            wifiAccessPointOwnerHashMap = new HashMap<String, WifiAccessPointOwner>();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String objectId = cursor.getString(5);
                    WifiAccessPointOwner wifiAccessPointOwner = new WifiAccessPointOwner();
                    try {
                        wifiAccessPointOwner.setObjectId(objectId);
                    } catch (RuntimeException ex) {

                    }

                    wifiAccessPointOwner.setName(cursor.getString(0));
                    if (cursor.getString(1) != null) {
                        wifiAccessPointOwner.setAddress(cursor.getString(1));
                    }
                    // The latitude and longitude columns are combined into one ParseGeoPoint.
                    wifiAccessPointOwner.setLatLng(new ParseGeoPoint(cursor.getDouble(2), cursor.getDouble(3)));
                    // type holds comma-separated integers. For example "2,5,x" gives [2, 5],
                    // because parts that fail to parse are dropped.
                    String strTypes = cursor.getString(4);
                    if(strTypes != null) {
                        String[] types = strTypes.split(",");
                        if (types != null) {
                            ArrayList<Integer> businessTypeArrayList = new ArrayList<>();
                            for (String type : types) {
                                try {
                                    businessTypeArrayList.add(Integer.parseInt(type));
                                } catch (NumberFormatException e) {

                                }
                            }
                            wifiAccessPointOwner.setType(businessTypeArrayList);
                        }
                    }

                    if (cursor.getString(6) != null) {
                        wifiAccessPointOwner.setPhoneNumber(cursor.getString(6));
                    }
                    if (cursor.getString(7) != null) {
                        wifiAccessPointOwner.setUrl(cursor.getString(7));
                    }
                    if (cursor.getString(8) != null) {
                        wifiAccessPointOwner.setLogo(cursor.getString(8));
                    }
                    // The offer count is always applied, with no null check.
                    wifiAccessPointOwner.setNumberOfOffers(cursor.getLong(9));

                    // Keyed by object_id, the same value Wifi_Access_Point stores in its owner
                    // column.
                    wifiAccessPointOwnerHashMap.put(objectId, wifiAccessPointOwner);
                }
                cursor.close();
            }

            return wifiAccessPointOwnerHashMap;
        }


        /**
         * Loads one owner by exact object_id, newest updated_at first with limit 1. It returns
         * null when no row exists and fills fields the same way as getWifiAccessPointOwners.
         */
        private WifiAccessPointOwner getWifiAccessPointOwner(String ownerObjectId) {
            WifiAccessPointOwner wifiAccessPointOwner = null;

            Cursor cursor = mSQLiteDatabase.query(
                    "Wifi_Access_Point_Owner",  // The table to query
                    new String[] {
                            "name",  // 0
                            "address",//1
                            "latitude",//2
                            "longitude",//3
                            "type",//4
                            "object_id",//5
                            "phone",//6
                            "url",//7
                            "logo",//8
                            "numOfOffers"//9

                    },                    // The columns to return
                    "object_id=? ",                  // The columns for the WHERE clause
                    new String [] {
                            ownerObjectId
                    },              // The values for the WHERE clause
                    null,               // don't group the rows
                    null,                // don't filter by row groups
                    "updated_at DESC",                  // The sort order
                    "1"                                             // Limit
            );

            if (cursor != null) {
                // moveToFirst is false on an empty result, which leaves the owner null.
                if (cursor.moveToFirst()) {
                    String objectId = cursor.getString(5);
                    wifiAccessPointOwner = new WifiAccessPointOwner();
                    try {
                        wifiAccessPointOwner.setObjectId(objectId);
                    } catch (RuntimeException ex) {

                    }
                    wifiAccessPointOwner.setName(cursor.getString(0));
                    if (cursor.getString(1) != null) {
                        wifiAccessPointOwner.setAddress(cursor.getString(1));
                    }
                    wifiAccessPointOwner.setLatLng(new ParseGeoPoint(cursor.getDouble(2), cursor.getDouble(3)));

                    String strTypes = cursor.getString(4);
                    if(strTypes != null) {
                        String[] types = strTypes.split(",");
                        if (types != null) {
                            ArrayList<Integer> businessTypeArrayList = new ArrayList<>();
                            for (String type : types) {
                                try {
                                    businessTypeArrayList.add(Integer.parseInt(type));
                                } catch (NumberFormatException e) {

                                }
                            }
                            wifiAccessPointOwner.setType(businessTypeArrayList);
                        }
                    }

                    if (cursor.getString(6) != null) {
                        wifiAccessPointOwner.setPhoneNumber(cursor.getString(6));
                    }
                    if (cursor.getString(7) != null) {
                        wifiAccessPointOwner.setUrl(cursor.getString(7));
                    }
                    if (cursor.getString(8) != null) {
                        wifiAccessPointOwner.setLogo(cursor.getString(8));
                    }
                    wifiAccessPointOwner.setNumberOfOffers(cursor.getLong(9));
                }
                cursor.close();
            }

            return wifiAccessPointOwner;
        }
    }

    /**
     * Reads only latitude and longitude from every owner row and folds them into one LatLngBounds.
     */
    private class GetAllWiFiAccessPointBoundsAsyncTask extends DBAsyncTask<Void, LatLngBounds> {
        public GetAllWiFiAccessPointBoundsAsyncTask(TaskCompletionSource<LatLngBounds> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected LatLngBounds doInBackground(Void... params) {
            LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
            Cursor cursor = mSQLiteDatabase.query(
                    "Wifi_Access_Point_Owner",  // The table to query
                    new String[] {
                            "latitude",
                            "longitude"
                    },                    // The columns to return
                    null,                  // The columns for the WHERE clause
                    null,              // The values for the WHERE clause
                    null,               // don't group the rows
                    null,                // don't filter by row groups
                    null,                  // The sort order
                    null                                             // Limit
            );

            // Tracks whether any point was added, because LatLngBounds.Builder.build() throws when
            // nothing was included.
            boolean hasOwners = false;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Double latitude = cursor.getDouble(0);
                    Double longitude = cursor.getDouble(1);
                    LatLng wifiAccessPointAccessPointLatLng = new LatLng(latitude, longitude);
                    latLngBoundsBuilder.include(wifiAccessPointAccessPointLatLng);
                    hasOwners = true;
                }
                cursor.close();
            }
            // With no hotspot stored there are no bounds to fit
            return hasOwners ? latLngBoundsBuilder.build() : null;
        }
    }

    /**
     * Loads one notification by _id and resolves the access points its data text names, reusing
     * the shared access point mapper.
     */
    private class GetHotspotNotificationDetailAsyncTask extends GetWifiAccessPointAsyncTask<Long, HotspotNotification> {

        public GetHotspotNotificationDetailAsyncTask(TaskCompletionSource<HotspotNotification> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected HotspotNotification doInBackground(Long... params) {
            long id = params[0];
            String columns [] = {
                    "_id",
                    "title",
                    "date",
                    "data",
                    "type",
                    "is_read"
            };

            String selection = "_id=?";
            String selectionArgs[] = {Long.toString(id)};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            Cursor cursor = mSQLiteDatabase.query("Notification",columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            HotspotNotification hotspotNotification = null;

            // Only the first matching row is read; with no match the result stays null.
            if (cursor.moveToNext()) {
                hotspotNotification = new HotspotNotification();
                hotspotNotification.setId(cursor.getLong(0));
                hotspotNotification.setTitle(cursor.getString(1));
                hotspotNotification.setDate(new Date(cursor.getLong(2)));
                hotspotNotification.setData(cursor.getString(3));
                hotspotNotification.setNotificationType(cursor.getInt(4));
                hotspotNotification.setIsRead(cursor.getInt(5) == 1);
                // data holds comma-separated access point object ids, for example "a1,b2" for two
                // points. Ids with no stored point or owner are skipped, so this list can be
                // shorter than the id list and does not stay aligned with it.
                String [] wifiHotspotObjectIds = TextUtils.split(hotspotNotification.getData(), ",");

                List<WifiAccessPoint> wifiAccessPoints = null;
                if (wifiHotspotObjectIds != null) {
                    wifiAccessPoints = new ArrayList<>();

                    for (String wifiHotspotObjectId: wifiHotspotObjectIds) {
                        String query = "object_id=?";
                        selectionArgs = new String [] {wifiHotspotObjectId};
                        // No owner map is passed, so each point found triggers its own owner
                        // query.
                        List<WifiAccessPoint> wifiAccessPointsTemp = getWifiAccessPoints(query, selectionArgs, null);
                        if (wifiAccessPointsTemp != null && wifiAccessPointsTemp.size() > 0) {
                            wifiAccessPoints.add(wifiAccessPointsTemp.get(0));
                        }
                    }
                }

                hotspotNotification.setWifiAccessPoints(wifiAccessPoints);
            }
            cursor.close();

            return hotspotNotification;
        }
    }

    /**
     * Reads notifications, optionally filtered by type value, into a list ordered newest date
     * first.
     */
    private  class GetAllNotificationAsyncTask extends DBAsyncTask<Integer, List<Notification>> {
        public GetAllNotificationAsyncTask() {
            super();
        }

        public GetAllNotificationAsyncTask(TaskCompletionSource<List<Notification>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<Notification> doInBackground(Integer... params) {
            int notificationType = params[0];
            String columns [] = {
                    "_id",
                    "title",
                    "date",
                    "data",
                    "type",
                    "is_read"
            };
            String selection = null;
            String selectionArgs[] = null;
            String groupBy = null;
            String having = null;
            // The UNKNOWN value turns off the type filter, so every notification is returned.
            if (notificationType != Notification.NotificationType.UNKNOWN.getValue()) {
                selection = "type=?";
                selectionArgs = new String [] {Integer.toString(notificationType)};
            }
            String orderBy = "date DESC";
            String limit = null;

            // A null selection and null arguments mean no WHERE clause.
            Cursor cursor = mSQLiteDatabase.query("Notification",columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            List<Notification> notifications = new ArrayList<>();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Notification notification = new Notification();
                    notification.setId(cursor.getLong(0));
                    notification.setTitle(cursor.getString(1));
                    notification.setDate(new Date(cursor.getLong(2)));
                    notification.setData(cursor.getString(3));
                    notification.setNotificationType(cursor.getInt(4));
                    // is_read is stored as an integer; only the value 1 counts as read.
                    notification.setIsRead(cursor.getInt(5) == 1);
                    notifications.add(notification);
                }
                cursor.close();
            }

            return notifications;
        }
    }

    /**
     * Marks a single notification row as read by _id.
     */
    private class MarkNotificationAsReadAsyncTask extends DBAsyncTask<Long, Void> {
        public MarkNotificationAsReadAsyncTask() {

        }

        public MarkNotificationAsReadAsyncTask(TaskCompletionSource<Void> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Void doInBackground(Long... params) {
            long id = params[0];
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", 1);
            String selection = "_id=?";
            String selectionArgs[] = {Long.toString(id)};
            mSQLiteDatabase.update("Notification", contentValues, selection, selectionArgs);

            return null;
        }
    }

    /**
     * Inserts one notification row and returns the row id reported by insert.
     */
    private class StoreNotificationAsyncTask extends DBAsyncTask<Object[], Long> {
        public StoreNotificationAsyncTask() {

        }

        public StoreNotificationAsyncTask(TaskCompletionSource<Long> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Long doInBackground(Object[]... params) {
            Object [] args = params[0];
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", (String) args[0]);
            // The casts mirror the argument order built by the store methods; a value of another
            // type throws ClassCastException on the worker thread.
            contentValues.put("date",  ((Long) args[1]).longValue());
            contentValues.put("data", (String) args[2]);
            contentValues.put("type", ((Integer) args[3]).intValue());
            contentValues.put("is_read", ((Integer) args[4]).intValue());
            long rowId = mSQLiteDatabase.insert("Notification", null, contentValues);
            return rowId;
        }
    }

    /**
     * Inserts one campaign usage row from the four values built by storeCampaignUsageLogAsync.
     */
    private class StoreCampaignUsageLogAsyncTask extends DBAsyncTask<Object[], Void> {
        public StoreCampaignUsageLogAsyncTask() {

        }

        public StoreCampaignUsageLogAsyncTask(TaskCompletionSource<Void> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Void doInBackground(Object[]... params) {
            Object [] args = params[0];
            // The values are bound positionally to the placeholders of the contract's insert
            // statement.
            mSQLiteDatabase.execSQL(CampaignUsageLogContract.SQL_INSERT, args);
            return null;
        }
    }

    /**
     * Reads campaign usage rows into maps keyed by column name, capped by the limit string passed
     * to execute.
     */
    private class GetCampaignUsageLogAsyncTask extends DBAsyncTask<String, List<HashMap<String, Object>>> {
        public GetCampaignUsageLogAsyncTask() {
            super();
        }

        public GetCampaignUsageLogAsyncTask(TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... params) {
            String limit = params[0];
            String [] columns = {
                    "_id",
                    "campaign_id",
                    "type",
                    "src",
                    "instance_created_on_client"

            };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            // limit comes from the caller, "1" from getOldestCampaignUsageLogAsync; selection and
            // order are left null.
            Cursor cursor = mSQLiteDatabase.query("CampaignUsageLog", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            List<HashMap<String, Object>> hashMaps = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // Map keys repeat the column names, and the values keep the types read here:
                    // Integer, String and Long.
                    hashMap.put("_id", cursor.getInt(0));
                    hashMap.put("campaign_id", cursor.getString(1));
                    hashMap.put("type", cursor.getInt(2));
                    hashMap.put("src", cursor.getString(3));
                    hashMap.put("instance_created_on_client", cursor.getLong(4));
                    hashMaps.add(hashMap);
                }
                cursor.close();
            }
            return hashMaps;
        }
    }

    /**
     * Deletes one campaign usage row by _id.
     */
    private class DeleteCampaignUsageLogAsyncTask extends DBAsyncTask<Integer, Integer> {
        public DeleteCampaignUsageLogAsyncTask() {
            super();
        }

        public DeleteCampaignUsageLogAsyncTask(TaskCompletionSource<Integer> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int id = params[0].intValue();
            // Returns the id it was given, not the count of deleted rows, so an id with no row
            // still yields that id.
            mSQLiteDatabase.delete("CampaignUsageLog", "_id=?", new String[] {Integer.toString(id)});
            return id;
        }
    }

    /**
     * Inserts one review row from the six values built by storeReviewAsync.
     */
    private class StoreReviewAsyncTask extends DBAsyncTask<Object[], Void> {
        public StoreReviewAsyncTask() {

        }

        public StoreReviewAsyncTask(TaskCompletionSource<Void> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Void doInBackground(Object[]... params) {
            Object [] args = params[0];
            // Values are bound in array order to ReviewContract.SQL_INSERT.
            mSQLiteDatabase.execSQL(ReviewContract.SQL_INSERT, args);
            return null;
        }
    }

    /**
     * Inserts one connection log row from the seven values built by storeWifiConnectionLogAsync.
     */
    private class StoreWifiConnectionLogAsyncTask extends DBAsyncTask<Object[], Void> {
        public StoreWifiConnectionLogAsyncTask() {

        }

        public StoreWifiConnectionLogAsyncTask(TaskCompletionSource<Void> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Void doInBackground(Object[]... params) {
            Object [] args = params[0];
            // Values are bound in array order to WifiConnectionLogContract.SQL_INSERT.
            mSQLiteDatabase.execSQL(WifiConnectionLogContract.SQL_INSERT, args);
            return null;
        }
    }

    /**
     * Reads review rows into maps keyed by column name, capped by the limit string.
     */
    private class GetReviewAsyncTask extends DBAsyncTask<String, List<HashMap<String, Object>>> {
        public GetReviewAsyncTask() {
            super();
        }

        public GetReviewAsyncTask(TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... params) {
            String limit = params[0];
            String [] columns = {
                    "_id",
                    "ssid",
                    "bssid",
                    "wifi_rating",
                    "business_rating",
                    "review",
                    "instance_created_on_client"
            };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = mSQLiteDatabase.query("Review", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            List<HashMap<String, Object>> hashMaps = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("_id", cursor.getInt(0));
                    hashMap.put("ssid", cursor.getString(1));
                    hashMap.put("bssid", cursor.getString(2));
                    // Ratings come back as Double and the creation time as Long milliseconds.
                    hashMap.put("wifi_rating", cursor.getDouble(3));
                    hashMap.put("business_rating", cursor.getDouble(4));
                    hashMap.put("review", cursor.getString(5));
                    hashMap.put("instance_created_on_client", cursor.getLong(6));
                    hashMaps.add(hashMap);
                }
                cursor.close();
            }
            return hashMaps;
        }
    }

    /**
     * Reads connection log rows into maps keyed by column name, capped by the limit string.
     */
    private class GetWifiConnectionLogAsyncTask extends DBAsyncTask<String, List<HashMap<String, Object>>> {
        public GetWifiConnectionLogAsyncTask() {
            super();
        }

        public GetWifiConnectionLogAsyncTask(TaskCompletionSource<List<HashMap<String, Object>>> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... params) {
            String limit = params[0];
            String [] columns = {
                    "_id",
                    "ssid",
                    "bssid",
                    "session_id",
                    "state",
                    "unblock",
                    "data_used",
                    "instance_created_on_client"
            };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor cursor = mSQLiteDatabase.query("Wifi_Connection_Log", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            List<HashMap<String, Object>> hashMaps = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("_id", cursor.getInt(0));
                    hashMap.put("ssid", cursor.getString(1));
                    hashMap.put("bssid", cursor.getString(2));
                    hashMap.put("session_id", cursor.getString(3));
                    hashMap.put("state", cursor.getInt(4));
                    // The stored 1 or 0 flag is turned back into a Boolean; any value other than 1
                    // reads as false.
                    hashMap.put("unblock", cursor.getInt(5) == 1);
                    hashMap.put("data_used", cursor.getDouble(6));
                    hashMap.put("instance_created_on_client", cursor.getLong(7));
                    hashMaps.add(hashMap);
                }
                cursor.close();
            }
            return hashMaps;
        }
    }

    /**
     * Deletes one connection log row by _id and returns the id it was given.
     */
    private class DeleteWifiConnectionLogAsyncTask extends DBAsyncTask<Integer, Integer> {
        public DeleteWifiConnectionLogAsyncTask() {
            super();
        }

        public DeleteWifiConnectionLogAsyncTask(TaskCompletionSource<Integer> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int id = params[0].intValue();
            // The id is bound as a string argument for the _id comparison.
            mSQLiteDatabase.delete("Wifi_Connection_Log", "_id=?", new String[] {Integer.toString(id)});
            return id;
        }
    }

    /**
     * Deletes one review row by _id and returns the id it was given, whether or not a row matched.
     */
    private class DeleteReviewAsyncTask extends DBAsyncTask<Integer, Integer> {
        public DeleteReviewAsyncTask() {
            super();
        }

        public DeleteReviewAsyncTask(TaskCompletionSource<Integer> taskCompletionSource) {
            super(taskCompletionSource);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int id = params[0].intValue();
            mSQLiteDatabase.delete("Review", "_id=?", new String[] {Integer.toString(id)});
            return id;
        }
    }

}
