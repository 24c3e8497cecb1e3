/*
 * Opens and maintains the app's SQLCipher-encrypted address book and messaging database as a
 * process-wide singleton. The first time addressbook1.db is missing while the older addressbook.db
 * exists, getInstance builds the single helper, creates the core tables and name index in the new
 * file, attaches the old file and copies their rows across. That copy sets no schema version, so
 * the helper's first open treats the file as new and calls onCreate. onCreate checks
 * encryptedDbFile to decide whether the core tables still need creating, then adds the later
 * tables. onUpgrade runs a fall-through switch of schema steps from the stored version up to 27;
 * its last two steps read login data from SharedPreferences through the static appContext.
 */
package com.melbevex.gx.ipioffice.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.SchemaSql;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 加密通讯录数据库（addressbook1.db）的帮助类：负责建表、从旧库 addressbook.db 迁移数据以及逐版本升级表结构。
 */

public class AddressBookDbHelper extends SQLiteOpenHelper {
    /**
     * Context kept from the first getInstance call only. migrateCurrentContactId and
     * recordEntLogin read SharedPreferences through it during onUpgrade. It is always set before
     * any open, because the private constructors leave getInstance as the only way to get a
     * helper.
     */
    private static Context appContext;
    /**
     * Holds the path of the old addressbook.db on both first-call paths of getInstance. onCreate
     * checks whether that file exists to decide if the core tables must be created there or were
     * already made during the copy.
     */
    private static File encryptedDbFile;
    /**
     * The one helper for the process, created inside the synchronized getInstance so that only one
     * thread can build it and run the copy.
     */
    private static AddressBookDbHelper instance;

    /**
     * The constructors chain down to the four-argument one, so every instance opens
     * addressbook1.db at schema version 27 with the default cursor factory.
     */
    private AddressBookDbHelper(Context context) {
        this(context, "addressbook1.db");
    }

    private AddressBookDbHelper(Context context, String name) {
        this(context, name, 27);
    }

    private AddressBookDbHelper(Context context, String name, int version) {
        this(context, name, null, 27);
    }

