package com.melbevex.gx.ipioffice.sync;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateRsp;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandIns;

/** The app's sync classes against the stand-in servers (stubs/server), as the login screens run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class StandInSyncTest {
    /** The app's Application with the DAOs of its start-up, without the SDKs and assets the rest of it needs. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            setGrpContactDao(new GroupContactDao(this));
            setMsgDao(new MessageDao(this));
            try {
                Field deptDao = MainApplication.class.getDeclaredField("deptDao");
                deptDao.setAccessible(true);
                deptDao.set(this, new DepartmentDao(this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String BOTH = "13800000001", ONE = "13800000002";

    private StandIns standIns;
    private App app;

    /** Hands the task the sync classes post to the main looper to the test. */
    private static class Done extends ProgressTask {
        final BlockingQueue<ProgressTask> posted = new LinkedBlockingQueue<>();

        @Override
        public void run() {
            posted.add(this);
        }

        ProgressTask await() throws InterruptedException {
            for (int i = 0; i < 200 && posted.isEmpty(); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(25);
            }
            ProgressTask task = posted.poll();
            assertNotNull("no answer", task);
            return task;
        }
    }

    @Before
    public void start() throws Exception {
        // the database helper is a process-wide singleton; each test starts from a new install
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        standIns = StandIns.start();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        ServerSession.stopSession();
        standIns.close();
    }

    /** The password as the login screen sends it to 310: the MD5 of its upper-case MD5. */
    private static String entListPassword(String password) {
        return OfficeTextUtil.md5Hex(OfficeTextUtil.md5Hex(password).toUpperCase()).toUpperCase();
    }

    /** Logs in as the login screen does after the enterprise list, and keeps what its callback keeps. */
    private LoginRsp login(String mobile, String password, long entId, boolean isQuickLogin) throws Exception {
        ServerSession.stopSession();
        Done done = new Done();
        assertTrue(new LoginRequest(app, done).requestLogin(mobile, password, 0, entId, isQuickLogin));
        ProgressTask task = done.await();
        assertEquals(1, task.getStatus2());
        LoginRsp rsp = (LoginRsp) task.getData();
        MainApplication.contactId = rsp.getContactId();
        app.setEntId(rsp.getEntId());
        return rsp;
    }

    @Test
    public void loginWithTheRightPasswordFillsTheDatabaseWithTheEnterprise() throws Exception {
        Done list = new Done();
        new EntListRequest(app, list, BOTH).requestEntList(BOTH, entListPassword("123456"), "0");
        ProgressTask task = list.await();
        assertEquals(1, task.getStatus2());
        List<Long> entIds = new ArrayList<>();
        for (EntInfo ent : (List<EntInfo>) task.getData()) {
            entIds.add(ent.getEntId());
        }
        assertEquals(Arrays.asList(1001L, 1002L), entIds);

        LoginRsp rsp = login(BOTH, "123456", 1001, false);
        assertEquals(10001, rsp.getContactId());
        assertEquals(501, rsp.getUserId());
        SharedPreferences versions = app.getSharedPreferences("dataversin", 0);
        assertTrue(versions.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", false));
        assertTrue(versions.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", false));

        Done contacts = new Done();
        assertTrue(new ContactDeptSync(app, contacts).syncContactFull());
        assertTrue(contacts.await().isEnabled());
        Done depts = new Done();
        assertTrue(new ContactDeptSync(app, depts).quickLogin());
        assertTrue(depts.await().isEnabled());
        Done groups = new Done();
        assertTrue(new GroupSyncRequest(app, groups).quickLogin());
        groups.await();

        GroupContactDao contactDao = new GroupContactDao(app);
        List<GrpContact> colleagues = (List<GrpContact>) contactDao.loadAllContacts()[3];
        assertEquals(12, colleagues.size());
        assertEquals("Android工程师", contactDao.getPositionById(10004));
        assertEquals(10008, contactDao.findIdByPhone("13800000008"));
        assertEquals("6004", contactDao.getExtById(10004, 5).getShortNum());
        assertEquals(new HashSet<>(Arrays.asList(-1L, 1L, 2L, 3L, 4L, 5L, 6L)), new DepartmentDao(app).getAllIds());
        assertEquals("示范科技/研发部/移动组", new DepartmentDao(app).getAllName(5));
        List<NetGroup> fixedGroups = new NetGroupDao(app).getAllGroups();
        assertEquals(1, fixedGroups.size());
        assertEquals("移动项目组", fixedGroups.get(0).groupName);
        assertEquals(new HashSet<>(Arrays.asList(10001L, 10003L, 10004L, 10008L)),
                new HashSet<>(new NetGroupDao(app).getMemberIds(2001)));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheStatusTheLoginScreenReads() throws Exception {
        Done list = new Done();
        new EntListRequest(app, list, BOTH).requestEntList(BOTH, entListPassword("654321"), "0");
        assertEquals(0, list.await().getStatus2());

        // a refused 113 leaves sendLogin waiting for a login that does not come
        Done login = new Done();
        new Thread(() -> new LoginRequest(app, login).requestLogin(BOTH, "654321", 0, 1001, false)).start();
        ProgressTask task = login.await();
        assertEquals(0, task.getStatus2());
        assertEquals("102", task.getData().toString());
        app.setQuickLoginFailed(true);
    }
}
