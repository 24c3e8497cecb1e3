/*
 * Manages the SQLite database that holds the mark-number and cached mark-number tables. A fresh
 * install creates both tables, and an upgrade from version 1 adds only the cache table.
 */
package com.zentezo.strangecallssdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentezo.strangecallssdk.db.table.CacheMarkNumberTable;
import com.zentezo.strangecallssdk.db.table.MarkNumberTable;
import com.zentezo.strangecallssdk.utils.StrangeLog;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * 同步锁对象
     */
    public final static Object sObj = new Object();
    /**
     * 日志tag
     */
    private final static String TAG = DBOpenHelper.class.getSimpleName();
    /**
     * 数据库名称
     */
    private static String DBNAME = "mystrangCalls.db";
    /**
     * 数据库版本号
     */
    private final static int VERSION = 2;

    /**
     * 构造函数
     */
    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * 创建数据库表
     */
    private static void createAllTables(SQLiteDatabase db) {
        db.execSQL(MarkNumberTable.getCreateSQL());
        db.execSQL(CacheMarkNumberTable.getCreateSQL());
    }

    /**
     * 删除数据库表
     */
    private static void dropAllTables(SQLiteDatabase db) {
        db.execSQL(MarkNumberTable.getDropSQL());
        db.execSQL(CacheMarkNumberTable.getDropSQL());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StrangeLog.e(TAG, "create database");
        // 创建所有表
        createAllTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StrangeLog.e(TAG, "update database");
        // 逐个版本升级
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    // 更新到VERSION == 2创建CacheMarkNumberTable表
                    StrangeLog.i(TAG, "update database " + i);
                    db.execSQL(CacheMarkNumberTable.getCreateSQL());
                    break;

            }
        }


    }

}
