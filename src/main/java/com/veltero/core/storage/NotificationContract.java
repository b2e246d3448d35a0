/*
 * Holds the CREATE TABLE statement and the column names for the Notification table, built from
 * type and separator constants inherited from DatabaseEntityContract. The private constructor
 * means the class is used only through its static members.
 */
package com.veltero.core.storage;

import android.provider.BaseColumns;

public class NotificationContract extends DatabaseEntityContract {

    private NotificationContract() {
    }

    /**
     * Because _id is declared with AUTOINCREMENT, SQLite never hands out the id of a deleted row
     * again.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Notification.TABLE_NAME + " (" +
                    Notification._ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + SPACE_SEP + NOT_NULL_CONSTRAINT + COMMA_SEP +
                    Notification.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    Notification.COLUMN_NAME_DATE + NUMERIC_TYPE + COMMA_SEP +
                    Notification.COLUMN_DATA + TEXT_TYPE + COMMA_SEP +
                    Notification.COLUMN_TYPE + NUMERIC_TYPE + COMMA_SEP +
                    Notification.COLUMN_IS_READ + NUMERIC_TYPE + " );" + SPACE_SEP;

    /* Inner class that defines the table contents */
    public static abstract class Notification implements BaseColumns {
        /**
         * The nested abstract class only groups constants, and BaseColumns supplies the _ID key
         * column used by SQL_CREATE_ENTRIES.
         */
        public static final String TABLE_NAME = "Notification";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_IS_READ = "is_read";
    }
}
