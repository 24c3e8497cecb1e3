/*
 * Robolectric tests of the me tab. Each of the six tests logs in through AppDriver, switches to
 * the PersonMainActivity tab and follows one path: status, settings sync and cache clearing,
 * feedback and update, account switching, password change, or phone-book backup and restore.
 * Results are read from screens, toasts, dialogs and notifications, from DAOs, from the StandIns
 * enterprise server, or from commands received by an OtherPhone of enterprise 1001. Waits for
 * asynchronous work go through AppDriver.idleUntil, each followed by an assertion of the same
 * condition.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dialog.BackupsListDialog;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuView;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.OtherPhone;

/** The me tab and the screens it leads to, driven from the start path against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeTabTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a row of the status list that the photo opens. */
    private static void pickStatus(AppDriver d, PersonMainActivity me, int row) {
        AppDriver.tap(me, R.id.img_person_photo);
        // The status list lives in a popup window, which only exists once the main looper has run
        // the tap.
        shadowOf(getMainLooper()).idle();
        ListView list = shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.status_list);
        shadowOf(list).performItemClick(row);
    }

    /** Picks a status; what another contact of the enterprise is told. */
    private static JsonObject changeStatus(AppDriver d, PersonMainActivity me, int row, OtherPhone other) throws InterruptedException {
        // Returns the next command 260 the other phone receives after the pick.
        pickStatus(d, me, row);
        return other.nextCmd(260);
    }

    private static void toastUntil(String toast) throws InterruptedException {
        AppDriver.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusIsToldToTheOthersAndEachShortcutOpensItsScreen() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // The other phone is contact 10002 of enterprise 1001, the enterprise that learns the
            // logged-in user's status.
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10002);
            PersonMainActivity me = d.tab(d.logIn(AppDriver.BOTH, "123456", 0), R.id.rl_tab_me, PersonMainActivity.class);
            assertEquals("张伟", text(me, R.id.tv_person_name));
            assertEquals("总经理", text(me, R.id.tv_position));
            // Row 1 of the status list is sent as status 2 for the user's id 10001.
            JsonObject told = changeStatus(d, me, 1, other);
            assertEquals(10001, told.get("contactId").getAsLong());
            assertEquals(2, told.get("status").getAsInt());
            AppDriver.idleUntil(() -> "[忙碌]".equals(text(me, R.id.tv_status)));
            assertEquals("[忙碌]", text(me, R.id.tv_status));
            // offline, a status picked logs in again and reconnects
            WebSocketManager.getInstance().disconnect();
            // Idling lets the disconnect reach the status label before it is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("[离线]", text(me, R.id.tv_status));
            pickStatus(d, me, 0);
            d.online();
            AppDriver.idleUntil(() -> "[在线]".equals(text(me, R.id.tv_status)));
            assertEquals("[在线]", text(me, R.id.tv_status));

            AppDriver.tap(me, R.id.share_layout);
            AppDriver.tap(me, R.id.rl_weixin);
            // The first share target is expected to show its not-installed toast; the other two
            // taps are only checked not to throw.
            assertEquals("未安装微信，请先安装", ShadowToast.getTextOfLatestToast());
            AppDriver.tap(me, R.id.share_layout);
            AppDriver.tap(me, R.id.rl_qq);
            AppDriver.tap(me, R.id.share_layout);
            AppDriver.tap(me, R.id.rl_weibo);

            int[] shortcuts = {R.id.myinfo_layout, R.id.contact_person_layout, R.id.safety_layout, R.id.set_layout,
                    R.id.about_layout, R.id.manage_layout};
            Class<?>[] screens = {MyInfoActivity.class, PersonContactActivity.class, SafetyMainActivity.class,
                    SetMainActivity.class, AboutActivity.class, AccountManageActivity.class};
            // Each shortcut is paired by index with the screen it must start, and d.next is given
            // that class.
            for (int i = 0; i < shortcuts.length; i++) {
                AppDriver.tap(me, shortcuts[i]);
                d.next((Class<? extends Activity>) screens[i]);
            }
        }
    }

    @Test
    public void syncNowBringsAChangedContactAndClearingTheCacheLogsOut() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.BOTH, "123456", 0), R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.set_layout);
            SetMainActivity set = d.next(SetMainActivity.class);
            // The position is changed on the server after login, so only the manual sync can bring
            // it to the phone.
            d.standIns.enterprise.setPosition(1001, 10001, "董事长");
            AppDriver.tap(set, R.id.linear_set_group_manual);
            toastUntil("同步成功");
            // The me screen under the settings screen shows the synced position.
            assertEquals("董事长", text(me, R.id.tv_position));

            AppDriver.tap(set, R.id.linear_set_group_remind);
            d.next(RemindSetActivity.class);

            AppDriver.tap(set, R.id.linear_set_clear_data);
            // Clearing the data needs a second tap to confirm. It ends at the login screen, with
            // the me tab finishing and status 0.
            AppDriver.tap(set, R.id.tv_top);
            d.next(LoginActivity.class);
            assertTrue(me.isFinishing());
            assertEquals(0, d.app.getCurrStatus());
        }
    }

    @Test
    public void feedbackIsSentAndTheUpdateCheckDownloadsTheNewerVersion() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.BOTH, "123456", 0), R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.about_layout);
            AboutActivity about = d.next(AboutActivity.class);
            assertEquals("当前版本：V1.0.0beta", text(about, R.id.version_info));

            AppDriver.tap(about, R.id.ly_about_fkyj);
            SuggestionActivity feedback = d.next(SuggestionActivity.class);
            // Submitting with nothing typed only shows a prompt toast.
            AppDriver.tap(feedback, R.id.tv_activity_right);
            assertEquals("请输入您的建议！", ShadowToast.getTextOfLatestToast());
            AppDriver.type(feedback, R.id.suggest_content, "a dark theme, please");
            AppDriver.tap(feedback, R.id.tv_activity_right);
            toastUntil("提交成功，感谢您的参与！");

            // A server client version equal to the app's gives the up-to-date toast; a higher one,
            // 1.0.1, opens the upgrade dialog.
            d.standIns.enterprise.client.version = "1.0.0";
            AppDriver.tap(about, R.id.ly_about_check_version);
            toastUntil("当前已是最新版本！");
            d.standIns.enterprise.client.version = "1.0.1";
            AppDriver.tap(about, R.id.ly_about_check_version);
            // The wait needs a dialog that holds the upgrade button; a null or different latest
            // dialog keeps it waiting.
            AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade).performClick();
            NotificationManager notifications = d.app.getSystemService(NotificationManager.class);
            // The download posts notification 996, saves office-1.0.1.apk under the app's APK
            // directory and starts an activity with the package-archive MIME type.
            AppDriver.idleUntil(() -> shadowOf(notifications).getNotification(996) != null);
            assertNotNull(shadowOf(notifications).getNotification(996));
            File apk = new File(d.app.getApkDir(), "office-1.0.1.apk");
            assertTrue(apk.length() > 0);
            assertEquals("application/vnd.android.package-archive", shadowOf(d.app).getNextStartedActivity().getType());
        }
    }

    /** Logs out from the me tab (账号管理, 退出, confirmed): the login screen. */
    static LoginActivity logOut(AppDriver d, PersonMainActivity me) throws Exception {
        AppDriver.tap(me, R.id.manage_layout);
        AppDriver.tap(d.next(AccountManageActivity.class), R.id.tv_exit);
        // The confirm click must follow the exit tap, which is what shows the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        return d.next(LoginActivity.class);
    }

    @Test
    public void switchingAccountLoadsTheOtherEnterpriseAndLogOutReturnsToLogin() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10002);
            PersonMainActivity me = d.tab(d.logIn(AppDriver.BOTH, "123456", 0), R.id.rl_tab_me, PersonMainActivity.class);
            LoginActivity login = logOut(d, me);

            // Logging in with BOTH leads to the enterprise chooser, and row 1 picks an enterprise
            // other than the one first used.
            AppDriver.logIn(login, AppDriver.BOTH, "123456");
            shadowOf((ListView) d.next(SelectEntActivity.class).findViewById(R.id.lv_ent)).performItemClick(1);
            d.next(MainActivity.class);
            d.online();
            me = d.tab(d.next(MsgMainActivity.class), R.id.rl_tab_me, PersonMainActivity.class);
            // The user has a different position in that enterprise.
            assertEquals("运营顾问", text(me, R.id.tv_position));
            AppDriver.tap(me, R.id.manage_layout);
            AccountManageActivity accounts = d.next(AccountManageActivity.class);
            ListView list = accounts.findViewById(R.id.lv_login_ent);
            // Both enterprises logged into are listed; row 1 switches back to enterprise 1001.
            assertEquals(2, list.getAdapter().getCount());
            shadowOf(list).performItemClick(1);
            d.online();
            assertEquals(1001, d.app.getEntId());
            PersonMainActivity switched = me;
            // The lambda needs a variable that is never reassigned, and me was reassigned above,
            // so it reads the copy in switched.
            AppDriver.idleUntil(() -> "总经理".equals(text(switched, R.id.tv_position)));
            assertEquals("总经理", text(me, R.id.tv_position));
            // the other account's row menu (a swipe shows it) removes it from the phone
            shadowOf(getMainLooper()).idle();
            ((SwipeMenuView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getTextView().performClick();
            // One account row is left, and AccountDao holds one login with status 1.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(1, new AccountDao(d.app).getLoginInfosByStatus(1).size());
            // The directory shows the enterprise switched to, with three rows in its department
            // list.
            GroupMainActivity directory = d.tab(me, R.id.rl_tab_contact, GroupMainActivity.class);
            assertEquals("示范科技有限公司", text(directory, R.id.tv_entName));
            assertEquals(3, ((ListView) directory.findViewById(R.id.group_dept_list)).getAdapter().getCount());
            // A status change again reaches the other phone of enterprise 1001 as contact 10001.
            assertEquals(10001, changeStatus(d, me, 1, other).get("contactId").getAsLong());
        }
    }

    @Test
    public void passwordChangedFromSafetyThenLogInWithTheNewOne() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.safety_layout);
            AppDriver.tap(d.next(SafetyMainActivity.class), R.id.linear_set_group_update);
            ModifyPasswordActivity change = d.next(ModifyPasswordActivity.class);
            AppDriver.type(change, R.id.et_mobile, AppDriver.ONE);
            AppDriver.tap(change, R.id.tv_get_code);
            // The server records the code it issues, and the test reads it back with lastCode.
            AppDriver.idleUntil(() -> d.standIns.enterprise.lastCode(AppDriver.ONE) != null);
            AppDriver.type(change, R.id.et_code, d.standIns.enterprise.lastCode(AppDriver.ONE));
            AppDriver.type(change, R.id.et_pwd, "newpass99");
            AppDriver.tap(change, R.id.tv_finish);
            toastUntil("密码修改成功");
            assertTrue(change.isFinishing());

            // Logging out and reaching MainActivity with the new password shows the server
            // accepted the change.
            AppDriver.logIn(logOut(d, me), AppDriver.ONE, "newpass99");
            d.next(MainActivity.class);
            d.online();
        }
    }
    @Test
    public void twoPhoneBookContactsBackedUpDeletedAndRestored() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            CallsLogDao book = d.app.getPerDao();
            // Two contacts with one mobile number each are written straight into the phone book,
            // so the backup has a known count.
            for (String[] entry : new String[][] {{"Alice Moss", "13911110001"}, {"Bob Lake", "13911110002"}}) {
                Contact contact = new Contact();
                contact.setDisplayName(entry[0]);
                Phone phone = new Phone();
                phone.setNumber(entry[1]);
                phone.setType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                contact.getPhones().add(phone);
                book.saveContact(contact, false);
            }
            AppDriver.tap(me, R.id.set_layout);
            SetMainActivity set = d.next(SetMainActivity.class);
            AppDriver.tap(set, R.id.linear_set_group_backups);
            AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The backup dialog's message starts with the number of contacts backed up.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("备份2个联系人"));
            // Every contact is deleted, so the restore must bring both back.
            for (PersonalContactFull contact : book.findAll()) {
                book.deleteContact(contact.getContactId());
            }
            assertEquals(0, book.findAll().size());

            // Resetting the record of alert dialogs makes the next wait see only the restore's
            // dialog, not the backup's.
            ShadowAlertDialog.reset();
            AppDriver.tap(set, R.id.linear_set_group_recover);
            AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BackupsListDialog);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.backups_listview)).performItemClick(0);
            AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("恢复2个联系人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            List<String> restored = new ArrayList<>();
            for (PersonalContactFull contact : book.findAll()) {
                restored.add(contact.getName() + " " + contact.getMobile());
            }
            // Sorting makes the comparison independent of the order findAll returns.
            Collections.sort(restored);
            assertEquals(Arrays.asList("Alice Moss 13911110001", "Bob Lake 13911110002"), restored);
        }
    }
}
