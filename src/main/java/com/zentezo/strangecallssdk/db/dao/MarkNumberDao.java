/*
 * Keeps the user's own marks on phone numbers in the markNumber table, together with two per-row
 * flags. status is set by saveData, updateData and updateStatusData and filtered on by
 * queryUnMark. delete_status equal to "0" means the mark is live. saveData inserts a row starting
 * at delete_status 0, updateData rewrites tag and status and resets delete_status,
 * changeDeleteData and updateStatusData each change one flag, and deleteData removes the row.
 * Every method locks DBOpenHelper.sObj, and each one that opens the database closes it before
 * returning.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MarkNumberDao {

    /**
     * Each DAO instance builds its own helper, and the databases it hands out are closed at the
     * end of every public call.
     */
    private DBOpenHelper dbOpenHelper;

    public MarkNumberDao(Context context) {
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
        values.put("mark_time", markNumber.mark_time); // 标记时间
        values.put("status", markNumber.markStatus); // 标记状态
        // New rows always start with delete_status 0, the live value that queryUnMark filters on
        // and that updateData restores.
        values.put("delete_status", 0); // 标记删除状态
        return values;
    }

    /**
     * 将手机号码的删除状态变更
     *
     * @param number String 手机号码
     * @param delete_status String 是否删除
     * @return boolean true表示数据保存成功
     */
    public boolean changeDeleteData(String number, String delete_status) {
        synchronized (DBOpenHelper.sObj) {
            // Starts true and turns false only on an exception. An update that matches no row,
            // such as an unknown number, still returns true.
            boolean result = true;
            SQLiteDatabase database = getDb(true);
            try {
                // 开启事务，用于批量修改
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("delete_status", delete_status);
                // Every row carrying this number is updated, not only the first.
                database.update("markNumber", values, "number = ?", new String[]{number});

                // 设置成功
                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                // 事务结束处理
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }
    }

    /**
     * 将手机号码与标记内容在数据库中删除
     *
     * @param number String 手机号码
     * @return boolean true表示数据删除成功
     */
    public boolean deleteData(String number) {
        synchronized (DBOpenHelper.sObj) {
            // True unless execSQL throws, so deleting a number that has no row still reports
            // success.
            boolean result = true;
            SQLiteDatabase database = getDb(true);
            try {
                String sql = "delete from markNumber where number=?";
                // The number is passed as a bound argument rather than concatenated into the SQL
                // text.
                database.execSQL(sql, new String[]{number});
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }

    }

    /**
     * 始终返回可写的数据库，参数不起作用
     *
     * @param write boolean
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDb(boolean write) {
        synchronized (DBOpenHelper.sObj) {
            // Methods that already hold sObj re-enter the monitor here.
            return dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * 根据手机号码和删除状态获取标记内容
     *
     * @param number        String
     * @param delete_status String
     * @return MarkNumber
     */
    public MarkNumber queryData(String number, String delete_status) {
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = getDb(false);
                //获取查询到的结果集
                String sql = "select tag,mark_time from markNumber where number = ? and delete_status = ?";
                cursor = database.rawQuery(sql, new String[]{number, delete_status});
                // The object is created before the loop but returned only from inside it, so when
                // nothing matches, control falls through to return null.
                MarkNumber markNumber = new MarkNumber();
                while (cursor.moveToNext()) {
                    markNumber.markContent = cursor.getString(0);
                    markNumber.mark_time = cursor.getString(1);
                    markNumber.type = MarkNumber.USER_MARK;
                    // Returns on the first matching row and ignores any others. The return still
                    // runs the finally block, so the cursor and the database are closed.
                    return markNumber;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            // Reached when no row matched or when the query threw.
            return null;
        }
    }

    /**
     * 根据手机号码获取标记内容
     *
     * @param number String
     * @return MarkNumber
     */
    public MarkNumber queryData2(String number) {
        // Same as queryData but without the delete_status filter, so a mark flagged as deleted is
        // still returned.
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    database = getDb(false);
                    //获取查询到的结果集
                    String sql = "select tag,mark_time from markNumber where number = ?";
                    cursor = database.rawQuery(sql, new String[]{number});
                    MarkNumber markNumber = new MarkNumber();
                    while (cursor.moveToNext()) {
                        markNumber.markContent = cursor.getString(0);
                        markNumber.mark_time = cursor.getString(1);
                        markNumber.type = MarkNumber.USER_MARK;
                        return markNumber;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
                return null;
            }
    }

    /**
     * 根据标记状态获取标记内容数组集合
     *
     * @param status String
     * @return List<MarkNumber>
     */
    public List<MarkNumber> queryUnMark(String status) {
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            // Created up front, so the caller gets an empty list rather than null when nothing
            // matches or an error occurs. Rows read before an exception stay in the list.
            List<MarkNumber> markNumbers = new ArrayList<MarkNumber>();
            try {
                database = getDb(false);
                //获取查询到的结果集
                String sql = "select tag,number from markNumber where status = ? and delete_status = ?";
                // delete_status is fixed to "0", so only live marks are listed. Only tag and
                // number are filled; every other field keeps its default.
                cursor = database.rawQuery(sql, new String[]{status, "0"});
                while (cursor.moveToNext()) {
                    MarkNumber markNumber = new MarkNumber();
                    markNumber.markContent = cursor.getString(0);
                    markNumber.number = cursor.getString(1);
                    markNumbers.add(markNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return markNumbers;
        }
    }

    /**
     * 将手机号码与标记内容保存在数据库
     *
     * @param markNumber MarkNumber 手机号码与云标记数据对象
     * @return boolean true表示数据保存成功
     */
    public boolean saveData(MarkNumber markNumber) {
        synchronized (DBOpenHelper.sObj) {
            // True unless insert returns -1 or throws.
            boolean result = true;
            SQLiteDatabase database = getDb(true);
            database.beginTransaction();
            try {
                ContentValues values = markNumberToContentValues(markNumber);
                // result turns false when the insert fails or an exception is thrown.
                if (database.insert("markNumber", null, values) == -1) {
                    result = false;
                }
                // insert reports a failed row by returning -1 instead of throwing, so the result
                // is flagged above while the transaction is still marked successful.
                database.setTransactionSuccessful(); //如果没有设置，那么执行完后将自动回滚
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }
    }

    /**
     * 修改标记内容
     *
     * @param number       String 手机号码
     * @param mark_content String 标记内容
     * @param status       String 标记状态
     * @return boolean true表示更新成功
     */
    public boolean updateData(String number, String mark_content, String status) {
        synchronized (DBOpenHelper.sObj) {
            // Starts true and turns false only on an exception. An update that matches no row
            // still returns true.
            boolean result = true;
            SQLiteDatabase database = getDb(true);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("tag", mark_content); // 标签
                values.put("status", status); // 标记状态
                // Resetting delete_status to "0" brings back a mark that changeDeleteData flagged,
                // so it appears again in queryData with "0" and in queryUnMark.
                values.put("delete_status", "0"); // 删除状态不删除
                database.update("markNumber", values, "number = ?", new String[]{number});

                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
            return result;
        }
    }

    /**
     * 将手机号码的上传状态变更
     *
     * @param number String 手机号码
     * @param status String 上传状态
     */
    public void updateStatusData(String number, String status) {
        // Returns nothing, so callers cannot see a failure; exceptions are only printed.
        synchronized (DBOpenHelper.sObj) {
            SQLiteDatabase database = getDb(true);
            try {
                // 开启事务，用于批量修改
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("status", status);
                // Only status changes; tag and delete_status keep their values on every row with
                // this number.
                database.update("markNumber", values, "number = ?", new String[]{number});

                // 设置成功
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 事务结束处理
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
        }
    }
}
