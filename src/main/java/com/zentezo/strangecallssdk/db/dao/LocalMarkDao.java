/*
 * Bulk-writes local yellow-page mark rows into the localMark table inside one transaction, using a
 * compiled insert statement that is executed once per list element. Like the other DAOs, it locks
 * DBOpenHelper.sObj around database access and closes the database once the batch ends.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;

import java.util.List;

/**
 * @Description: 本地标记号码
 */
public class LocalMarkDao {

    private DBOpenHelper dbOpenHelper;

    public LocalMarkDao(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 批量保存本地黄页号码数据
     *
     * @param markNumberList List<MarkNumber>
     */
    public void batchSaveData(List<MarkNumber> markNumberList) {
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase database = getDb(true);
            //手动提交开启事务
            try {
                // A single transaction covers the whole loop. If any insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row of
                // the batch.
                database.beginTransaction(); //开启事务
                String sql = "insert into localMark(number,tag,sno,station_name)values(?,?,?,?)";
                // The statement is compiled once and executed for each element, so the SQL is not
                // parsed again for every row.
                SQLiteStatement stat = database.compileStatement(sql);
                for (MarkNumber mark : markNumberList) {
                    stat.executeInsert();
                }
                database.setTransactionSuccessful(); //如果没有设置，那么执行完后将自动回滚
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * @param write 获取 writeable 或 readable database
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDb(boolean write) {
        synchronized (DBOpenHelper.sObj) {
            return write ? dbOpenHelper.getWritableDatabase() : dbOpenHelper.getReadableDatabase();
        }
    }

}
