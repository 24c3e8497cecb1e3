/*
 * Runs the app's sync and request classes against the servers that StandIns starts on this
 * machine, in the order the login screens call them. It then checks what lands in the database,
 * the preferences and the replies. Each request gets a Done task, which the classes post to the
 * main looper when they finish; Done.await pumps that looper until the task arrives and returns it
 * with its status, code and data. The App subclass resets the database singleton, and start and
 * stop open and close the servers and end the server session around each test. Most tests first
 * call login(), which stores the ids and enterprise that later requests read from the preferences.
 */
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
import android.os.Handler;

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
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.FileDownloader;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactRsp;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;
import com.melbevex.txl.protocol.message.contact.SuggestionFeedbackReq;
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

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.Enterprise;
import standin.StandIns;

/** The app's sync classes against the stand-in servers (stubs/server), as the login screens run them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class StandInSyncTest {
    /** The app's Application with the DAOs of its start-up, without the SDKs and assets the rest of it needs. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            // Only the DAOs the sync classes use are created, and reflection failures become an
            // IllegalStateException because onCreate cannot throw checked exceptions.
            try {
                // the database helper is a process-wide singleton; each test starts from a new install
                for (String name : new String[]{"instance", "appContext"}) {
                    // getDeclaredField throws if either field is renamed, which the catch below
                    // turns into a failed start.
                    Field field = AddressBookDbHelper.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                }
                setGrpContactDao(new GroupContactDao(this));
                setMsgDao(new MessageDao(this));
                // deptDao is set through reflection, unlike the two DAOs above, which have
                // setters.
                Field deptDao = MainApplication.class.getDeclaredField("deptDao");
                deptDao.setAccessible(true);
                deptDao.set(this, new DepartmentDao(this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * BOTH logs into enterprises 1001 and 1002 in these tests; ONE is used only with 1001.
     */
    private static final String BOTH = "13800000001", ONE = "13800000002";

    private StandIns standIns;
    private App app;

    /** Hands the task the sync classes post to the main looper to the test. */
    private static class Done extends ProgressTask {
        final BlockingQueue<ProgressTask> posted = new LinkedBlockingQueue<>();

        @Override
        public void run() {
            // Runs on the main looper when a request class posts this task; it queues itself so
            // that await can see it.
            posted.add(this);
        }

        ProgressTask await() throws InterruptedException {
            // Up to 200 rounds of 25 ms, about five seconds; each idle runs whatever the request
            // threads have posted.
            for (int i = 0; i < 200 && posted.isEmpty(); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(25);
            }
            // poll returns null when nothing came, which then fails with "no answer" instead of a
            // NullPointerException later.
            ProgressTask task = posted.poll();
            assertNotNull("no answer", task);
            return task;
        }
    }

    @Before
    public void start() throws Exception {
        // the ports are this machine's: another build's tests may hold them for a moment
        for (int tries = 0; standIns == null; tries++) {
            try {
                standIns = StandIns.start();
            } catch (BindException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        // The cast holds because @Config names App as the application.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        // Ends the app's session and shuts the servers so the next test can bind the same ports
        // again.
        ServerSession.stopSession();
        standIns.close();
    }

    /** The password as the login screen sends it to 310: the MD5 of its upper-case MD5. */
    private static String entListPassword(String password) {
        // Hashes the password to hex, upper-cases it, hashes that again and upper-cases the
        // result, giving 32 upper-case hex digits for any password.
        return OfficeTextUtil.md5Hex(OfficeTextUtil.md5Hex(password).toUpperCase()).toUpperCase();
    }

    /** Logs in as the login screen does after the enterprise list, and keeps what its callback keeps. */
    private LoginRsp login(String mobile, String password, long entId, boolean isQuickLogin) throws Exception {
        // Each login starts from a new session rather than reusing one left open by an earlier
        // login in the same test.
        ServerSession.stopSession();
        Done done = new Done();
        assertTrue(new LoginRequest(app, done).requestLogin(mobile, password, 0, entId, isQuickLogin));
        ProgressTask task = done.await();
        // Status 1 is what these tests treat as an accepted login.
        assertEquals(1, task.getStatus());
        LoginRsp rsp = (LoginRsp) task.getData();
        MainApplication.contactId = rsp.getContactId();
        app.setEntId(rsp.getEntId());
        // The callback's storage is repeated here because later requests read the enterprise, the
        // user id and the AES-encrypted password from "config"; the token test overwrites the
        // password to make a quick login fail.
        app.getSharedPreferences("config", 0).edit()
                .putLong("enterpriseID", rsp.getEntId())
                .putLong("userId", rsp.getUserId())
                .putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", password))
                .commit();
        return rsp;
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the stream; the reply is decoded as UTF-8, which the Chinese
        // text checked later relies on.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loginWithTheRightPasswordFillsTheDatabaseWithTheEnterprise() throws Exception {
        Done list = new Done();
        // Passes "0" with the double-hashed password; the SMS test passes "1" with a hashed code
        // instead.
        new EntListRequest(app, list, BOTH).requestEntList(BOTH, entListPassword("123456"), "0");
        ProgressTask task = list.await();
        assertEquals(1, task.getStatus());
        List<Long> entIds = new ArrayList<>();
        // The unchecked cast holds because a successful enterprise list carries EntInfo entries.
        for (EntInfo ent : (List<EntInfo>) task.getData()) {
            entIds.add(ent.getEntId());
        }
        assertEquals(Arrays.asList(1001L, 1002L), entIds);

        LoginRsp rsp = login(BOTH, "123456", 1001, false);
        assertEquals(10001, rsp.getContactId());
        assertEquals(501, rsp.getUserId());
        SharedPreferences versions = app.getSharedPreferences("dataversin", 0);
        // A first login marks both full syncs as needed in the "dataversin" preferences.
        assertTrue(versions.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", false));
        assertTrue(versions.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", false));

        Done contacts = new Done();
        // The call returns true once the request is sent; the task's isEnabled is what shows that
        // the sync finished.
        assertTrue(new ContactDeptSync(app, contacts).syncContactFull());
        assertTrue(contacts.await().isEnabled());
        Done depts = new Done();
        assertTrue(new ContactDeptSync(app, depts).quickLogin());
        assertTrue(depts.await().isEnabled());
        Done groups = new Done();
        assertTrue(new GroupSyncRequest(app, groups).quickLogin());
        // Only waited for; the groups it stores are checked through NetGroupDao below.
        groups.await();

        GroupContactDao contactDao = new GroupContactDao(app);
        // Element 3 of loadAllContacts is the list of colleagues counted here.
        List<GrpContact> colleagues = (List<GrpContact>) contactDao.loadAllContacts()[3];
        assertEquals(12, colleagues.size());
        assertEquals("Android工程师", contactDao.getPositionById(10004));
        assertEquals(10008, contactDao.findIdByPhone("13800000008"));
        assertEquals("6004", contactDao.getExtById(10004, 5).getShortNum());
        // Besides the six departments, the id -1 is present, as it is in the test for an
        // enterprise without departments.
        assertEquals(new HashSet<>(Arrays.asList(-1L, 1L, 2L, 3L, 4L, 5L, 6L)), new DepartmentDao(app).getAllIds());
        assertEquals("示范科技/研发部/移动组", new DepartmentDao(app).getAllName(5));
        List<NetGroup> fixedGroups = new NetGroupDao(app).getAllGroups();
        assertEquals(1, fixedGroups.size());
        assertEquals("移动项目组", fixedGroups.get(0).groupName);
        assertEquals(new HashSet<>(Arrays.asList(10001L, 10003L, 10004L, 10008L)),
                new HashSet<>(new NetGroupDao(app).getMemberIds(2001)));
    }

    /** An enterprise whose staff sit in no department: the full department sync still ends, with only the placeholder. */
    @Test
    public void enterpriseWithoutDepartmentsEndsItsDepartmentSync() throws Exception {
        // Changes the server's data before login, so the sync sees enterprise 1002 with no
        // departments.
        for (Enterprise.Ent ent : standIns.enterprise.enterprises) {
            if (ent.entId == 1002) {
                ent.departments.clear();
            }
        }
        login(BOTH, "123456", 1002, false);
        Done depts = new Done();
        assertTrue(new ContactDeptSync(app, depts).quickLogin());
        assertTrue(depts.await().isEnabled());
        assertEquals(new HashSet<>(Arrays.asList(-1L)), new DepartmentDao(app).getAllIds());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheStatusTheLoginScreenReads() throws Exception {
        Done list = new Done();
        new EntListRequest(app, list, BOTH).requestEntList(BOTH, entListPassword("654321"), "0");
        assertEquals(0, list.await().getStatus());

        // a refused 113 leaves sendLogin waiting for a login that does not come
        Done login = new Done();
        // On its own thread so the test can wait for the posted refusal while requestLogin stays
        // blocked.
        new Thread(() -> new LoginRequest(app, login).requestLogin(BOTH, "654321", 0, 1001, false)).start();
        ProgressTask task = login.await();
        assertEquals(0, task.getStatus());
        // The refusal reason comes back as the task's data.
        assertEquals("102", task.getData().toString());
        app.setQuickLoginFailed(true);
    }

    @Test
    public void quickLoginOnANewConnectionTellsTheServerTheKeyOfTheRequestsAfterIt() throws Exception {
        login(BOTH, "123456", 1002, false);
        // Dropping the session makes the token request run over a new connection.
        ServerSession.stopSession();
        Done token = new Done();
        assertTrue(new TokenRequest(app, token).quickLogin());
        assertEquals(1, token.await().getStatus());
        // The server maps the new SSO token to contact 20001, the user's contact in enterprise
        // 1002.
        assertEquals(20001, standIns.enterprise.contactOfSsoToken(app.getSSOToken()).contactId);

        // a saved password that is no longer right: the quick login is refused, nothing is sent
        ServerSession.stopSession();
        // Saves a wrong password, so the next quick login is refused with the same code 102 as the
        // wrong-password test.
        app.getSharedPreferences("config", 0).edit()
                .putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", "654321")).commit();
        assertFalse(new TokenRequest(app, new Done()).quickLogin());
        assertEquals(102, app.getQuickLoginFailedCode());
    }

    @Test
    public void smsCodeLetsTheUserSetANewPassword() throws Exception {
        Done unknown = new Done();
        new VcodeRequest(app, unknown).requestVcode("13900000000");
        // 180 is the code the test expects for a mobile the server does not know.
        assertEquals(180, unknown.await().getCode());
        Done sent = new Done();
        new VcodeRequest(app, sent).requestVcode(BOTH);
        assertEquals(0, sent.await().getCode());
        // Reads the code the server generated, as the user would read it from the SMS.
        String code = standIns.enterprise.lastCode(BOTH);

        // the password screen checks the code with the enterprise list first
        Done list = new Done();
        // With "1", the list takes the upper-cased MD5 of the SMS code in place of the password
        // hash; BOTH belongs to two enterprises.
        new EntListRequest(app, list, BOTH).requestEntList(BOTH, OfficeTextUtil.md5Hex(code).toUpperCase(), "1");
        assertEquals(2, ((List<?>) list.await().getData()).size());
        Done wrong = new Done();
        // Picks a code that differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000"; 185 is the rejection expected.
        new PasswordModifyRequest(app, wrong).requestPasswordModify(OfficeTextUtil.md5Hex("newpass").toUpperCase(),
                code.equals("000000") ? "111111" : "000000", BOTH, 1001);
        assertEquals(185, wrong.await().getCode());
        Done changed = new Done();
        new PasswordModifyRequest(app, changed).requestPasswordModify(OfficeTextUtil.md5Hex("newpass").toUpperCase(),
                code, BOTH, 1001);
        assertEquals(0, changed.await().getCode());

        Done entList = new Done();
        // The new password now passes both the enterprise list and the login.
        new EntListRequest(app, entList, BOTH).requestEntList(BOTH, entListPassword("newpass"), "0");
        assertEquals(1001, ((List<EntInfo>) entList.await().getData()).get(0).getEntId());
        assertEquals(10001, login(BOTH, "newpass", 1001, false).getContactId());
    }

    @Test
    public void photoUploadedByOneUserReachesAnotherThroughTheIncrementalSync() throws Exception {
        login(BOTH, "123456", 1001, false);
        Done full = new Done();
        new ContactDeptSync(app, full).syncContactFull();
        assertTrue(full.await().isEnabled());

        login(ONE, "abc123", 1001, false);
        byte[] photo = StandInSyncTest.class.getResourceAsStream("/standin/photo-green.png").readAllBytes();
        Done upload = new Done();
        // Logged in as ONE, contact 10002 uploads its own photo.
        assertTrue(new PhotoUploadRequest(app, upload).uploadPhoto(10002, photo));
        assertEquals(1, upload.await().getStatus());

        // A quick login as BOTH after the upload; the test expects user type 0 and a single
        // enterprise.
        LoginRsp rsp = login(BOTH, "123456", 1001, true);
        assertEquals(0, rsp.getEnt_utype());
        assertEquals(1, rsp.getEntCount());
        Done changes = new Done();
        assertTrue(new ContactDeptSync(app, changes).syncContactIncrement());
        assertTrue(changes.await().isEnabled());
        GroupContactDao contactDao = new GroupContactDao(app);
        // The incremental sync sets contact 10002's photo flag to Constants.typeMulti.
        assertEquals(Constants.typeMulti, contactDao.getContactById(10002, 2).getSync_photo());

        app.setCurrStatus(1);
        Done download = new Done();
        new PhotoRequest(app, null).queuePhotoDownload(10002, download);
        // The downloaded bytes must match the uploaded file exactly, and the photo is then stored
        // for the contact.
        assertArrayEquals(photo, (byte[]) download.await().getData());
        assertNotNull(contactDao.getPhotoById(10002));
    }

    @Test
    public void contactExtensionIsFetchedIntoTheDatabase() throws Exception {
        login(BOTH, "123456", 1001, false);
        Done ext = new Done();
        assertTrue(new ContactExtFetcher(app, ext).fetchContactExt(10004, 5));
        assertEquals(1, ext.await().getStatus());
        assertEquals("010-60000004", new GroupContactDao(app).getExtById(10004, 5).getOfficePhone());
    }

    @Test
    public void updateCheckNamesANewerPackageThatDownloads() throws Exception {
        // With version 0x1000 an update is offered but not forced; with 0x1001 below, the answer
        // carries no data.
        app.setShortClientVersion((short) 0x1000);
        Done older = new Done();
        assertTrue(new ClientUpdateRequest(app, older).quickLogin());
        ClientAutoUpdateRsp rsp = (ClientAutoUpdateRsp) older.await().getData();
        assertEquals("V 1.0.1", rsp.getVersion());
        assertTrue(app.isNeedUpdateNewApk());
        assertFalse(app.isMustUpdate());

        // the about screen's download, into the folder the splash screen sets
        File apkDir = new File(app.getFilesDir(), "apk");
        // The downloader writes into the folder set here, so it is created first.
        apkDir.mkdirs();
        app.setApkDir(apkDir.getPath());
        BlockingQueue<Integer> progress = new LinkedBlockingQueue<>();
        new FileDownloader(app, rsp.getUrl(), new Handler(getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Each message's what is kept; the loop below waits for 1 as the end of the
                // download.
                progress.add(msg.what);
            }
        }).start4();
        for (int i = 0; i < 200 && !progress.contains(1); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(progress.contains(1));
        // The saved file must have the size the update answer announced.
        assertEquals(rsp.getSize(), new File(apkDir, "office-1.0.1.apk").length());

        app.setShortClientVersion((short) 0x1001);
        Done newest = new Done();
        new ClientUpdateRequest(app, newest).quickLogin();
        ProgressTask task = newest.await();
        assertEquals(1, task.getStatus());
        // No answer data means the installed version is already current.
        assertNull(task.getData());
    }

    @Test
    public void serverAddressesPointAtTheStandInsWhereErrorReportsArrive() throws Exception {
        login(ONE, "abc123", 1001, false);
        Done addresses = new Done();
        assertTrue(new ServerUrlRequest(app, addresses).requestServerUrl(2));
        assertEquals(1, addresses.await().getStatus());
        // The addresses handed out point back at the local servers, with the ports taken from
        // StandIns.
        assertEquals("127.0.0.1", app.getMsgIp());
        assertEquals(StandIns.MSG_PORT, app.getMsgPort());
        assertEquals(StandIns.FILE_PORT, app.getFileServerPort());
        assertEquals(StandIns.webUrl("/oa"), app.getOaServerUrl());
        assertEquals(StandIns.webUrl("/yun"), app.getYunFileServerUrl());
        assertEquals("1101,1102", app.getYunFilePermission());
        assertEquals("standin", app.getWebRtcPassword());

        // where the crash handler and ServerUrlRequest post their reports
        SharedPreferences saved = app.getSharedPreferences("dataversin", 0);
        // The IM address and port are saved as strings in "dataversin"; the report goes over HTTP
        // to that same host and port.
        String sink = "http://" + saved.getString("msg_ip", null) + ":" + saved.getString("msg_port", null)
                + "/IMServer/clientException";
        assertTrue(HttpUtil.getInstance().postForm(sink, "message", "{\"errorInfo\":\"test\"}"));
    }

    @Test
    public void scannedPcCodeLogsThePcIn() throws Exception {
        // The PC side fetches a fresh code first, before any phone scans it.
        String code = get(StandIns.webUrl("/pc/qrcode"));
        login(BOTH, "123456", 1001, false);
        Done confirmed = new Done();
        assertTrue(new QrLoginRequest(app, confirmed).requestQrLogin(code));
        assertEquals(1, confirmed.await().getStatus());
        assertEquals(0, app.getPcLoginStatus());
        // Asking about the same code afterwards returns the name and mobile of the user who
        // scanned it.
        assertEquals("张伟 13800000001", get(StandIns.webUrl("/pc/qrcode?code=" + code)));

        Done unknown = new Done();
        // A code the server never issued is refused with status 0.
        new QrLoginRequest(app, unknown).requestQrLogin("0_unknown");
        assertEquals(0, unknown.await().getStatus());
    }

    @Test
    public void personalContactsAreBackedUpListedAndRestored() throws Exception {
        login(ONE, "abc123", 1001, false);
        List<PersonalContactFull> phoneBook = new ArrayList<>();
        for (String name : new String[]{"Anna", "Ben"}) {
            PersonalContactFull contact = new PersonalContactFull();
            contact.setName(name);
            // The mobile numbers come from the name length: Anna gives 13940000000 and Ben gives
            // 13930000000.
            contact.setMobile("139" + name.length() + "0000000");
            phoneBook.add(contact);
        }
        Done upload = new Done();
        assertTrue(new PersonalContactUploadRequest(app, upload).uploadPersonalContacts(phoneBook));
        assertEquals(1, upload.await().getStatus());
        // The first upload sets the personal-contact data version to 1.
        assertEquals(1, app.getSharedPreferences("dataversin", 0).getLong("perContactDataVersion", 0));

        Done query = new Done();
        assertTrue(new ContactBackupQuery(app, query).quickLogin());
        // One backup so far, so one time is listed, and that time names the backup to restore.
        String[] times = (String[]) query.await().getData();
        assertEquals(1, times.length);

        Done restore = new Done();
        assertTrue(new ContactRestoreRequest(app, restore).restoreContacts(times[0]));
        PerRestoreContactRsp restored = (PerRestoreContactRsp) restore.await().getData();
        // Restored entries keep their upload order, so Ben comes second.
        assertEquals("Ben", restored.getPersonalContactList().get(1).getName());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        login(ONE, "abc123", 1001, false);
        Done done = new Done();
        StatusRequest request = new StatusRequest(app, done);
        SuggestionFeedbackReq suggestion = new SuggestionFeedbackReq();
        suggestion.setSuggestion("Dark mode, please");
        // The quick login is ensured before command 855 carries the suggestion to the server.
        assertTrue(request.ensureQuickLogin(true));
        assertTrue(request.sendMessage((short) 855, suggestion));
        assertEquals(1, done.await().getStatus());
    }
}
