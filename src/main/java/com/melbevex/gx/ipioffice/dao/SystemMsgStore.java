/*
 * Stores system messages in the SYSTEM_MSG table of the SQLCipher database opened through
 * AddressBookDbHelper, scoping every row to the static MainApplication.contactId. Inserts stamp
 * that id into currentContactId, and every query and deleteAll filter on it, so rows written under
 * one contact stop being visible once the id changes. Both batch inserts follow one pattern: a
 * transaction wraps a single compiled statement that is rebound for each record, and the batch is
 * committed only if every insert ran.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.SystemMsg;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class SystemMsgStore {

    private AddressBookDbHelper dbHelper;
    private SQLiteDatabase database;
    private final String tableName = "SYSTEM_MSG";

    public SystemMsgStore(Context context) {
        dbHelper = AddressBookDbHelper.getInstance(context);
        // The writable database is opened once here and kept for the life of the object, so every
        // method shares this handle.
        database = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
    }

    /**
     * 插入一条系统消息记录
     */
    public long insert(SystemMsg systemMsg) {
        // Only eight message fields plus the owner id are written. Title, URL, image URL, source,
        // open type and receiver time are left to their column defaults. The return value is
        // whatever database.insert reports for the new row.
        ContentValues values = new ContentValues();
        values.put("MSGTYPE", systemMsg.msgType);
        values.put("MSGCONTENT", systemMsg.msgContent);
        values.put("MSGTIME", systemMsg.msgTime);
        values.put("GROUPID", systemMsg.groupId);
        values.put("ACCEPTION", systemMsg.acception);
        values.put("BUSTYPE", systemMsg.busType);
        values.put("NOTICEID", systemMsg.noticeId);
        values.put("ISSUER", systemMsg.issuer);
        values.put("currentContactId", MainApplication.contactId);
        return database.insert(tableName, null, values);
    }

    /**
     * 返回业务类型为999或13的系统消息
     */
    public List<SystemMsg> getAll() {
        List<SystemMsg> list = new ArrayList<SystemMsg>();
        StringBuffer sql = new StringBuffer();
        sql.append("select _id,MSGTYPE,MSGCONTENT,MSGTIME,GROUPID,ACCEPTION,NOTICEID,TITLE,ISSUER,URL,IMAGEURL,BUSTYPE,SOURCE,OPENTYPE,REVEIVERTIME from ")
                .append(tableName);
        // Bus types 999 and 13 are merged into a single list in insertion order (_id ascending).
        // The contact id is appended as a literal number, so the query has no bind arguments.
        sql.append(" where (BUSTYPE = 999 or BUSTYPE = 13)")
                .append(" and currentContactId = ").append(MainApplication.contactId);
        sql.append(" order by _id asc");
        Cursor cursor = database.rawQuery(sql.toString(), null);
        // Getter indexes follow the order of the select list, so changing that list means
        // renumbering every getter below it.
        while (cursor.moveToNext()) {
            SystemMsg systemMsg = new SystemMsg();
            systemMsg.id = cursor.getInt(0);
            systemMsg.msgType = cursor.getInt(1);
            systemMsg.msgContent = cursor.getString(2);
            systemMsg.msgTime = cursor.getString(3);
            systemMsg.groupId = cursor.getLong(4);
            systemMsg.acception = cursor.getInt(5);
            systemMsg.noticeId = cursor.getLong(6);
            systemMsg.title = cursor.getString(7);
            systemMsg.issuer = cursor.getString(8);
            systemMsg.url = cursor.getString(9);
            systemMsg.imageUrl = cursor.getString(10);
            systemMsg.busType = cursor.getInt(11);
            systemMsg.source = cursor.getInt(12);
            systemMsg.openType = cursor.getInt(13);
            systemMsg.receiverTime = cursor.getLong(14);
            list.add(systemMsg);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 返回系统消息
     *
     * @param busType 业务类型
     */
    public List<SystemMsg> getByBusType(int busType) {
        List<SystemMsg> list = new ArrayList<SystemMsg>();
        StringBuffer sql = new StringBuffer();
        sql.append("select _id,MSGTYPE,MSGCONTENT,MSGTIME,GROUPID,ACCEPTION,NOTICEID,TITLE,ISSUER,URL,IMAGEURL,BUSTYPE,SOURCE,OPENTYPE,REVEIVERTIME from ")
                .append(tableName);
        // insertAllWithDetails stores type 2 as 3, so asking for 3 also returns those rows. Asking
        // for 2 only finds rows written by insert or insertAllBasic.
        sql.append(" where BUSTYPE = ").append(busType);
        sql.append(" and currentContactId = ").append(MainApplication.contactId);
        sql.append(" order by _id asc");
        Cursor cursor = database.rawQuery(sql.toString(), null);
        while (cursor.moveToNext()) {
            SystemMsg systemMsg = new SystemMsg();
            systemMsg.id = cursor.getInt(0);
            systemMsg.msgType = cursor.getInt(1);
            systemMsg.msgContent = cursor.getString(2);
            systemMsg.msgTime = cursor.getString(3);
            systemMsg.groupId = cursor.getLong(4);
            systemMsg.acception = cursor.getInt(5);
            systemMsg.noticeId = cursor.getLong(6);
            systemMsg.title = cursor.getString(7);
            systemMsg.issuer = cursor.getString(8);
            systemMsg.url = cursor.getString(9);
            systemMsg.imageUrl = cursor.getString(10);
            systemMsg.busType = cursor.getInt(11);
            systemMsg.source = cursor.getInt(12);
            systemMsg.openType = cursor.getInt(13);
            systemMsg.receiverTime = cursor.getLong(14);
            list.add(systemMsg);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 批量插入多条SystemMsg记录
     */
    public void insertAllBasic(List<SystemMsg> records) {
        // A null or empty list returns before any transaction is opened.
        if (records == null || records.size() == 0) {
            return;
        }
        database.beginTransaction();
        try {
            StringBuffer sql = new StringBuffer();
            // Only seven columns are bound here; notice id, title, issuer and the other detail
            // columns stay at their defaults.
            sql.append("insert into ").append(tableName)
                    .append(" (MSGTYPE,MSGCONTENT,MSGTIME,GROUPID,ACCEPTION,BUSTYPE,currentContactId")
                    .append(") values(?,?,?,?,?,?,?);");
            // The statement is compiled once and rebound for each record. It is closed in its own
            // finally before the commit, so a failing insert still releases it.
            SQLiteStatement stmt = database.compileStatement(sql.toString());
            try {
                for (int i = 0, length = records.size(); i < length; ++i) {
                    SystemMsg systemMsg = records.get(i);
                    stmt.bindLong(1, systemMsg.msgType);
                    stmt.bindString(2, systemMsg.msgContent);
                    stmt.bindString(3, systemMsg.msgTime);
                    stmt.bindLong(4, systemMsg.groupId);
                    stmt.bindLong(5, systemMsg.acception);
                    stmt.bindLong(6, systemMsg.busType);
                    stmt.bindLong(7, MainApplication.contactId);
                    stmt.executeInsert();
                }
            } finally {
                stmt.close();
            }
            // This line is reached only after every record has been inserted. On a SQLException
            // the error is logged and swallowed, endTransaction rolls back the whole batch, and
            // the method returns normally.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(SystemMsgStore.class.getName(), "批量插入多条SystemMsg记录出错:" + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    public int deleteAll() {
        // Deletes only the rows owned by the current contact and returns how many were removed.
        return database.delete(tableName, "currentContactId = ?", new String[] { String.valueOf(MainApplication.contactId) });
    }

    public SystemMsg getLatestByBusType(int busType) {
        SystemMsg systemMsg = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select _id,MSGTYPE,MSGCONTENT,MSGTIME,GROUPID,ACCEPTION,NOTICEID,TITLE,ISSUER,URL,IMAGEURL,BUSTYPE,SOURCE,OPENTYPE,REVEIVERTIME from ")
                .append(tableName);
        // Ordering by _id descending with a limit of 1 picks the most recently inserted row of
        // this type. The loop body therefore runs at most once, and null is returned when no such
        // row exists.
        sql.append(" where BUSTYPE = ").append(busType)
                .append(" and currentContactId = ").append(MainApplication.contactId)
                .append(" order by _id DESC limit(1)");
        Cursor cursor = database.rawQuery(sql.toString(), null);
        while (cursor.moveToNext()) {
            systemMsg = new SystemMsg();
            systemMsg.id = cursor.getInt(0);
            systemMsg.msgType = cursor.getInt(1);
            systemMsg.msgContent = cursor.getString(2);
            systemMsg.msgTime = cursor.getString(3);
            systemMsg.groupId = cursor.getLong(4);
            systemMsg.acception = cursor.getInt(5);
            systemMsg.noticeId = cursor.getLong(6);
            systemMsg.title = cursor.getString(7);
            systemMsg.issuer = cursor.getString(8);
            systemMsg.url = cursor.getString(9);
            systemMsg.imageUrl = cursor.getString(10);
            systemMsg.busType = cursor.getInt(11);
            systemMsg.source = cursor.getInt(12);
            systemMsg.openType = cursor.getInt(13);
            systemMsg.receiverTime = cursor.getLong(14);
        }
        if (cursor != null) {
            cursor.close();
        }
        return systemMsg;
    }

    public void insertAllWithDetails(List<SystemMsg> records) {
        if (records == null || records.size() == 0) {
            return;
        }
        database.beginTransaction();
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("insert into ").append(tableName).append("(")
                    .append("MSGTYPE,MSGCONTENT,MSGTIME,GROUPID,ACCEPTION,NOTICEID,TITLE,ISSUER,URL,IMAGEURL,BUSTYPE,SOURCE,OPENTYPE,REVEIVERTIME,currentContactId")
                    .append(") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

            SQLiteStatement stmt = database.compileStatement(sql.toString());
            try {
                for (int i = 0, length = records.size(); i < length; ++i) {
                    SystemMsg systemMsg = records.get(i);
                    stmt.bindLong(1, systemMsg.msgType);
                    stmt.bindString(2, systemMsg.msgContent);
                    stmt.bindString(3, systemMsg.msgTime);
                    stmt.bindLong(4, systemMsg.groupId);
                    stmt.bindLong(5, systemMsg.acception);
                    stmt.bindLong(6, systemMsg.noticeId);
                    // Null title, URL and image URL are bound as empty strings; issuer and the
                    // remaining strings are bound as they are.
                    stmt.bindString(7, systemMsg.title == null ? "" : systemMsg.title);
                    stmt.bindString(8, systemMsg.issuer);
                    stmt.bindString(9, systemMsg.url == null ? "" : systemMsg.url);
                    stmt.bindString(10, systemMsg.imageUrl == null ? "" : systemMsg.imageUrl);
                    // 业务类型2与3都按3存储
                    if (systemMsg.busType == 3 || systemMsg.busType == 2) {
                        // As a result, getByBusType(3) returns rows that arrived with type 2 as
                        // well.
                        stmt.bindLong(11, 3L);
                    } else {
                        stmt.bindLong(11, systemMsg.busType);
                    }
                    stmt.bindLong(12, systemMsg.source);
                    stmt.bindLong(13, systemMsg.openType);
                    stmt.bindLong(14, systemMsg.receiverTime);
                    stmt.bindLong(15, MainApplication.contactId);
                    stmt.executeInsert();
                }
            } finally {
                stmt.close();
            }
            // Commits under the same rule as insertAllBasic. Here, though, a SQLException is
            // logged and rethrown after the finally rolls the batch back, so callers see the
            // failure.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(SystemMsgStore.class.getName(), "批量插入多条SystemMsg记录出错:" + e.getMessage());
            throw e;
        } finally {
            database.endTransaction();
        }
    }
}
