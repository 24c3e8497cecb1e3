/*
 * Robolectric tests that drive the start path with a fresh AppDriver for each test: the @Before
 * method creates it and keeps its StandIns and MainApplication, and the @After method closes it.
 * The private helpers only forward to AppDriver, so each test reads as a series of user steps.
 * Every test that reaches MainActivity ends with online(), which runs the started services and
 * then waits for the online session. The other tests stop on the splash, guide, login or
 * registration screens and check prefs, toasts and the started screens.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.CrashHandler;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.WorkCircleRemindPoller;
import com.melbevex.gx.ipioffice.model.GrpContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RegisterPage;
import standin.StandIns;

/**
 * The start path as the user drives it, with the manifest's MainApplication and the stand-in
 * servers: splash, guide, login (password, SMS code, several enterprises), register and the
 * password reset, each up to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    /**
     * ONE is a mobile in one enterprise, BOTH a mobile in two, which sends its login through the
     * enterprise picker.
     */
    private static final String BOTH = AppDriver.BOTH, ONE = AppDriver.ONE;

    /**
     * Replaced for each test in start() and closed in stop(), so no test sees another's servers or
     * app.
     */
    private AppDriver driver;
    private StandIns standIns;
    private MainApplication app;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
        standIns = driver.standIns;
        app = driver.app;
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, passed or failed.
        driver.close();
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        AppDriver.idleUntil(done);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return driver.open(screen, intent);
    }

    private <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        return driver.next(screen);
    }

    /** NotifyService, which the main screen started, runs (the login screen's IM connect waits for it), and the session is online. */
    private void online() throws Exception {
        // Services must run before online() can see the session, since the login screen's IM
        // connect waits for NotifyService.
        driver.startServices();
        driver.online();
    }

    private static void type(Activity screen, int id, String text) {
        AppDriver.type(screen, id, text);
    }

    private static void tap(Activity screen, int id) {
        AppDriver.tap(screen, id);
    }

    private LoginActivity splashToLogin() throws InterruptedException {
        return driver.splashToLogin();
    }

    private void logIn(LoginActivity login, String mobile, String password) {
        AppDriver.logIn(login, mobile, password);
    }

    private List<GrpContact> directory() {
        // loadAllContacts returns an array whose index 3 holds the contact list; the cast is
        // unchecked.
        return (List<GrpContact>) new GroupContactDao(app).loadAllContacts()[3];
    }

    @Test
    public void firstStartShowsTheGuideThenLogin() throws Exception {
        // The emoji map is built when the application is created: 105 entries, with each key
        // mapped to its drawable.
        assertEquals(R.drawable.emoji_001, (int) MainApplication.emojiList.get(".0emoji001@2x."));
        assertEquals(105, MainApplication.emojiList.size());
        // The CrashHandler singleton must be the handler AppDriver saw installed, and its report
        // must carry version 1.0.0.
        assertSame(CrashHandler.getInstance(), AppDriver.installedHandler);
        assertTrue(CrashHandler.getInstance().buildErrorReport("trace").contains("1.0.0"));

        SplashActivity splash = open(SplashActivity.class, null);
        assertEquals("版本：V1.0.0beta", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // Half a second of main-looper time lets the splash move on to the guide.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        GuideActivty guide = next(GuideActivty.class);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Page 4 is the last of five; idling lays it out so its rl_main view can be found and
        // clicked.
        pager.setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        pager.findViewById(R.id.rl_main).performClick();
        next(LoginActivity.class);
        // getBoolean defaults to true here, so the assertion passes only if firstUsed was actually
        // stored as false.
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("firstUsed", true));
    }

    @Test
    public void loginReachesTheMainScreenWithTheDirectoryAndASavedLoginGoesStraightThere() throws Exception {
        logIn(splashToLogin(), ONE, "abc123");
        // A login through the login screen sets isQuickLogin to true in the main screen's intent.
        assertTrue(next(MainActivity.class).getIntent().getBooleanExtra("isQuickLogin", false));
        assertEquals(12, directory().size());
        // Department 5's full path is joined with slashes from the enterprise down.
        assertEquals("示范科技/研发部/移动组", new DepartmentDao(app).getAllName(5));
        online();

        // the next start: the splash goes to the main screen, which logs in again by itself
        WebSocketManager.getInstance().disconnect();
        ServerSession.stopSession();
        open(SplashActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivity again = next(MainActivity.class);
        // Defaulting to true means the extra must be present and false for the assertion to pass:
        // the main screen logs in by itself.
        assertFalse(again.getIntent().getBooleanExtra("isQuickLogin", true));
        online();
    }

    @Test
    public void aSavedPasswordThatNoLongerDecryptsIsLeftEmptyForTheUserToType() throws Exception {
        // remembered under another key: it does not decrypt with the app's
        app.getSharedPreferences("config", 0).edit().putString("mobile", ONE).putBoolean("savePwd", true)
                .putString("password", AesUtil.encrypt("another seed", "abc123")).commit();
        // The mobile is restored, but the password saved under another seed fails to decrypt, so
        // the field stays empty rather than showing garbage.
        LoginActivity login = splashToLogin();
        assertEquals(ONE, ((TextView) login.findViewById(R.id.et_mobile)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
        logIn(login, ONE, "abc123");
        next(MainActivity.class);
        online();
    }

    @Test
    public void emptyOrWrongFieldsAreRefusedWithTheirMessages() throws Exception {
        LoginActivity login = splashToLogin();
        // An empty mobile or password is refused locally with its toast; the wrong password goes
        // to the server, so its toast is awaited.
        logIn(login, "", "abc123");
        assertEquals(login.getString(R.string.mobileHint), ShadowToast.getTextOfLatestToast());
        logIn(login, ONE, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, ONE, "wrong1");
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // No screen was started and the login screen stays open after all three refusals.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void severalEnterprisesGoThroughThePicker() throws Exception {
        LoginActivity login = splashToLogin();
        // BOTH with password 123456 gets two enterprises, so the picker lists two rows; row 1
        // selects enterprise 1002, whose directory holds 2 contacts.
        logIn(login, BOTH, "123456");
        SelectEntActivity picker = next(SelectEntActivity.class);
        ListView list = picker.findViewById(R.id.lv_ent);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        next(MainActivity.class);
        assertEquals(1002, app.getEntId());
        assertEquals(2, directory().size());
        online();
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        LoginActivity login = splashToLogin();
        // tv_dynamic switches to SMS code login, where the password field takes the code the
        // enterprise server last sent to this mobile.
        tap(login, R.id.tv_dynamic);
        type(login, R.id.et_mobile, ONE);
        tap(login, R.id.tv_auth_code);
        idleUntil(() -> standIns.enterprise.lastCode(ONE) != null);
        type(login, R.id.et_password, standIns.enterprise.lastCode(ONE));
        tap(login, R.id.tv_login);
        next(MainActivity.class);
        // The SMS login sets the static contactId to 10002 for ONE.
        assertEquals(10002, MainApplication.contactId);
        online();
    }

    @Test
    public void registerOpensTheRegistrationPage() throws Exception {
        tap(splashToLogin(), R.id.layout_register);
        RegisterActivity register = next(RegisterActivity.class);
        String url = shadowOf((WebView) register.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView loads the registration page served at RegisterPage's port and path.
        assertEquals("http://register.example:" + RegisterPage.PORT + RegisterPage.PATH, url);
        // The page is fetched directly to confirm it serves a form.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
        }
        // the page has loaded, as a device's WebView then tells (else the 30 s timeout fires in a later test)
        WebView web = register.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void passwordResetWithAnSmsCodeThenLoginWithTheNewOne() throws Exception {
        tap(splashToLogin(), R.id.tv_forgetPwd);
        ModifyPasswordActivity reset = next(ModifyPasswordActivity.class);
        type(reset, R.id.et_mobile, ONE);
        tap(reset, R.id.tv_get_code);
        idleUntil(() -> standIns.enterprise.lastCode(ONE) != null);
        type(reset, R.id.et_code, standIns.enterprise.lastCode(ONE));
        tap(reset, R.id.tv_finish);
        // The password row appears only after the server accepts the code; the second tap on
        // finish then submits the new password.
        idleUntil(() -> reset.findViewById(R.id.rl_pwd).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_pwd, "newpass88");
        tap(reset, R.id.tv_finish);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // the screen finished itself and Android destroys it with its dialogs: its dialog watchers end
        driver.leave(reset);
        // Dialogs owned by the reset screen are dismissed as Android would on destroy; only then
        // can the watcher threads end.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.getOwnerActivity() == reset) {
                shown.dismiss();
            }
        }
        // The assertion repeats the wait's condition so a watcher still running fails the test.
        idleUntil(() -> !dialogWatcherRuns());
        assertFalse(dialogWatcherRuns());

        logIn(login, ONE, "abc123");
        // The old password is now refused; only the new one reaches the main screen.
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        logIn(login, ONE, "newpass88");
        next(MainActivity.class);
        online();
    }

    private static boolean dialogWatcherRuns() {
        // Threads are matched by class name suffix, so any thread of the nested
        // ModifyPasswordActivity$DialogWatcher class counts.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("ModifyPasswordActivity$DialogWatcher"));
    }
}
