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

    public static String createIndex(String entity, String column, boolean index_is_unique, String collate_sequence) {
        StringBuilder create_index = new StringBuilder();
        create_index.append("CREATE");
        if (index_is_unique) {
            create_index.append(SPACE_SEP).append(UNIQUE_CONSTRAINT);
        }
        create_index.append(" INDEX ").append(column).append("_index");
        create_index.append(" ON ").append(entity).append("(").append(column);
        if (collate_sequence != null && !collate_sequence.isEmpty()) {
            create_index.append(SPACE_SEP).append(collate_sequence);
        }
        create_index.append("); ");
        return create_index.toString();
    }
}
