/*
 * Caches cloud mark data per phone number in the cacheMarkNumber table through a private
 * DBOpenHelper. saveData maps a MarkNumber onto columns with markNumberToContentValues and writes
 * it with replace, so a save that conflicts with an existing row on a unique key overwrites that
 * row. queryNumber reads a row back and rebuilds the type field from the stored source.
 * queryNumber and saveData lock DBOpenHelper.sObj, the same monitor the other DAOs use, and each
 * closes its database before returning, so every call opens a fresh handle through getDb.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;

public class CacheMarkNumberDao {

    /**
     * Each DAO instance builds its own helper; the databases it hands out are closed at the end of
     * every call that uses them.
     */
    private DBOpenHelper dbOpenHelper;

    public CacheMarkNumberDao(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 将MarkNumber对象转换成ContentValues对象
     *
     * @param markNumber MarkNumber
     * @return ContentValues
     */
    private ContentValues markNumberToContentValues(MarkNumber markNumber) {
        // 创建一个Map对象，并将markNumber中的每个属性与其对应的数据库字段进行映射
        ContentValues values = new ContentValues();
        // 设置数据库字段和MarkNumber中的属性进行相应的映射
        values.put("number", markNumber.number); // 号码
        values.put("tag", markNumber.markContent); // 标签
        values.put("count", markNumber.markTotal); // 标记个数
        values.put("source", markNumber.markSource); // 标记来源
        values.put("logo", markNumber.logo); // logo地址
        // Only these five columns are written; type is not stored, and queryNumber recomputes it
        // from source when reading.
        return values;
    }

    /**
     * The write flag chooses a writable or a readable database. Callers that already hold sObj
     * re-enter it here, which works because Java monitors are re-entrant.
     */
    public SQLiteDatabase getDb(boolean write) {
        synchronized (DBOpenHelper.sObj) {
            return write ? dbOpenHelper.getWritableDatabase() : dbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * 根据手机号码获取云标记号码
     *
     * @param number String
     * @return MarkNumber
     */
    public MarkNumber queryNumber(String number) {
        synchronized (DBOpenHelper.sObj) {
            // Stays null when no row matches or the query throws, and that null is what the caller
            // receives.
            MarkNumber markNumber = null;
            //sql语句的占位符
            String[] selectionArgs = {number};
            SQLiteDatabase database = getDb(false);
            if (database == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                //获取查询到的结果集
                cursor = database.query("cacheMarkNumber", null, "number= ?", selectionArgs, null, null, null);
                if (cursor != null) {
                    // If several rows match, each pass builds a new object and overwrites the last
                    // one, so the final row wins.
                    while (cursor.moveToNext()) {
                        markNumber = new MarkNumber();
                        //获取指定名称的列在列中的第几列，指定名称为列明
                        int number_index = cursor.getColumnIndex("number");
                        //根据列的位置，获取列值
                        markNumber.number = cursor.getString(number_index);

                        int tag_index = cursor.getColumnIndex("tag");
                        markNumber.markContent = cursor.getString(tag_index);

                        int count_index = cursor.getColumnIndex("count");
                        markNumber.markTotal = cursor.getInt(count_index);

                        int logo_index = cursor.getColumnIndex("logo");
                        markNumber.logo = cursor.getString(logo_index);

                        int source_index = cursor.getColumnIndex("source");
                        markNumber.markSource = cursor.getString(source_index);
                        // Only a source equal to SOURCE_CLIENT yields USER_MARK. Any other value,
                        // including null or empty, yields LOCAL_MARK. The isEmpty check runs first
                        // so equals is never called on null.
                        if (!TextUtils.isEmpty(markNumber.markSource) && markNumber.markSource.equals(MarkNumber.SOURCE_CLIENT)) {
                            markNumber.type = MarkNumber.USER_MARK;
                        } else {
                            markNumber.type = MarkNumber.LOCAL_MARK;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    // Because the database is closed here, the next getDb call has to reopen it.
                    database.close();
                }
            }
            return markNumber;
        }
    }

    /**
     * 将手机号码与云标记数据保存在数据库
     *
     * @param markNumber MarkNumber 手机号码与云标记数据对象
     * @return boolean true表示数据保存成功
     */
    public boolean saveData(MarkNumber markNumber) {
        synchronized (DBOpenHelper.sObj) {
            // Stays false if replace throws, and is false as well when replace reports -1.
            boolean result = false;
            SQLiteDatabase database = getDb(true);
            if (database == null) {
                return false;
            }
            try {
                database.beginTransaction();
                ContentValues values = markNumberToContentValues(markNumber);
                // 插入替换所有数据
                long rowId = database.replace("cacheMarkNumber", null, values);
                database.setTransactionSuccessful(); //如果没有设置，那么执行完后将自动回滚
                // result turns true only once the row was saved and no exception was thrown.
                result = rowId != -1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Commits only if setTransactionSuccessful was reached; after an exception the
                // replace is rolled back.
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }
    }

}
