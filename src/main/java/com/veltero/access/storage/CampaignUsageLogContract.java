/*
 * Defines the SQLite schema for locally queued campaign usage records. It holds the table and
 * column names, the CREATE TABLE statement, and an INSERT statement with one placeholder per data
 * column.
 */
package com.veltero.access.storage;

import android.provider.BaseColumns;

import com.veltero.core.storage.DatabaseEntityContract;

public class CampaignUsageLogContract extends DatabaseEntityContract {

    // To prevent someone from accidentally instantiating the contract class,
    // given them a private constructor.
    private CampaignUsageLogContract() { }

    /** Inner class that defines the table contents */
    public static abstract class CampaignUsageLog implements BaseColumns {
        public static final String TABLE_NAME = "CampaignUsageLog";

        public static final String COLUMN_NAME_CAMPAIGN_ID = "campaign_id";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_SRC = "src";
        public static final String COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT = "instance_created_on_client";
    }

    /**
     * Built once when the class loads. The four placeholders bind in the order campaign_id, type,
     * src, instance_created_on_client. _id is left out so the database assigns it.
     */
    public static final String SQL_INSERT = getInsertSQL();
    private static String getInsertSQL()
    {
        StringBuilder sqlInsert = new StringBuilder();
        sqlInsert.append("INSERT INTO ")
                .append(CampaignUsageLog.TABLE_NAME)
                .append(" (")
                    .append(CampaignUsageLog.COLUMN_NAME_CAMPAIGN_ID).append(",")
                    .append(CampaignUsageLog.COLUMN_NAME_TYPE).append(",")
                    .append(CampaignUsageLog.COLUMN_NAME_SRC).append(",")
                    .append(CampaignUsageLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT)
                .append(") values (?,?,?,?);");

        return sqlInsert.toString();
    }

    /**
     * _id autoincrements and is the id the upload loop later reads to delete the row. type and the
     * creation time are NUMERIC, so the time is stored as a number.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CampaignUsageLog.TABLE_NAME + " (" +
                    CampaignUsageLog._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + "," +
                    CampaignUsageLog.COLUMN_NAME_CAMPAIGN_ID + " TEXT " + "," +
                    CampaignUsageLog.COLUMN_NAME_TYPE + " NUMERIC " + "," +
                    CampaignUsageLog.COLUMN_NAME_SRC + " TEXT" + "," +
                    CampaignUsageLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT + " NUMERIC" +
                    " ); ";

}
