/*
 * Defines the Wifi_Access_Point table: its creation SQL with indexes, a DROP statement, and an
 * insert-or-update statement keyed by object_id. The column constants in WifiAccessPoint feed all
 * three statements, so adding a column means editing SQL_CREATE_ENTRIES, getInsertOrUpdateSQL and
 * the caller's bind order together. object_id is the stable key for a record, while _id is the
 * local row id that the upsert keeps unchanged across updates.
 */
package com.veltero.core.storage;

import android.provider.BaseColumns;

public class WifiAccessPointContract extends DatabaseEntityContract {

    private WifiAccessPointContract() {
    }

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite can assign it itself when NULL
     * is inserted. object_id is UNIQUE and NOT NULL, which the upsert relies on to find one row
     * per record. ssid and bssid use the no-case collation. The three createIndex results are
     * appended directly after the closing parenthesis: the unique flag is true only for object_id,
     * and the ssid and bssid indexes are given the same no-case collation as their columns, so
     * case-insensitive lookups can use them.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + WifiAccessPoint.TABLE_NAME + " (" +
                    WifiAccessPoint._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_OBJECT_ID + TEXT_TYPE + SPACE_SEP + UNIQUE_CONSTRAINT + SPACE_SEP + NOT_NULL_CONSTRAINT + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_MAC_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_LINK_SPEED_IN_MBPS + INTEGER_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_BANDWIDTH_IN_MBPS + REAL_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_UPDATED_AT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_RSSI + INTEGER_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_CREATED_AT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_LAST_CONNECTED + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_LAST_DISCONNECTED + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_TOTAL_CONNECTIONS + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_PASSWORD + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_SSID + TEXT_TYPE + SPACE_SEP + COLLATE_SEQUENCE_NO_CASE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_BSSID + TEXT_TYPE + SPACE_SEP + COLLATE_SEQUENCE_NO_CASE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_FREQUENCY_IN_MHZ + INTEGER_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_UPLOADED_BY + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_AD_CONFIG + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_OWNER + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_TOTAL_RATING_COUNT + INTEGER_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_TOTAL_WIFI_RATING + REAL_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_NAME_TOTAL_BUSINESS_RATING + REAL_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_USAGE_LIMIT_PER_USER_PER_DAY_IN_MB + REAL_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_UPLOAD_TOTAL_COUNT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_UPLOAD_TOTAL_SPEED_IN_MBPS + REAL_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_DOWNLOAD_TOTAL_COUNT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPoint.COLUMN_DOWNLOAD_TOTAL_SPEED_IN_MBPS + REAL_TYPE + " );" + SPACE_SEP +
                    WifiAccessPointContract.createIndex(WifiAccessPoint.TABLE_NAME, WifiAccessPoint.COLUMN_NAME_OBJECT_ID, true, null) +
                    WifiAccessPointContract.createIndex(WifiAccessPoint.TABLE_NAME, WifiAccessPoint.COLUMN_NAME_SSID, false, COLLATE_SEQUENCE_NO_CASE) +
                    WifiAccessPointContract.createIndex(WifiAccessPoint.TABLE_NAME, WifiAccessPoint.COLUMN_NAME_BSSID, false, COLLATE_SEQUENCE_NO_CASE);

