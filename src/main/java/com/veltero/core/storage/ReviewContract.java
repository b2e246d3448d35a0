/*
 * Defines the Review table: the SQL that creates it, a parameterized INSERT for new rows, and the
 * column names that both statements share. SQL_INSERT is built once when the class is initialized
 * from the same constants as the table definition, so renaming a column in Review changes both
 * statements together.
 */
package com.veltero.core.storage;

import android.provider.BaseColumns;

public class ReviewContract extends DatabaseEntityContract {
    private ReviewContract() {}


    /**
     * ssid and bssid use the no-case collation, so comparisons and lookups on those columns treat
     * upper and lower case letters alike. _id autoincrements, so deleted ids are not reused.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Review.TABLE_NAME + " (" +
                    Review._ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + SPACE_SEP + NOT_NULL_CONSTRAINT + COMMA_SEP +
                    Review.COLUMN_NAME_SSID + TEXT_TYPE + SPACE_SEP + COLLATE_SEQUENCE_NO_CASE + COMMA_SEP +
                    Review.COLUMN_NAME_BSSID + TEXT_TYPE + SPACE_SEP + COLLATE_SEQUENCE_NO_CASE + COMMA_SEP +
                    Review.COLUMN_NAME_WIFI_RATING + REAL_TYPE + COMMA_SEP +
                    Review.COLUMN_NAME_BUSINESS_RATING + REAL_TYPE + COMMA_SEP +
                    Review.COLUMN_NAME_REVIEW + TEXT_TYPE + COMMA_SEP +
                    Review.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + NUMERIC_TYPE + " );" + SPACE_SEP;

    public static final String SQL_INSERT = getInsertSQL();
    private static String getInsertSQL() {
        // _id is left out so SQLite assigns it. The six placeholders bind in this order: ssid,
        // bssid, wifi rating, business rating, review text, and the client-side creation value.
        // For example, index 3 is the wifi rating.
        return "INSERT INTO " + Review.TABLE_NAME + " (" +
                Review.COLUMN_NAME_SSID + COMMA_SEP +
                Review.COLUMN_NAME_BSSID + COMMA_SEP +
                Review.COLUMN_NAME_WIFI_RATING + COMMA_SEP +
                Review.COLUMN_NAME_BUSINESS_RATING + COMMA_SEP +
                Review.COLUMN_NAME_REVIEW + COMMA_SEP +
                Review.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + ") values (?,?,?,?,?,?);";
    }


    /* Inner class that defines the table contents */
    public static abstract class Review implements BaseColumns {
        /**
         * BaseColumns supplies _ID, and these strings are the exact SQL column names.
         */
        public static final String TABLE_NAME = "Review";
        public static final String COLUMN_NAME_SSID = "ssid";
        public static final String COLUMN_NAME_BSSID = "bssid";
        public static final String COLUMN_NAME_WIFI_RATING = "wifi_rating";
        public static final String COLUMN_NAME_BUSINESS_RATING = "business_rating";
        public static final String COLUMN_NAME_REVIEW = "review";
        public static final String COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT = "instance_created_on_client";
    }
}
