/*
 * Tests the DAO layer over the app's SQLite database, reached through AddressBookDbHelper. The
 * tests cover the tables a new install creates, an upgrade from an older file that has only some
 * tables, a new file left without tables, and round trips for chats, departments, blocked and
 * allowed numbers, group members and contacts. The App subclass skips MainApplication's start-up
 * so the DAOs can run under Robolectric. Each test resets the helper's static fields by reflection
 * and sets contactId to 7, which is the account that the stored rows and members such as "3_7"
 * belong to.
 */
package com.melbevex.gx.ipioffice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.SchemaSql;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.util.DisturbFilter;
import com.melbevex.txl.protocol.message.contact.EntContactBase332;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTest.App.class)
public class DataLayerTest {
    /** The app's Application without its start-up (SDKs, emoji assets): the DAOs need only its fields. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
        }
    }

    private Context context;

    @Before
    public void freshInstall() throws Exception {
        // The helper is a process-wide singleton; each test starts from a new install.
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The black-list row inserted in the upgrade test has currentContactId 7, and conversation
        // members include "3_7", so both depend on this value.
        MainApplication.contactId = 7;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallHoldsEveryTableTheDaosName() {
        // Every DAO is built before the checks, so whichever of them creates a table has already
        // run; tableExists is then asked about all 24 names.
        new AccountDao(context);
        new BlackWhiteNumberDao(context);
        new ContactDao(context);
        new DepartmentDao(context);
        new DownloadRecordStore(context);
        new FileDao(context);
        new GroupContactDao(context);
        new InterceptRecordDao(context);
        new MsgRemindDao(context);
        new NetGroupDao(context);
        new SystemMsgStore(context);
        new UserDataCleaner(context);
        MessageDao messages = new MessageDao(context);
        for (String table : new String[]{"T_GroupContacts", "T_GroupContacts_Ext", "T_Department", "T_CallsLogAnalyse",
                "Msg_RecentUser", "Msg_Chat", "Msg_Tables", "msg_draft", "Disturb_InterceptRecord",
                "Disturb_BlackOrWhiteNumber", "T_PERSON_NAME_PINYIN", "frequenter_contacts", "mark_number", "NET_GROUP",
                "NET_GROUP_MEMBER", "SYSTEM_MSG", "T_FileSendInfo", "T_MSGSTATUSREFER", "T_FILE_DYNAMIC", "T_FILE_INFO",
                "T_YUNFILE_FILE_DOWNLOAD", "T_YUNFILE_FILE_UPLOAD", "T_MSG_REMIND", "T_ENT_LOGIN"}) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, messages.tableExists(table));
        }
    }

    @Test
    public void upgradeFromTheOldDatabaseKeepsItsRowsAndAddsTheNewerTables() {
        // The databases directory may not exist yet, and openOrCreateDatabase cannot create a file
        // in a missing directory.
        context.getDatabasePath("addressbook.db").getParentFile().mkdirs();
        // Builds the older addressbook.db with only its first twelve tables; T_ENT_LOGIN and the
        // other newer tables are absent.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("addressbook.db"), null);
        for (String sql : new String[]{SchemaSql.createGroupContactsTableSql(), SchemaSql.createGroupContactsExtTableSql(),
                SchemaSql.createDepartmentTableSql(), SchemaSql.createCallsLogAnalyseTableSql(), SchemaSql.createRecentUserTableSql(),
                SchemaSql.createChatTableSql(), SchemaSql.createTablesTableSql(), SchemaSql.createDraftTableSql(),
                SchemaSql.createDisturbInterceptRecordTableSql(), SchemaSql.createBlackOrWhiteNumberTableSql(),
                SchemaSql.createPersonNamePinyinTableSql(), SchemaSql.createFrequenterContactsTableSql()}) {
            old.execSQL(sql);
        }
        // The row belongs to account 7, so findByPhone under the same account must return it after
        // the upgrade.
        old.execSQL("insert into Disturb_BlackOrWhiteNumber(name,phoneNumber,isBlackNumber,currentContactId) values('Zhao','13800138000',1,7)");
        old.close();

        // The first DAO opens the old file; the row has to survive that, and the newer tables must
        // exist afterwards.
        assertEquals("Zhao", new BlackWhiteNumberDao(context).findByPhone("13800138000").getName());
        assertTrue(new MessageDao(context).tableExists("T_ENT_LOGIN"));
    }

    @Test
    public void savedChatComesBackInTheRecentListWithItsUnreadCountAndMessagesInOrder() {
        MessageDao dao = new MessageDao(context);
        // saveConversation returns the uid that links the chat rows and the recent entry.
        int uid = dao.saveConversation("12", new String[]{"3_7", "3_12"}, "2024-05-01 10:00:02");
        dao.saveChatList(uid, Arrays.asList(chat("hello", "2024-05-01 10:00:01"), chat("are you there?", "2024-05-01 10:00:02")));
        // Unread counts add up: 2 and then 1 give the 3 checked below, while the content becomes
        // the latest message.
        dao.updateRecent(recent(uid, "are you there?", "2024-05-01 10:00:02"), 2, false);
        dao.saveChatList(uid, Arrays.asList(chat("call me", "2024-05-01 10:00:03")));
        dao.updateRecent(recent(uid, "call me", "2024-05-01 10:00:03"), 1, false);

        List<Recent> recents = dao.getRecentList(MainApplication.contactId);
        assertEquals(1, recents.size());
        assertEquals(uid, recents.get(0).getUid());
        assertEquals(3, recents.get(0).getRead());
        assertEquals("call me", recents.get(0).getContent());
        // Messages come back oldest first: "hello" at index 0 and "call me" at index 2.
        List<Chat> messages = dao.getChatMessages(uid, 0);
        assertEquals(3, messages.size());
        assertEquals("hello", messages.get(0).getContent());
        assertEquals("call me", messages.get(2).getContent());
    }

    @Test
    public void departmentDaoGivesChildrenInSortOrderAndTheFullDottedName() {
        DepartmentDao dao = new DepartmentDao(context);
        // Departments 2 and 3 are children of 1 with sort keys 2 and 1, so 研发部 comes first even
        // though it is inserted later. Department 4 is a grandchild and is not listed by
        // getChildren(1).
        dao.insertDepartments(Arrays.asList(dept(1, 0, "总公司", "总公司", 1), dept(2, 1, "市场部", "总公司.市场部", 2),
                dept(3, 1, "研发部", "总公司.研发部", 1), dept(4, 3, "一组", "总公司.研发部.一组", 1)), true);

        List<Department> children = dao.getChildren(1);
        assertEquals(2, children.size());
        assertEquals("研发部", children.get(0).getDeptName());
        assertEquals("市场部", children.get(1).getDeptName());
        assertEquals("总公司.研发部.一组", dao.getAllName(4));
    }

    @Test
    public void disturbFilterFindsListedNumbersWhateverTheirFormat() {
        BlackWhiteNumberDao dao = new BlackWhiteNumberDao(context);
        // The blocked number is stored with a country code and dashes, yet "138 0013 8000" still
        // matches, so both sides are normalised before comparing.
        dao.insertNumber(new BlackWhiteNumber("", "+86 138-0013-8000", 1));
        // isBlackNumber 0 puts this number on the allowed list, so the default mode does not block
        // it.
        dao.insertNumber(new BlackWhiteNumber("Wang", "13900139000", 0));
        DisturbFilter filter = new DisturbFilter(context);
        assertTrue(filter.shouldBlock("138 0013 8000"));
        assertFalse(filter.shouldBlock("13900139000"));

        // The same filter instance picks up the new intercept_type, so it reads the preference on
        // each call.
        context.getSharedPreferences("avoidDisturb", Context.MODE_PRIVATE).edit()
                .putString("intercept_type", "只接受白名单").commit();
        // In this mode a listed allowed number passes even when formatted, and an unlisted number
        // is blocked.
        assertFalse(filter.shouldBlock("+86 139-0013-9000"));
        assertTrue(filter.shouldBlock("13700137000"));
    }

    @Test
    public void aNewDatabaseLeftWithoutItsTablesGetsThemOnTheNextStart() throws Exception {
        // the first start ended while the new file was being made: it exists, at version 0
        context.getDatabasePath("addressbook1.db").getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("addressbook1.db"), null).close();
        Field file = AddressBookDbHelper.class.getDeclaredField("encryptedDbFile"); // the next start is a new process
        file.setAccessible(true);
        // With the cached file cleared, the helper finds the file again as a new process would,
        // with no tables in it. The next DAO must then create them.
        file.set(null, null);

        assertTrue(new MessageDao(context).tableExists("Msg_Chat"));
    }

    @Test
    public void aFullLoadKeepsAContactWithAnExtensionButNoPhone() {
        // replaceAllContacts does a full load. Qian has an extension number but no phone and must
        // still be stored.
        GroupContactDao dao = new GroupContactDao(context);
        EntContactBase332 zhao = new EntContactBase332();
        zhao.setContactId(21);
        zhao.setDeptId(1);
        zhao.setName("Zhao");
        zhao.setPhone("13800138000");
        EntContactBase332 qian = new EntContactBase332();
        qian.setContactId(22);
        qian.setDeptId(1);
        qian.setName("Qian");
        qian.setFullNameNum("8022");
        dao.replaceAllContacts(Arrays.asList(zhao, qian));

        assertEquals("Zhao", dao.getNameById(21));
        assertEquals("Qian", dao.getNameById(22));
    }

    @Test
    public void aGroupWhoseMemberIdsHoldOwnIdAsAPartGetsTheUserAdded() {
        MessageDao dao = new MessageDao(context);
        int uid = dao.saveConversation("12,70", new String[]{"3_12", "3_70"}, "2024-05-01 10:00:01");
        Recent group = recent(uid, "hello", "2024-05-01 10:00:01");
        group.setMembers("3_12,3_70"); // 70, not the user's own 7
        // updateRecent must add the user's own "3_7" because only an exact member match counts,
        // and "3_70" merely contains it. The expected list is in string order.
        dao.updateRecent(group, 1, false);

        assertEquals(Arrays.asList("3_12", "3_7", "3_70"),
                Arrays.asList(dao.getRecentList(MainApplication.contactId).get(0).getMembers().split(",")));
    }

    /**
     * Each chat comes from cid 12 named "Li" and differs only in its content and date.
     */
    private static Chat chat(String content, String date) {
        Chat chat = new Chat();
        chat.setCid(12);
        chat.setName("Li");
        chat.setContent(content);
        chat.setDate(date);
        return chat;
    }

    /**
     * The default members include the user's own "3_7".
     */
    private static Recent recent(int uid, String content, String date) {
        Recent recent = new Recent();
        recent.setDate(date);
        recent.setUid(uid);
        recent.setName("Li");
        recent.setMembers("3_7,3_12");
        recent.setContent(content);
        return recent;
    }

    /**
     * Department's constructor takes only the id and name; the parent, dotted full name and sort
     * key are set afterwards.
     */
    private static Department dept(long id, long parentId, String name, String fullName, long sortKey) {
        Department department = new Department(id, name);
        department.setParentId(parentId);
        department.setDeptAllName(fullName);
        department.setSortKey(sortKey);
        return department;
    }
}