    /**
     * IF EXISTS lets this run on a database where the table was never created without raising an
     * error.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + WifiAccessPoint.TABLE_NAME;

    // _id is looked up by object_id, so an existing row is replaced in place
    private static String getInsertOrUpdateSQL() {
        // The first placeholder sits inside the subselect and takes the object_id to look up. The
        // remaining placeholders fill the listed columns from object_id onward, in the same order
        // as the column list, so object_id is bound twice, at index 1 and index 2. For a new
        // object_id the subselect yields NULL and SQLite assigns a fresh _id. For an existing
        // object_id whose row has _id 7, the value 7 is reused, and the conflict that REPLACE
        // resolves removes the old row before the new one is written under _id 7. Every column is
        // rewritten, so any value not bound becomes NULL.
        return "INSERT OR REPLACE INTO " + WifiAccessPoint.TABLE_NAME + " (" +
                WifiAccessPoint._ID + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_OBJECT_ID + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_MAC_ADDRESS + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_LINK_SPEED_IN_MBPS + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_BANDWIDTH_IN_MBPS + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_UPDATED_AT + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_RSSI + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_CREATED_AT + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_LAST_CONNECTED + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_LAST_DISCONNECTED + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_TOTAL_CONNECTIONS + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_PASSWORD + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_SSID + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_BSSID + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_FREQUENCY_IN_MHZ + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_UPLOADED_BY + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_AD_CONFIG + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_OWNER + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_TOTAL_RATING_COUNT + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_TOTAL_WIFI_RATING + COMMA_SEP +
                WifiAccessPoint.COLUMN_NAME_TOTAL_BUSINESS_RATING + COMMA_SEP +
                WifiAccessPoint.COLUMN_USAGE_LIMIT_PER_USER_PER_DAY_IN_MB + COMMA_SEP +
                WifiAccessPoint.COLUMN_UPLOAD_TOTAL_COUNT + COMMA_SEP +
                WifiAccessPoint.COLUMN_UPLOAD_TOTAL_SPEED_IN_MBPS + COMMA_SEP +
                WifiAccessPoint.COLUMN_DOWNLOAD_TOTAL_COUNT + COMMA_SEP +
                WifiAccessPoint.COLUMN_DOWNLOAD_TOTAL_SPEED_IN_MBPS +
                ") values (" +
                "(SELECT " + WifiAccessPoint._ID + " FROM " + WifiAccessPoint.TABLE_NAME + " WHERE " + WifiAccessPoint.COLUMN_NAME_OBJECT_ID + "=?)," +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                ")";
    }

    /**
     * Built once at class initialization, so every use shares the same statement text; the column
     * constants it reads are compile-time constants and are ready by then.
     */
    public static final String SQL_INSERT_OR_UPDATE = getInsertOrUpdateSQL();

    /* Inner class that defines the table contents */
    public static abstract class WifiAccessPoint implements BaseColumns {
        /**
         * The nested abstract class only groups constants, and BaseColumns supplies _ID. Queries
         * have to use these strings exactly as written.
         */
        public static final String TABLE_NAME = "Wifi_Access_Point";
        public static final String COLUMN_NAME_OBJECT_ID = "object_id";
        public static final String COLUMN_NAME_MAC_ADDRESS = "mac_address";
        public static final String COLUMN_NAME_LINK_SPEED_IN_MBPS = "link_speed_in_mbps";
        public static final String COLUMN_NAME_BANDWIDTH_IN_MBPS = "bandwidth_in_mbps";
        public static final String COLUMN_NAME_UPDATED_AT = "updated_at";
        public static final String COLUMN_NAME_RSSI = "rssi";
        public static final String COLUMN_NAME_CREATED_AT = "created_at";
        /**
         * Several names here are camelCase while others are snake_case; they are the literal SQL
         * column names, so they must not be renamed to match each other.
         */
        public static final String COLUMN_NAME_LAST_CONNECTED = "lastConnected";
        public static final String COLUMN_NAME_LAST_DISCONNECTED = "lastDisconnected";
        public static final String COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT = "instanceCreatedOnClient";
        public static final String COLUMN_NAME_TOTAL_CONNECTIONS = "totalConnections";
        public static final String COLUMN_NAME_PASSWORD = "password";
        public static final String COLUMN_NAME_SSID = "ssid";
        public static final String COLUMN_NAME_BSSID = "bssid";
        public static final String COLUMN_NAME_FREQUENCY_IN_MHZ = "frequency_in_mhz";
        public static final String COLUMN_NAME_UPLOADED_BY = "uploaded_by";
        public static final String COLUMN_NAME_AD_CONFIG = "adConfig";
        public static final String COLUMN_NAME_OWNER = "owner";
        public static final String COLUMN_NAME_TOTAL_RATING_COUNT = "totalRatingCount";
        public static final String COLUMN_NAME_TOTAL_WIFI_RATING = "totalWifiRating";
        public static final String COLUMN_NAME_TOTAL_BUSINESS_RATING = "totalBusinessRating";
        public static final String COLUMN_USAGE_LIMIT_PER_USER_PER_DAY_IN_MB = "usageLimitPerUserPerDayInMB";
        public static final String COLUMN_UPLOAD_TOTAL_COUNT = "uploadTotalCount";
        public static final String COLUMN_UPLOAD_TOTAL_SPEED_IN_MBPS = "uploadTotalSpeedInMBps";
        public static final String COLUMN_DOWNLOAD_TOTAL_COUNT = "downloadTotalCount";
        public static final String COLUMN_DOWNLOAD_TOTAL_SPEED_IN_MBPS = "downloadTotalSpeedInMBps";
    }
}
