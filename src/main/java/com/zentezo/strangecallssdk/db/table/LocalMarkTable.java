/*
 * Holds the local mark table's name and column names and builds the SQLite statements that create
 * and drop it. The create statement is assembled from the same constants, so renaming a constant
 * changes the schema too.
 */
package com.zentezo.strangecallssdk.db.table;

import android.provider.BaseColumns;

public class LocalMarkTable implements BaseColumns {

	 /** 表名 */
    public static final String TABLE_NAME = "localMark";

    /** 主键ID */
    public static final String FIELD_PRIMARY_KEY = "_id";

    /** 号码 */
    public static final String FIELD_NUMBER = "number";

    /** 标记内容 */
    public static final String FIELD_TAG = "tag";

    /** 标记时间 */
    public static final String FIELD_MARK_TIME = "mark_time";


    /**
     * 建表
     * @return
     */
    public static String getCreateSQL()
    {
        // Yields "CREATE TABLE localMark ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, tag
        // TEXT, mark_time TEXT );", so the mark time is stored as text, not as a number.
        String sql = new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME)
                .append(" ( ").append(FIELD_PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append(FIELD_NUMBER).append(" TEXT")
                .append(", ").append(FIELD_TAG).append(" TEXT")
                .append(", ").append(FIELD_MARK_TIME).append(" TEXT")
                .append(" );").toString();

        return sql;
    }

    /**
     * 删表
     * @return
     */
    public static String getDropSQL()
    {
        // IF EXISTS lets this run even when the table was never created.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;

        return sql;
    }
}
