/*
 * Defines the Wifi_Access_Point_Owner table: its creation SQL with two indexes, an
 * insert-or-update statement keyed by object_id, and the column names both statements use. Rows
 * are identified by object_id, while _id is the local row id that the upsert keeps when it
 * replaces a row. Changing a column means editing the table definition, the upsert column list and
 * the caller's bind order together.
 */
package com.veltero.core.storage;

import android.provider.BaseColumns;

public class WifiAccessPointOwnerContract extends DatabaseEntityContract {
    private WifiAccessPointOwnerContract(){}

    /**
     * object_id is UNIQUE and NOT NULL, and the upsert depends on that to match at most one row.
     * _id is INTEGER PRIMARY KEY, so a NULL value gets a new rowid. The createIndex calls follow
     * the closing parenthesis directly: the object_id index is built with the unique flag, and the
     * google_place_id index without it and with no collation.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + WifiAccessPointOwner.TABLE_NAME + " (" +
                    WifiAccessPointOwner._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_OBJECT_ID + TEXT_TYPE + SPACE_SEP + UNIQUE_CONSTRAINT + SPACE_SEP + NOT_NULL_CONSTRAINT + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_LATITUDE + REAL_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_LONGITUDE + REAL_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_GOOGLE_PLACE_ID + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_PHONE + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_UPDATED_AT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_CREATED_AT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + NUMERIC_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NAME_LOGO + TEXT_TYPE + COMMA_SEP +
                    WifiAccessPointOwner.COLUMN_NUMBER_OF_OFFERS + NUMERIC_TYPE + " );" +
                    WifiAccessPointOwnerContract.createIndex(WifiAccessPointOwner.TABLE_NAME, WifiAccessPointOwner.COLUMN_NAME_OBJECT_ID, true, null) +
                    WifiAccessPointOwnerContract.createIndex(WifiAccessPointOwner.TABLE_NAME, WifiAccessPointOwner.COLUMN_NAME_GOOGLE_PLACE_ID, false, null);

    /**
     * Built once at class initialization from the compile-time constants in WifiAccessPointOwner,
     * so all uses share one statement text.
     */
    public static final String SQL_INSERT_OR_UPDATE = getInsertOrUpdateSQL();

    // _id is looked up by object_id, so an existing row is replaced in place
    private static String getInsertOrUpdateSQL() {
        // The leading placeholder inside the subselect takes the object_id to look up, and the
        // placeholders after it fill the columns from object_id through numOfOffers in list order,
        // so object_id is bound at index 1 and again at index 2. An unknown object_id makes the
        // subselect NULL, and SQLite assigns a new _id. A known one reuses that row's _id, and
        // REPLACE deletes the old row before inserting, so any column left unbound ends up NULL.
        return "INSERT OR REPLACE INTO " + WifiAccessPointOwner.TABLE_NAME + " (" +
                WifiAccessPointOwner._ID + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_OBJECT_ID + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_LATITUDE + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_LONGITUDE + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_GOOGLE_PLACE_ID + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_NAME + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_PHONE + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_UPDATED_AT + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_URL + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_ADDRESS + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_TYPE + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_CREATED_AT + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NAME_LOGO + COMMA_SEP +
                WifiAccessPointOwner.COLUMN_NUMBER_OF_OFFERS +
                ") values (" +
                "(SELECT " + WifiAccessPointOwner._ID + " FROM " + WifiAccessPointOwner.TABLE_NAME + " WHERE " + WifiAccessPointOwner.COLUMN_NAME_OBJECT_ID + "=?)," +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                ")";
    }

    /* Inner class that defines the table contents */
    public static abstract class WifiAccessPointOwner implements BaseColumns {
        /**
         * BaseColumns supplies _ID, and these strings are the literal SQL column names.
         */
        public static final String TABLE_NAME = "Wifi_Access_Point_Owner";
        public static final String COLUMN_NAME_OBJECT_ID = "object_id";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_GOOGLE_PLACE_ID = "google_place_id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_PHONE = "phone";
        public static final String COLUMN_NAME_UPDATED_AT = "updated_at";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_CREATED_AT = "created_at";
        public static final String COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT = "instanceCreatedOnClient";
        public static final String COLUMN_NAME_LOGO = "logo";
        public static final String COLUMN_NUMBER_OF_OFFERS = "numOfOffers";
    }
}
