package com.zentezo.strangecallssdk.db.table;

/**
 * The user's own marks (MarkNumberDao). status is "1" once sent, "0" while pending;
 * delete_status is "1" once the mark is cancelled.
 */
public class MarkNumberTable {

    public static final String TABLE_NAME = "markNumber";

    public static String getCreateSQL() {
        return "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, tag TEXT,"
                + " mark_time TEXT, status TEXT, delete_status TEXT );";
    }

    public static String getDropSQL() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