    /**
     * SQLiteOpenHelper compares version 27 with the version stored in the file to choose between
     * onCreate, onUpgrade or neither on the first open.
     */
    private AddressBookDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that the check-then-create and the one-time copy cannot run twice in
     * parallel. Every later call returns the same helper, whatever context it passes.
     */
    public static synchronized AddressBookDbHelper getInstance(Context context) {
        if (null == appContext) {
            appContext = context;
        }
        if (null == instance) {
            // The helper is assigned before any file work. Even if the copy below returns early or
            // throws, later calls get this instance and never reach the copy again.
            instance = new AddressBookDbHelper(context);
            File addressBookDb = context.getDatabasePath("addressbook1.db");
            // If the encrypted file already exists, getInstance returns at once. The copy from the
            // old database therefore happens at most once, when the new file is first created.
            // encryptedDbFile is still set to the old file on this path.
            if (addressBookDb.exists()) {
                encryptedDbFile = context.getDatabasePath("addressbook.db");
                return instance;
            }
            // Reached only when addressbook1.db does not exist yet. If addressbook.db is also
            // absent, nothing is copied, and the helper later creates every table in onCreate.
            File addBook = context.getDatabasePath("addressbook.db");
            encryptedDbFile = addBook;
            if (addBook.exists()) {
                // Opening here creates addressbook1.db with the key. The insert-select statements
                // need their target tables, so these are created first from the same SchemaSql
                // builders that onCreate uses. No schema version is written, which is why the
                // helper's first open still runs onCreate on this file.
                SQLiteDatabase tempDb = SQLiteDatabase.openOrCreateDatabase(addressBookDb, "YOUR_DB_KEY", null);

                tempDb.execSQL(SchemaSql.createGroupContactsTableSql());
                tempDb.execSQL(SchemaSql.createGroupContactNameIndexSql());
                tempDb.execSQL(SchemaSql.createGroupContactsExtTableSql());
                tempDb.execSQL(SchemaSql.createDepartmentTableSql());
                tempDb.execSQL(SchemaSql.createCallsLogAnalyseTableSql());
                tempDb.execSQL(SchemaSql.createRecentUserTableSql());
                tempDb.execSQL(SchemaSql.createChatTableSql());
                tempDb.execSQL(SchemaSql.createTablesTableSql());
                tempDb.execSQL(SchemaSql.createDraftTableSql());
                tempDb.execSQL(SchemaSql.createDisturbInterceptRecordTableSql());
                tempDb.execSQL(SchemaSql.createBlackOrWhiteNumberTableSql());
                tempDb.execSQL(SchemaSql.createPersonNamePinyinTableSql());
                tempDb.execSQL(SchemaSql.createFrequenterContactsTableSql());

                // The old file is first attached with an empty key, which SQLCipher treats as an
                // unencrypted database. If that throws, it is attached with the key instead. If
                // both attempts fail, the user sees a toast, the error is logged and nothing is copied.
                try {
                    tempDb.execSQL("attach '" + addBook.getAbsolutePath() + "' as sourceLib key '';");
                } catch (net.sqlcipher.SQLException e) {
                    try {
                        tempDb.execSQL("attach '" + addBook.getAbsolutePath() + "' as sourceLib key 'YOUR_DB_KEY';");
                    } catch (net.sqlcipher.SQLException e1) {
                        Toast.makeText(context, "数据库异常，请先卸载旧版再重新安装！", Toast.LENGTH_LONG).show();
                        Log.e(AddressBookDbHelper.class.getName(), "错误信息：" + e1.getMessage());
                        tempDb.close();
                        return instance;
                    }
                }
                // Each insert-select copies every row of one old table into its new counterpart by
                // column position. It succeeds only when both tables have the same number of
                // columns; a mismatch throws from execSQL out of getInstance, leaving tempDb open.
                tempDb.execSQL("insert into T_GroupContacts select * from sourceLib.T_GroupContacts");
                tempDb.execSQL("insert into T_GroupContacts_Ext select * from sourceLib.T_GroupContacts_Ext");
                tempDb.execSQL("insert into T_Department select * from sourceLib.T_Department");
                tempDb.execSQL("insert into T_CallsLogAnalyse select * from sourceLib.T_CallsLogAnalyse");
                tempDb.execSQL("insert into Msg_RecentUser select * from sourceLib.Msg_RecentUser");
                tempDb.execSQL("insert into Msg_Chat select * from sourceLib.Msg_Chat");
                tempDb.execSQL("insert into Msg_Tables select * from sourceLib.Msg_Tables");
                tempDb.execSQL("insert into msg_draft select * from sourceLib.msg_draft");
                tempDb.execSQL("insert into Disturb_InterceptRecord select * from sourceLib.Disturb_InterceptRecord");
                tempDb.execSQL("insert into Disturb_BlackOrWhiteNumber select * from sourceLib.Disturb_BlackOrWhiteNumber");
                tempDb.execSQL("insert into T_PERSON_NAME_PINYIN select * from sourceLib.T_PERSON_NAME_PINYIN");
                tempDb.execSQL("insert into frequenter_contacts select * from sourceLib.frequenter_contacts");
                // Closing ends the attachment to sourceLib and releases the file, so the helper
                // opens it on its own when the database is first requested.
                tempDb.close();
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On a fresh install addressbook.db is absent, so every table is created here. When
        // addressbook.db exists, getInstance has already created and filled addressbook1.db with
        // the tables from its own list, so only the tables the old database did not have are
        // created here. encryptedDbFile is set before the first open, including when addressbook1.db
        // already exists but was never versioned.
        if (!encryptedDbFile.exists()) {
            db.execSQL(SchemaSql.createGroupContactsTableSql());
            db.execSQL(SchemaSql.createGroupContactNameIndexSql());
            db.execSQL(SchemaSql.createGroupContactsExtTableSql());
            db.execSQL(SchemaSql.createDepartmentTableSql());
            db.execSQL(SchemaSql.createCallsLogAnalyseTableSql());
            db.execSQL(SchemaSql.createRecentUserTableSql());
            db.execSQL(SchemaSql.createChatTableSql());
            db.execSQL(SchemaSql.createTablesTableSql());
            db.execSQL(SchemaSql.createDraftTableSql());
            db.execSQL(SchemaSql.createDisturbInterceptRecordTableSql());
            db.execSQL(SchemaSql.createBlackOrWhiteNumberTableSql());
            db.execSQL(SchemaSql.createPersonNamePinyinTableSql());
            db.execSQL(SchemaSql.createFrequenterContactsTableSql());
        }
        // The old database's copy list never includes these tables, so every onCreate creates
        // them, whether the file is fresh or was just filled from addressbook.db.
        db.execSQL(SchemaSql.createMarkNumberTableSql());
        db.execSQL(SchemaSql.createNetGroupTableSql());
        db.execSQL(SchemaSql.createNetGroupMemberTableSql());
        db.execSQL(SchemaSql.createSystemMsgTableSql());
        db.execSQL(SchemaSql.createFileSendInfoTableSql());
        db.execSQL(SchemaSql.createMsgStatusReferTableSql());
        db.execSQL(SchemaSql.createFileDynamicTableSql());
        db.execSQL(SchemaSql.createFileInfoTableSql());
        db.execSQL(SchemaSql.createYunfileFileDownloadTableSql());
        db.execSQL(SchemaSql.createYunfileFileUploadTableSql());
        db.execSQL(SchemaSql.createMsgRemindTableSql());
        db.execSQL(SchemaSql.createEntLoginTableSql());
    }

    /**
     * Runs only when the stored version is below 27. Each step alters the live schema with
     * execSQL. A failing statement throws out of this method, and no later step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case ends in break, so control enters at the case for the stored version and falls
        // through every later case down to 26; versions 1 and 2 share the first step. For example,
        // a database at version 24 runs migrateCurrentContactId, addVideoDurationColumn and
        // recordEntLogin in that order. Later steps alter tables and columns made by earlier ones,
        // so a new step belongs in a new case after 26, together with a higher version in the
        // constructor chain.
        switch (oldVersion) {
            case 1:
            case 2: {
                dropOldTables(db);
            }

            case 3: {
                migrateGroupContacts(db);
            }

            case 4: {
                recreateDepartment(db);
            }

            case 5: {
                addIsReadColumn(db);
            }

            case 6: {
                recreateDisturbTables(db);
            }

            case 7: {
                recreatePinyinTable(db);
            }

            case 8: {
                recreateFrequenterContacts(db);
            }

            case 9: {
                dropAdvertiseTable(db);
            }
            case 10: {
                createNetGroupTables(db);
            }

            case 11: {
                addSortKeyColumns(db);
            }

            case 12: {
                addChatNameTypeColumn(db);
            }

            case 13: {
                addNameTypeColumns(db);
            }

            case 14: {
                recreateFileTables(db);
            }
            case 15: {
                recreateYunFileTables(db);
            }
            case 16: {
                addSystemMsgColumns(db);
            }

            case 17: {
                addCancelTypeColumn(db);
            }

            case 18: {
                addGroupLevelColumns(db);
            }

            case 19: {
                addTopTimeColumn(db);
            }

            case 20: {
                addOpenAccountColumn(db);
            }

            case 21: {
                addReceiverTimeColumn(db);
            }

            case 22: {
                addDisturbingColumn(db);
            }

            case 23: {
                addDownloadColumns(db);
            }
            case 24: {
                migrateCurrentContactId(db);
            }
            case 25: {
                addVideoDurationColumn(db);
            }
            case 26: {
                recordEntLogin(db);
            }
        }
    }

    private void dropOldTables(SQLiteDatabase db) {
        // 升级通信表
        db.execSQL("drop table if exists Msg_Troop");
        db.execSQL("drop table if exists Msg_TroopMember");
        db.execSQL("drop table if exists Msg_Chat");
        db.execSQL(SchemaSql.createChatTableSql());
        db.execSQL("drop table if exists Msg_RecentUser");
        db.execSQL(SchemaSql.createRecentUserTableSql());
        db.execSQL("drop table if exists msg_draft");
        db.execSQL(SchemaSql.createDraftTableSql());
        // Every name stored in Msg_Tables is dropped as a table. The cursor must be read to the
        // end before the delete below clears those rows, or the tables could no longer be found.
        // Msg_Tables itself is kept but left empty, and Msg_Chat, Msg_RecentUser and msg_draft are
        // recreated empty.
        Cursor tablesCursor = db.rawQuery("select tableName from Msg_Tables", null);
        while (tablesCursor.moveToNext()) {
            db.execSQL("drop table if exists " + tablesCursor.getString(tablesCursor.getColumnIndex("tableName")));
        }
        tablesCursor.close();
        db.execSQL("delete from Msg_Tables");
    }

    /**
     * Each contact listed in the extension table gets sync_status 1 in T_GroupContacts before that
     * table is dropped. Reading the ids first is what keeps the mark, because the recreated table
     * starts empty. A contact_id with no matching _id updates nothing.
     */
    private void migrateGroupContacts(SQLiteDatabase db) {
        Cursor extCursor = db.rawQuery("select contact_id from T_GroupContacts_Ext", null);
        while (extCursor.moveToNext()) {
            db.execSQL("update T_GroupContacts set sync_status = 1 where _id = "
                    + extCursor.getInt(extCursor.getColumnIndex("contact_id")));
        }
        extCursor.close();
        db.execSQL("drop table if exists T_GroupContacts_Ext");
        db.execSQL(SchemaSql.createGroupContactsExtTableSql());
    }

    /**
     * Dropping and recreating discards all department rows and gives the table the current
     * SchemaSql layout. The disturb, pinyin and frequent-contacts steps below follow the same
     * pattern.
     */
    private void recreateDepartment(SQLiteDatabase db) {
        db.execSQL("drop table if exists T_Department");
        db.execSQL(SchemaSql.createDepartmentTableSql());
    }

    /**
     * Each row of msg_chat names a per-chat table msg_chat_<_id>; for _id 7 the statement alters
     * msg_chat_7. Messages already stored get isRead 1. If a listed table is absent, the ALTER
     * throws and the upgrade stops there.
     */
    private void addIsReadColumn(SQLiteDatabase db) {
        db.execSQL("drop table if exists T_Announcement");
        Cursor chatCursor = db.rawQuery("select _id  from msg_chat", null);
        while (chatCursor.moveToNext()) {
            String table = "msg_chat_" + chatCursor.getInt(0);//Table name may be unsafe for parameterized query,
            db.execSQL("ALTER table " + table + " add isRead INTEGER DEFAULT 1");
        }
        chatCursor.close();
    }

    private void recreateDisturbTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists Disturb_InterceptRecord");
        db.execSQL(SchemaSql.createDisturbInterceptRecordTableSql());
        db.execSQL("drop table if exists Disturb_BlackOrWhiteNumber");
        db.execSQL(SchemaSql.createBlackOrWhiteNumberTableSql());
    }

    private void recreatePinyinTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists T_PERSON_NAME_PINYIN");
        db.execSQL(SchemaSql.createPersonNamePinyinTableSql());
    }

