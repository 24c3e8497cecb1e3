/*
 * Robolectric tests of MainActivity. With isQuickLogin it starts the messages screen, whose tab
 * bar starts the other three tab screens. Without it, a login saved in the config preferences
 * reconnects to StandIns, and MainActivity.requestToken refreshes the SSO token. HttpUtil's static
 * loginDone and loginSuccess flags report the token request, so each test sets them before calling
 * it.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.WorkCircleRemindPoller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.StandIns;

/** The main screen: its tab bar leads to each tab; a saved login reconnects; HttpUtil's wait for a token always ends. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Before
    public void newInstall() throws Exception {
        // Each test starts from a fresh install, so preferences saved by one test do not carry
        // into the next.
        AppDriver.newInstall();
    }

    /** The session the main screen started stays down, so it does not reach the next test's servers. */
    @After
    public void logout() {
        // These singletons outlive the activity, so each is stopped here, or their reconnects and
        // polling would continue into later tests.
        WebSocketManager.getInstance().logout();
        WorkCircleRemindPoller.getInstance().setStopped(true);
        ServerSession.stopSession();
    }

    @Test
    public void tabBarBringsEachTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isQuickLogin", true)).setup().get();
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgMainActivity.class.getName(), first.getComponent().getClassName());
        MsgMainActivity messages = Robolectric.buildActivity(MsgMainActivity.class, first).setup().get();
        assertTrue(messages.findViewById(R.id.rl_tab_msg).isSelected());
        // The two arrays are paired by index: contacts, work, me.
        Class<?>[] tabs = { GroupMainActivity.class, WorkActivity.class, PersonMainActivity.class };
        int[] ids = { R.id.rl_tab_contact, R.id.rl_tab_work, R.id.rl_tab_me };
        for (int i = 0; i < ids.length; i++) {
            messages.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(tabs[i].getName(), next.getComponent().getClassName());
        }
    }

    /** Up to 30 s: a reconnect that the IM heartbeat started before may hold the TCP connect for 10 s. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 600 rounds of idling, each with a 50 ms sleep, give the 30 s bound. On timeout it
        // returns without failing, and the caller's assertion reports it.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void savedLoginReconnectsAndHttpUtilGetsANewToken() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            MainApplication.instance = app;
            // commit writes synchronously, so MainActivity finds the saved login as it starts.
            // Mobile and password are stored AES-encrypted, and the decrypted mobile is checked in
            // MainApplication.mobile.
            app.getSharedPreferences("config", 0).edit().putLong("contactId", 10001)
                    .putString("mobile", AesUtil.encrypt("KEY_PLACEHOLDER", "13800000001"))
                    .putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", "123456"))
                    .putLong("enterpriseID", 1001).putLong("userId", 501).commit();
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isQuickLogin", false)).setup();
            idleUntil(() -> app.getCurrStatus() == 1);
            assertEquals(1, app.getCurrStatus());
            assertEquals("13800000001", MainApplication.mobile);

            String before = app.getSSOToken();
            // loginDone is reset so the wait sees this request end. requestToken runs on its own
            // thread so this thread can keep idling the main looper.
            HttpUtil.loginDone = false;
            new Thread(MainActivity::requestToken).start();
            idleUntil(() -> HttpUtil.loginDone);
            assertTrue(HttpUtil.loginSuccess);
            assertFalse(before.equals(app.getSSOToken()));
        }
    }

    @Test
    public void tokenWaitEndsWithoutConnection() {
        HttpUtil.loginDone = false;
        // loginSuccess starts true so the assertion proves requestToken set it false. No StandIns
        // are started, yet the call returns.
        HttpUtil.loginSuccess = true;
        MainActivity.requestToken();
        assertTrue(HttpUtil.loginDone);
        assertFalse(HttpUtil.loginSuccess);
    }
}
