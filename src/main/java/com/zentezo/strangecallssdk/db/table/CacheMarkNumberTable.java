package com.zentezo.strangecallssdk.db.table;

/**
 * Marks the service answered for single numbers (CacheMarkNumberDao); one row a number, which
 * a new answer replaces.
 */
public class CacheMarkNumberTable {

    public static final String TABLE_NAME = "cacheMarkNumber";

    public static String getCreateSQL() {
        return "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, tag TEXT,"
                + " count INTEGER, source TEXT, logo TEXT );";
    }

    public static String getDropSQL() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
