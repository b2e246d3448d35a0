/*
 * Holds shared SQLite column-type and constraint fragments, plus a builder for CREATE INDEX
 * statements. Type fragments start with a space, so they can be appended directly after a column
 * name.
 */
package com.veltero.core.storage;

public class DatabaseEntityContract {

    public static final String TEXT_TYPE = " TEXT";
    public static final String NOT_NULL_CONSTRAINT = "NOT NULL";
    public static final String NUMERIC_TYPE = " NUMERIC";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String REAL_TYPE = " REAL";
    public static final String COMMA_SEP = ",";
    public static final String SPACE_SEP = " ";
    public static final String COLLATE_SEQUENCE_NO_CASE = "COLLATE NOCASE";
    public static final String UNIQUE_CONSTRAINT = "UNIQUE";

    /**
     * For example, createIndex("user", "name", true, "COLLATE NOCASE") returns "CREATE UNIQUE
     * INDEX name_index ON user(name COLLATE NOCASE); ". The index name is built from the column
     * alone.
     */
    public static String createIndex(String entity, String column, boolean indexIsUnique, String collateSequence) {
        StringBuilder createIndexSql = new StringBuilder();
        createIndexSql.append("CREATE");
        if (indexIsUnique) {
            createIndexSql.append(SPACE_SEP).append(UNIQUE_CONSTRAINT);
        }
        createIndexSql.append(" INDEX ").append(column).append("_index");
        createIndexSql.append(" ON ").append(entity).append("(").append(column);
        // A null or empty collation is left out entirely.
        if (collateSequence != null && !collateSequence.isEmpty()) {
            createIndexSql.append(SPACE_SEP).append(collateSequence);
        }
        createIndexSql.append("); ");
        return createIndexSql.toString();
    }
}