    private void recreateFrequenterContacts(SQLiteDatabase db) {
        db.execSQL("drop table if exists frequenter_contacts");
        db.execSQL(SchemaSql.createFrequenterContactsTableSql());
    }

    /**
     * Because of "if exists", this step does nothing when T_Advertise is absent.
     */
    private void dropAdvertiseTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists T_Advertise");
    }

    private void createNetGroupTables(SQLiteDatabase db) {
        // 改变msg_chat表，添加 mangerId字段（面对面群的id），添加 isNetGroup字段（是不是面对面群）
        db.execSQL("alter table Msg_Chat add column managerId integer default (0)");
        db.execSQL("alter table Msg_Chat add column isNetGroup Integer default (0)");

        // Each of these tables is dropped before it is created, so the create starts with no table
        // of that name, and any rows a leftover copy held are lost.
        db.execSQL("DROP TABLE IF EXISTS mark_number");
        db.execSQL(SchemaSql.createMarkNumberTableSql());

        // 创建面对面群的表：NET_GROUP
        db.execSQL("DROP TABLE IF EXISTS NET_GROUP");
        db.execSQL(SchemaSql.createNetGroupTableSql());

        // 创建面对面群成员表：NET_GROUP_MEMBER
        db.execSQL("DROP TABLE IF EXISTS NET_GROUP_MEMBER");
        db.execSQL(SchemaSql.createNetGroupMemberTableSql());

        // 创建系统消息表：SYSTEM_MSG
        db.execSQL("DROP TABLE IF EXISTS SYSTEM_MSG");
        db.execSQL(SchemaSql.createSystemMsgTableSql());

        // 创建传输文件信息表
        db.execSQL("drop table if exists T_FileSendInfo");
        db.execSQL(SchemaSql.createFileSendInfoTableSql());

        // 为msg_chat_+数字的表添加字段msgMode（消息模式）,msgId（消息的Id） ,readContactIDs（已读人员ID），readTime（已读次数 用于记录面对面群单人阅读次数)
        Cursor chatCursor = db.rawQuery("select _id from Msg_Chat", null);
        while (chatCursor.moveToNext()) {
            String table = "msg_chat_" + chatCursor.getInt(0);//Table name may be unsafe for parameterized query,
            db.execSQL("alter table " + table + " add column msgMode INTEGER DEFAULT 0");
            db.execSQL("alter table " + table + " add column msgId TEXT");
            db.execSQL("alter table " + table + " add column readContactIDs TEXT");
            db.execSQL("alter table " + table + " add column readTime TEXT");
        }

        // 创建im消息阅读关联表T_MSGSTATUSREFER
        db.execSQL("drop table if exists T_MSGSTATUSREFER");
        db.execSQL(SchemaSql.createMsgStatusReferTableSql());
        chatCursor.close();
    }

    /**
     * ADD COLUMN fills rows already present with the default, so until they are updated, existing
     * contacts and departments all share sort key 0.
     */
    private void addSortKeyColumns(SQLiteDatabase db) {
        // 往表T_GroupContacts中添加 sort_key列，默认值是：0
        db.execSQL("alter table T_GroupContacts add column sort_key INTEGER DEFAULT 0");
        // 往表T_Department中添加 sort_key列，默认值是：0
        db.execSQL("alter table T_Department add column sort_key INTEGER DEFAULT 0");
    }

    private void addChatNameTypeColumn(SQLiteDatabase db) {
        // 往表msg_chat添加字段nameType：nameType字段，代表组成员名称的类型是企业用户 还是手机用户 还是临时用户，默认值是：1 企业组成员用户
        db.execSQL("alter table Msg_Chat add column nameType integer default (1)");
    }

    /**
     * Existing recent-user rows get nameType 1, matching the Msg_Chat column added in the step
     * before.
     */
    private void addNameTypeColumns(SQLiteDatabase db) {
        db.execSQL("alter table Msg_RecentUser add column nameType integer default (1)");
        // 往表frequenter_contacts添加新的列entType 默认值为：1（本企业）
        db.execSQL("alter table frequenter_contacts add column entType integer default (1)");
    }

    /**
     * A database upgraded from 14 runs this step and then recreateYunFileTables, so T_FILE_DYNAMIC
     * and T_FILE_INFO are dropped and rebuilt twice and end up empty either way.
     */
    private void recreateFileTables(SQLiteDatabase db) {
        // 重建文件夹相关表
        db.execSQL("drop table if exists T_FILE_DYNAMIC");
        db.execSQL(SchemaSql.createFileDynamicTableSql());
        db.execSQL("drop table if exists T_FILE_INFO");
        db.execSQL(SchemaSql.createFileInfoTableSql());
    }

    private void recreateYunFileTables(SQLiteDatabase db) {
        // 重建文件夹及上传下载相关表
        db.execSQL("drop table if exists T_FILE_DYNAMIC");
        db.execSQL(SchemaSql.createFileDynamicTableSql());
        db.execSQL("drop table if exists T_FILE_INFO");
        db.execSQL(SchemaSql.createFileInfoTableSql());
        db.execSQL("drop table if exists T_YUNFILE_FILE_DOWNLOAD");
        db.execSQL(SchemaSql.createYunfileFileDownloadTableSql());
        db.execSQL("drop table if exists T_YUNFILE_FILE_UPLOAD");
        db.execSQL(SchemaSql.createYunfileFileUploadTableSql());
    }

    // 往表SYSTEM_MSG增加八个字段
    private void addSystemMsgColumns(SQLiteDatabase db) {
        // Only NOTICEID has a default. Notices already stored get NOTICEID 0 and null in the other
        // seven new columns.
        db.execSQL("alter table SYSTEM_MSG add column NOTICEID INTEGER DEFAULT 0");// 唯一标识一条消息
        db.execSQL("alter table SYSTEM_MSG add column TITLE TEXT");// 标题
        db.execSQL("alter table SYSTEM_MSG add column ISSUER TEXT");// 公告发布者
        db.execSQL("alter table SYSTEM_MSG add column URL TEXT");// 阅读地址
        db.execSQL("alter table SYSTEM_MSG add column IMAGEURL TEXT");// 主题图片
        db.execSQL("alter table SYSTEM_MSG add column BUSTYPE INTEGER");// 如果是kf平台消息则表示业务类型
        db.execSQL("alter table SYSTEM_MSG add column SOURCE INTEGER");// 被授权的参数在业务模块定(0,启动页1,工作页)
        db.execSQL("alter table SYSTEM_MSG add column OPENTYPE INTEGER");// 打开方式 1：webview 4：原生新闻页面
    }

    // 往表T_FileSendInfo中添加cancelType列
    private void addCancelTypeColumn(SQLiteDatabase db) {
        // File transfers already recorded get cancelType -1.
        db.execSQL("alter table T_FileSendInfo add column cancelType INTEGER DEFAULT -1");
    }

    // 往表T_GroupContacts加入两个字段：viewLev(用户的查看权限)，openLev(该人员对内对外的查看权限)
    private void addGroupLevelColumns(SQLiteDatabase db) {
        db.execSQL("alter table T_GroupContacts add column viewLev INTEGER DEFAULT 0");
        db.execSQL("alter table T_GroupContacts add column openLev INTEGER DEFAULT 0");
    }

    //置顶
    private void addTopTimeColumn(SQLiteDatabase db) {
        //最近联系人表 添加字段
        db.execSQL("alter table Msg_RecentUser add column topTime TEXT");//置顶时间
    }

    //往表T_GroupContacts添加字段openAccount为人员增加打开状态
    private void addOpenAccountColumn(SQLiteDatabase db) {
        // Every contact already stored gets openAccount 3 until its row is updated.
        db.execSQL("alter table T_GroupContacts add column openAccount INTEGER DEFAULT 3");
    }

    //往表SYSTEM_MSG添加接收时间字段
    private void addReceiverTimeColumn(SQLiteDatabase db) {
        db.execSQL("alter table SYSTEM_MSG add column REVEIVERTIME INTEGER DEFAULT 0");
    }

    //给RecentUser 表增加disturbing 字段
    private void addDisturbingColumn(SQLiteDatabase db) {
        // Recent users already stored get disturbing 0.
        db.execSQL("alter table Msg_RecentUser add column disturbing INTEGER DEFAULT 0");
    }

    private void addDownloadColumns(SQLiteDatabase db) {
        // Download rows already stored get null downTime and fileName, and fileSize 0.
        db.execSQL("alter table T_YUNFILE_FILE_DOWNLOAD add column downTime TEXT");//下载完成时间
        db.execSQL("alter table T_YUNFILE_FILE_DOWNLOAD add column fileName TEXT");//文件名称
        db.execSQL("alter table T_YUNFILE_FILE_DOWNLOAD add column fileSize INTEGER DEFAULT 0");//文件大小
    }

    private void migrateCurrentContactId(SQLiteDatabase db) {
        //生活类表删除掉
        db.execSQL("drop table if exists T_LifeCatory");
        db.execSQL("drop table if exists T_Business");
        db.execSQL("drop table if exists T_Coupon");
        db.execSQL("drop table if exists T_Announcement");
        db.execSQL("drop table if exists T_Advertise");
        //为数据库中的所有表添加字段currentContactId，用于区分是哪个人登陆
        long contactId = -1;//先取出自身id，然后default给各个表
        String selection = "phone = ?";
        String processedPhone = OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("mobile", ""));
        String[] selectionArgs = {processedPhone};
        // The stored mobile number, empty if absent, goes through OfficeTextUtil.pickPhoneNumber
        // and is then matched against T_GroupContacts.phone as a bound argument. When several
        // contacts share that phone, only the first returned row's _id is used.
        Cursor cursor = db.rawQuery("select _id from T_GroupContacts where " + selection, selectionArgs);
        if (cursor.moveToFirst()) {
            contactId = cursor.getLong(0);
        }
        // contactId is concatenated into each DEFAULT clause. With contactId 42, every table gets
        // "currentContactId INTEGER DEFAULT 42", and all rows present at upgrade time become owned
        // by that user. Every altered table must exist and lack the column; earlier cases and
        // onCreate provide the tables.
        cursor.close();

        // If no contact row matches the stored phone number, contactId stays -1. In that case
        // the remind table and every currentContactId column are still added, with default -1.
        {
            //消息提醒
            db.execSQL(SchemaSql.createMsgRemindTableSql());
            // 通讯录
            db.execSQL("alter table T_GroupContacts add column currentContactId INTEGER DEFAULT " + contactId);
            // 通讯录附加表
            db.execSQL("alter table T_GroupContacts_Ext add column currentContactId INTEGER DEFAULT " + contactId);
            // 部门表
            db.execSQL("alter table T_Department add column currentContactId INTEGER DEFAULT " + contactId);
            // 通话记录表
            db.execSQL("alter table T_CallsLogAnalyse add column currentContactId INTEGER DEFAULT " + contactId);
            // 最近联系人表
            db.execSQL("alter table Msg_RecentUser add column currentContactId INTEGER DEFAULT " + contactId);
            // chat表：消息聊天人员表，存放聊天单人/群聊对象信息
            db.execSQL("alter table Msg_Chat add column currentContactId INTEGER DEFAULT " + contactId);
            // Table表：消息内容表，存放聊天内容的表名、聊天人员信息
            db.execSQL("alter table Msg_Tables add column currentContactId INTEGER DEFAULT " + contactId);
            // draft表：聊天记录存草稿表
            db.execSQL("alter table msg_draft add column currentContactId INTEGER DEFAULT " + contactId);
            // DisturbInterceptRecord 表
            db.execSQL("alter table Disturb_InterceptRecord add column currentContactId INTEGER DEFAULT " + contactId);
            // DisturbBlackOrWhiteNumber表
            db.execSQL("alter table Disturb_BlackOrWhiteNumber add column currentContactId INTEGER DEFAULT " + contactId);
            // 常用人员表
            db.execSQL("alter table frequenter_contacts add column currentContactId INTEGER DEFAULT " + contactId);
            // 标星标记表
            db.execSQL("alter table mark_number add column currentContactId INTEGER DEFAULT " + contactId);
            // 面对面群
            db.execSQL("alter table NET_GROUP add column currentContactId INTEGER DEFAULT " + contactId);
            // 面对面群人员
            db.execSQL("alter table NET_GROUP_MEMBER add column currentContactId INTEGER DEFAULT " + contactId);
            // 系统消息
            db.execSQL("alter table SYSTEM_MSG add column currentContactId INTEGER DEFAULT " + contactId);
            // 发送文件
            db.execSQL("alter table T_FileSendInfo add column currentContactId INTEGER DEFAULT " + contactId);
            // im消息已读未读标记
            db.execSQL("alter table T_MSGSTATUSREFER add column currentContactId INTEGER DEFAULT " + contactId);
            // 分享文件夹
            db.execSQL("alter table T_FILE_DYNAMIC add column currentContactId INTEGER DEFAULT " + contactId);
            // 分享文件
            db.execSQL("alter table T_FILE_INFO add column currentContactId INTEGER DEFAULT " + contactId);
            // 下载文件
            db.execSQL("alter table T_YUNFILE_FILE_DOWNLOAD add column currentContactId INTEGER DEFAULT " + contactId);
            // 上传
            db.execSQL("alter table T_YUNFILE_FILE_UPLOAD add column currentContactId INTEGER DEFAULT " + contactId);
        }
    }


    //聊天小视频时长
    private void addVideoDurationColumn(SQLiteDatabase db){
        // Files already sent get videoDuration 0.
        db.execSQL("alter table T_FileSendInfo add column videoDuration INTEGER DEFAULT 0");
    }


    //重建T_ENT_LOGIN表，并为当前登录的企业用户写入一条记录
    private void recordEntLogin(SQLiteDatabase db) {
        // Dropping first means T_ENT_LOGIN holds exactly one row after this step, the one inserted
        // below.
        db.execSQL("drop table if exists T_ENT_LOGIN");
        db.execSQL(SchemaSql.createEntLoginTableSql());
        //部门表版本号
        SharedPreferences date = appContext.getSharedPreferences("dataversin",
                Context.MODE_PRIVATE);
        // The four data versions come from the "dataversin" preferences, each falling back to 0
        // when its key is missing.
        long entDeptDataVer = date.getLong("entDeptDataVersion", 0);

        //联系人数据版本
        long entContactDataVer = date.getLong("entContactDataVersion", 0);

        //个人群组数据版本
        long perGroupDataVer = date.getLong("perGroupDataVersion", 0);

        //个人联系人数据版本
        long perContactDataVer = date.getLong("perContactDataVersion", 0);

        SharedPreferences config = appContext.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        String phone = config.getString("mobile", "");

        // 对登录手机号处理
        phone = OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", phone);

        // The stored password, null when absent, is decrypted with AesUtil before it is written to
        // T_ENT_LOGIN.
        String pwd = config.getString("password", null);
        pwd = AesUtil.decrypt("KEY_PLACEHOLDER", pwd);
        long entId = config.getLong("enterpriseID", 0);
        // contactId, userId and entId fall back to 0 when config lacks them, and entName falls
        // back to an empty string.
        long contactId = config.getLong("contactId", 0);
        long userId = config.getLong("userId", 0);
        String entName = config.getString("entName", "");
        String name = null;

        // The name lookup needs a row whose _id is the config contactId and whose owner is
        // MainApplication.contactId. If no row matches, name stays null and userName is inserted
        // as null. The currentContactId column exists because migrateCurrentContactId ran in case
        // 24.
        String sql = "select name from T_GroupContacts where _id = ? and currentContactId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{
                String.valueOf(contactId),
                String.valueOf(MainApplication.contactId)
        });
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();

        // The twelve values bind by position to the twelve listed columns, so the two lists must
        // stay in the same order. loginStatus is always 1.
        sql = "insert into T_ENT_LOGIN(entId,entName,phone,userName,currentContactId,passWord,loginStatus,entDeptDataVer,entContactDataVer,perGroupDataVer," +
                "perContactDataVer,userId) " +
                "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        Object[] args = new Object[]{
                entId,
                entName,
                phone,
                name,
                contactId,
                pwd,
                1,
                entDeptDataVer,
                entContactDataVer,
                perGroupDataVer,
                perContactDataVer,
                userId
        };
        db.execSQL(sql, args);

        // entName is written back to config with the value read above, an empty string if the key
        // was absent. commit saves synchronously before returning.
        SharedPreferences.Editor edit = config.edit();
        edit.putString("entName", entName);
        edit.commit();
    }



}
