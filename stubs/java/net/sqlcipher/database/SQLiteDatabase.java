/*
 * Each call runs on the wrapped Android database and rethrows android.database.SQLException
 * through convert, so callers see one exception type. Cursors come back wrapped in Rows, and
 * statements in this package's SQLiteStatement.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

/**
 * Stand-in for SQLCipher's database class (the served library carries only Android native code).
 * Every call hands on to android.database.sqlite; keys are accepted and ignored, so the database
 * is NOT encrypted. Android's SQL exceptions come out as net.sqlcipher.SQLException. Plain SQLite
 * takes the KEY clause of ATTACH and ignores it.
 */
public class SQLiteDatabase {
    /** Passed only as null by the app. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing to load: there is no native library. */
    public static void loadLibs(Context context) {
    }

    /**
     * The password and factory are never used, so any key, right or wrong, opens the file.
     * SQLCipher fails on a key that does not match an encrypted file.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    static net.sqlcipher.SQLException convert(android.database.SQLException e) {
        return e instanceof net.sqlcipher.SQLException ? (net.sqlcipher.SQLException) e
                : new net.sqlcipher.SQLException(e.getMessage(), e);
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new Rows(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        try {
            return new Rows(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    private static class Rows extends android.database.CursorWrapper implements net.sqlcipher.Cursor {
        Rows(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
