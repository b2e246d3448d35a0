/*
 * Defines the Wifi_Connection_Log table: the SQL that creates it, a parameterized INSERT that
 * appends one row per call, and the column names both statements use. There is no update statement
 * here, so rows are only added, each with its own autoincremented _id.
 */
package com.veltero.core.storage;

import android.provider.BaseColumns;

public class WifiConnectionLogContract extends DatabaseEntityContract {
    private WifiConnectionLogContract() {}

    /**
     * Unlike the Review and access point tables, ssid and bssid have no collation clause here, so
     * they use SQLite's default binary collation and comparisons are case-sensitive.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + WifiConnectionLog.TABLE_NAME + " (" +
                    WifiConnectionLog._ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + SPACE_SEP + NOT_NULL_CONSTRAINT + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_SSID + TEXT_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_BSSID + TEXT_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_SESSION_ID + TEXT_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_STATE + INTEGER_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_UNBLOCK + INTEGER_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_DATA_USED + REAL_TYPE + COMMA_SEP +
                    WifiConnectionLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + NUMERIC_TYPE + " );" + SPACE_SEP;

    /**
     * Built once when the class is initialized; every use shares this text.
     */
    public static final String SQL_INSERT = getInsertSQL();
    private static String getInsertSQL() {
        // _id is omitted so SQLite assigns it. The seven placeholders bind in column order: ssid,
        // bssid, session_id, state, unblock, data_used, then the client-side creation value. For
        // example, index 6 receives data_used.
        return "INSERT INTO " + WifiConnectionLog.TABLE_NAME + " (" +
                WifiConnectionLog.COLUMN_NAME_SSID + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_BSSID + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_SESSION_ID + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_STATE + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_UNBLOCK + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_DATA_USED + COMMA_SEP +
                WifiConnectionLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + ") values (?,?,?,?,?,?,?);";
    }


    /* Inner class that defines the table contents */
    public static abstract class WifiConnectionLog implements BaseColumns {
        /**
         * BaseColumns supplies _ID, and these are the exact SQL column names the two statements
         * use.
         */
        public static final String TABLE_NAME = "Wifi_Connection_Log";
        public static final String COLUMN_NAME_SSID = "ssid";
        public static final String COLUMN_NAME_BSSID = "bssid";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_STATE = "state";
        public static final String COLUMN_NAME_UNBLOCK = "unblock";
        public static final String COLUMN_NAME_DATA_USED = "data_used";
        public static final String COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT = "instance_created_on_client";
    }
}
