/*
 * Stores locally marked phone numbers in the localMark table of a database file under the app's
 * files directory, through a process-wide singleton. Each public operation opens its own
 * connection via getDb, writes inside a transaction and closes the connection before returning,
 * all while holding one instance lock. batchSaveData replaces the whole table, saveData upserts
 * one number, deleteAllData empties the table and queryNumber reads a number back into a
 * MarkNumber, deriving its type from the stored source. getDb does not create the file, so the
 * database and table must already exist; failures are printed and reported as false or null.
 */
package com.zentezo.strangecallssdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;

import java.io.File;
import java.util.List;

public class LocalStrangerDatabase {

    public static final String DB_NAME = "StrangeCalls.db";
    public static final String TABLE_NAME = "localMark";

    public static final String KEY_NUMBER = "number";
    public static final String KEY_TAG = "tag";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_COUNT = "count";
    public static final String KEY_LOGO = "logo";

    /**
     * Static and set by the first constructor call, so the path follows the files directory of the
     * first Context passed.
     */
    private static String dbPath;
    private static LocalStrangerDatabase instance;
    /**
     * With a single instance, this lock serializes all database access that goes through this
     * class.
     */
    private Object lock = new Object();
    private Context mContext;

    private LocalStrangerDatabase(Context context) {
        this.mContext = context;
        if (TextUtils.isEmpty(dbPath)) {
            dbPath = new File(mContext.getFilesDir(), DB_NAME).getAbsolutePath();
        }
    }

    /**
     * Only the first Context is kept; later calls return the same instance whatever their
     * argument.
     */
    public static synchronized LocalStrangerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStrangerDatabase(context);
        }
        return instance;
    }

    /**
     * Maps MarkNumber fields to columns for saveData; markTotal goes into the count column.
     */
    private ContentValues markNumberToContentValues(MarkNumber markNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER, markNumber.number);
        values.put(KEY_TAG, markNumber.markContent);
        values.put(KEY_COUNT, markNumber.markTotal);
        values.put(KEY_SOURCE, markNumber.markSource);
        values.put(KEY_LOGO, markNumber.logo);
        return values;
    }

    /**
     * 删除DB中所有的值，并保存新的 list
     */
    public boolean batchSaveData(List<MarkNumber> markNumbers) {
        synchronized (lock) {
            SQLiteDatabase db = getDb(true);
            if (db == null) {
                return false;
            }
            try {
                db.beginTransaction();
                // Clearing inside the same transaction means a failure during insertion also rolls
                // back this delete, leaving the old rows in place.
                db.execSQL("delete from " + TABLE_NAME + " where 1=1");

                String sql = "replace into "
                        + TABLE_NAME
                        + "(" + KEY_NUMBER + "," + KEY_TAG + "," + KEY_COUNT + "," + KEY_SOURCE + "," + KEY_LOGO + ")values(?,?,?,?,?)";
                // The statement is compiled once and rebound for each item; an empty list leaves
                // the table empty and still returns true.
                SQLiteStatement stmt = db.compileStatement(sql);
                for (MarkNumber markNumber : markNumbers) {

                    // A null field is bound as SQL NULL, as saveData stores it.
                    DatabaseUtils.bindObjectToProgram(stmt, 1, markNumber.number);
                    DatabaseUtils.bindObjectToProgram(stmt, 2, markNumber.markContent);
                    // The count is bound as text, so 3 becomes "3"; queryNumber reads it back with
                    // getInt.
                    stmt.bindString(3, markNumber.markTotal + "");
                    DatabaseUtils.bindObjectToProgram(stmt, 4, markNumber.markSource);
                    DatabaseUtils.bindObjectToProgram(stmt, 5, markNumber.logo);
                    stmt.executeInsert();
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // endTransaction commits only after setTransactionSuccessful has run; otherwise
                // the delete and the inserts are rolled back together.
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAllData() {
        synchronized (lock) {
            SQLiteDatabase db = getDb(true);
            if (db == null) {
                return false;
            }
            db.beginTransaction();
            try {
                db.execSQL("delete from " + TABLE_NAME + " where 1=1");
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
        }

    }

    //查询某一个数据
    public MarkNumber queryNumber(String telePhoneNumber) {
        synchronized (lock) {
            // Matches the number exactly as it is stored, with no normalization.
            String[] selection = {telePhoneNumber};

            MarkNumber markNumber = null;

            Cursor cursor = null;
            SQLiteDatabase db = getDb(false);
            if (db == null) {
                return markNumber;
            }
            try {
                cursor = db.query(TABLE_NAME, null, KEY_NUMBER + "= ?", selection, null, null, null);

                if (cursor != null) {
                    // If several rows match, each one overwrites the previous result, so the last
                    // row read is returned; no match returns null.
                    while (cursor.moveToNext()) {

                        markNumber = new MarkNumber();

                        markNumber.number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER));
                        markNumber.markContent = cursor.getString(cursor.getColumnIndex(KEY_TAG));
                        markNumber.markTotal = cursor.getInt(cursor.getColumnIndex(KEY_COUNT));
                        markNumber.logo = cursor.getString(cursor.getColumnIndex(KEY_LOGO));
                        String source = cursor.getString(cursor.getColumnIndex(KEY_SOURCE));
                        markNumber.markSource = source;
                        // Only the client source value marks a user mark; a null, empty or any
                        // other source counts as a local mark.
                        if (!TextUtils.isEmpty(source) && source.equals(MarkNumber.SOURCE_CLIENT)) {//用户标注的
                            markNumber.type = MarkNumber.USER_MARK;
                        } else {
                            markNumber.type = MarkNumber.LOCAL_MARK;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return markNumber;
        }
    }


    //存数据
    public boolean saveData(MarkNumber markNumber) {
        boolean result = false;
        synchronized (lock) {
            SQLiteDatabase db = getDb(true);
            if (db != null) {
                db.beginTransaction();
                try {
                    db.replace(TABLE_NAME, null, markNumberToContentValues(markNumber));
                    db.setTransactionSuccessful();
                    // result turns true only when replace returns without throwing, and the commit
                    // then happens in finally.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    if (db != null) {
                        db.close();
                    }
                }
            }
            return result;
        }
    }


    /**
     * Opens a new connection on each call without the create flag, so a missing file makes
     * openDatabase throw and this returns null; the caller owns the returned connection and must
     * close it.
     */
    public SQLiteDatabase getDb(boolean writable) {
        SQLiteDatabase database = null;
        try {
            synchronized (lock) {
                if (writable) {
                    database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                } else {
                    database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }
}
