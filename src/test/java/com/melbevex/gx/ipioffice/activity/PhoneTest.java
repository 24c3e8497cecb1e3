/*
 * Robolectric tests of the dial pad, the call log and its detail screen, SMS, the caller-ID window
 * and do-not-disturb. The tests seed the call-log provider with call and the contacts provider
 * with PhoneBookTest.phoneContact, and most reach the dial pad through dialPad. Phone state is set
 * on the TelephonyManager shadow and broadcast by callState, whose looper idle lets receivers act
 * before callerId scans the window manager's views for the caller-ID window. Several checks read
 * the app's DAOs, BlackWhiteNumberDao above all, to confirm that a tap reached storage. An
 * incoming SMS is assembled by pdu as raw bytes and sent with an SMS_RECEIVED broadcast.
 */
package com.melbevex.gx.ipioffice.activity;

import static com.melbevex.gx.ipioffice.AppDriver.tap;
import static com.melbevex.gx.ipioffice.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog.Calls;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.telephony.ISms;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.InterceptedPhoneAdapter;
import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.dao.ContactDao;
import com.melbevex.gx.ipioffice.model.ContactInfo;
import com.melbevex.gx.ipioffice.model.InterceptedPhone;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The dial pad, the call log and its detail, SMS, caller ID and do-not-disturb. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneTest {
    /**
     * An 11-digit number with no contact behind it. The call-log menu, the marking and the black
     * list all act on it.
     */
    private static final String STRANGER = "02112345678";

    /** A call in the phone's call log, as its dialer records it. */
    private static void call(String number, int type, long date) {
        // Each row holds number, type and date, with a fixed duration of 30. Dates 2000 and 1000
        // keep two calls from one number in order.
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    /** The contacts tab's dial button, after the start path. */
    private static PhoneActivity dialPad(AppDriver d) throws Exception {
        // Logs in, switches to the contacts tab and taps its floating dial button.
        GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
        tap(contacts, R.id.iv_float_show);
        PhoneActivity phone = d.next(PhoneActivity.class);
        // Waits until the search list has an adapter, since the T9 search results are read from it
        // later.
        AppDriver.idleUntil(() -> ((ListView) phone.findViewById(R.id.search_list)).getAdapter() != null);
        return phone;
    }

    /** The intent of the screen the app started last, such as a call. */
    private static Intent started(AppDriver d) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen.
        return shadowOf(d.app).getNextStartedActivity();
    }

    @Test
    public void dialPadFindsByT9DialsAndEachCallLogMenuEntryDoesItsAction() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PhoneBookTest.phoneContact("赵六", "13700000003");
            // Two calls from the stranger, one missed and one incoming, are expected to show as a
            // single call-log row.
            call(STRANGER, Calls.MISSED_TYPE, 2000);
            call(STRANGER, Calls.INCOMING_TYPE, 1000);
            PhoneActivity phone = dialPad(d);
            ListView log = phone.findViewById(R.id.phone_list);
            assertEquals(1, log.getCount());

            // Keys 9 and 5 match the pinyin initials z and l of 赵六 on a T9 pad (z on 9, l on 5),
            // which leaves one contact.
            tap(phone, R.id.num9);
            tap(phone, R.id.num5);
            ListView found = phone.findViewById(R.id.search_list);
            AppDriver.idleUntil(() -> found.getCount() == 1);
            assertEquals("赵六", ((ContactInfo) found.getItemAtPosition(0)).name);
            tap(phone, R.id.main_logo_img);
            // The call button dials the digits typed, giving tel:95.
            Intent dial = started(d);
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:95", dial.getDataString());
            tap(phone, R.id.phone_add_btn);
            // The add button's dialog entry with id camera opens the new-contact form, prefilled
            // with the typed digits.
            ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
            CreatePersonContactActivity create = d.next(CreatePersonContactActivity.class);
            assertEquals("95", ((TextView) create.findViewById(R.id.add_new_contact_phone_edittext)).getText().toString());
            // One delete tap per digit typed, before the long-press entries are tried.
            tap(phone, R.id.phone_delete_btn);
            tap(phone, R.id.phone_delete_btn);

            // Order matters. The number is copied, then moved to the black list (flag 1), then
            // deleted, which the test expects to leave the flag at 0. Sending runs last and has no
            // list check.
            int[] entries = {R.id.tv_rename, R.id.tv_move, R.id.tv_delete, R.id.tv_send};
            BlackWhiteNumberDao lists = new BlackWhiteNumberDao(d.app);
            for (int entry : entries) {
                // Builds row 0's view from the adapter and calls onItemLongClick directly, so the
                // menu opens for that row without a real press.
                View row = log.getAdapter().getView(0, null, log);
                phone.onItemLongClick(log, row, 0, 0);
                ShadowDialog.getLatestDialog().findViewById(entry).performClick();
                if (entry == R.id.tv_rename) {
                    // The rename entry is expected to put the number on the clipboard.
                    assertEquals(STRANGER, d.app.getSystemService(ClipboardManager.class).getText().toString());
                } else if (entry != R.id.tv_send) {
                    assertEquals(entry == R.id.tv_move ? 1 : 0, lists.findByPhone(STRANGER).getIsBlackNumber());
                }
            }
            // Both the list and the call-log provider end up empty, so deleting also removed both
            // of the stranger's calls from the system log.
            assertEquals(0, log.getCount());
            try (Cursor calls = d.app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null)) {
                assertEquals(0, calls.getCount());
            }
        }
    }

    /** An SMS-DELIVER PDU from the number with the text in UCS-2, as the radio hands it on. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length written is the digit count, 11 for STRANGER, not the byte count.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count is padded with F so the digits pair up: 02112345678 becomes
        // 02112345678F.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written swapped, low digit first: "02" goes out as 0x20 and "11" as
            // 0x11.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(8);
        // These seven bytes are written unchanged for every message.
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0, 0});
        // The body is UTF-16BE, two bytes per character here, so 好的 gives 4 bytes and a length
        // byte of 4. write keeps only the low byte of any longer length.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    @Test
    public void numberMarkedInItsDetailShowsTheMarkAndItsSmsThreadSendsAndReceives() throws Exception {
        try (AppDriver d = new AppDriver()) {
            call(STRANGER, Calls.MISSED_TYPE, 2000);
            PhoneActivity phone = dialPad(d);
            ListView log = phone.findViewById(R.id.phone_list);
            // phone_dial on the row opens PhoneCallLogDetail for that number.
            log.getAdapter().getView(0, null, log).findViewById(R.id.phone_dial).performClick();
            PhoneCallLogDetail detail = d.next(PhoneCallLogDetail.class);
            tap(detail, R.id.mark_number_layout);
            Dialog mark = ShadowDialog.getLatestDialog();
            // Picks the crank-call label in the mark dialog, then confirms it.
            mark.findViewById(R.id.txt_crank_call).performClick();
            mark.findViewById(R.id.confrim).performClick();
            TextView content = detail.findViewById(R.id.phone_content);
            // The mark is saved asynchronously, so the wait polls for the marked text.
            AppDriver.idleUntil(() -> content.getText().toString().startsWith("由我贡献的标记"));
            // The expected label is read from the dialog itself, so the check follows whatever
            // text that label shows.
            String crank = ((TextView) mark.findViewById(R.id.txt_crank_call)).getText().toString();
            // Two spaces separate the prefix from the label.
            assertEquals("由我贡献的标记  " + crank, content.getText().toString());
            // Once marked, the detail's mark button is expected to read cancelMarkNumber.
            assertEquals(detail.getString(R.string.cancelMarkNumber), ((TextView) detail.findViewById(R.id.mark_number_txt)).getText().toString());
            // A fresh row view is built, so the mark is read from the log's current data rather
            // than from an old view.
            View row = log.getAdapter().getView(0, null, log);
            assertEquals("已标记为  " + crank, ((TextView) row.findViewById(R.id.phoneNum)).getText().toString());
            phone.onItemLongClick(log, row, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_move).performClick();
            // Moving the marked number to the black list sets its flag to 1.
            assertEquals(1, new BlackWhiteNumberDao(d.app).findByPhone(STRANGER).getIsBlackNumber());

            // the phone's SMS service, which the host lacks (SmsManager asks it for the subscription)
            ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
                public IBinder asBinder() {
                    return new Binder();
                }
            }));
            ShadowServiceManager.setServiceAvailability("isms", true);
            tap(detail, R.id.msg_detail_layout);
            SmsActivity sms = d.next(SmsActivity.class);
            tap(sms, R.id.btn_sms_send);
            // Sending an empty box only shows the toast.
            assertEquals("请输入消息内容！", ShadowToast.getTextOfLatestToast());
            type(sms, R.id.et_sms_input, "请回电");
            tap(sms, R.id.btn_sms_send);
            // The SmsManager shadow records the multipart send, and its destination must be the
            // stranger.
            assertEquals(STRANGER, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
            ListView thread = sms.findViewById(R.id.chat_list);
            // The sent message appears as the thread's one row.
            assertEquals(1, thread.getCount());

            // The reply is written to the SMS inbox and its PDU is carried by the SMS_RECEIVED
            // broadcast, so the thread can refresh from either.
            ContentValues inbox = new ContentValues();
            inbox.put("address", STRANGER);
            inbox.put("body", "好的");
            inbox.put("date", System.currentTimeMillis());
            d.app.getContentResolver().insert(android.net.Uri.parse("content://sms/inbox"), inbox);
            d.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[]{pdu(STRANGER, "好的")}));
            // Two seconds of looper time let delayed work run before the thread is counted: one
            // sent plus one received makes 2.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(2, thread.getCount());
        }
    }

    @Test
    public void numberOfTheCallLogIsAddedToAnExistingContact() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PhoneCallLogAddContact choose = addToContact(d);
            // Row 0 is 赵六, the only contact. The edit form opened for it is saved with the
            // stranger's number added.
            shadowOf((ListView) choose.findViewById(R.id.person_contact_list)).performItemClick(0);
            CreatePersonContactActivity edit = d.next(CreatePersonContactActivity.class);
            tap(edit, R.id.tv_activity_right);
            // The contact found by the stranger's number now lists its old number first and the
            // added one after.
            assertEquals(java.util.List.of("13700000003", STRANGER), d.app.getPerDao().findContactByNumber(STRANGER).getPhones());
        }
    }

    /** With the phone contact 赵六 and a call from a stranger, the call log's add-to-contact chooser for that number. */
    private static PhoneCallLogAddContact addToContact(AppDriver d) throws Exception {
        PhoneBookTest.phoneContact("赵六", "13700000003");
        call(STRANGER, Calls.INCOMING_TYPE, 1000);
        PhoneActivity phone = dialPad(d);
        ListView log = phone.findViewById(R.id.phone_list);
        log.getAdapter().getView(0, null, log).findViewById(R.id.phone_dial).performClick();
        tap(d.next(PhoneCallLogDetail.class), R.id.add_contact_layout);
        return d.next(PhoneCallLogAddContact.class);
    }

    /** Choosing the contact to add a number to: a name search, a longer one that finds nobody, then the box cleared lists 赵六 again. */
    @Test
    public void clearingTheContactSearchListsEveryContactAgain() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PhoneCallLogAddContact choose = addToContact(d);
            ListView contacts = choose.findViewById(R.id.person_contact_list);
            // Each keyword is typed and the looper idled: 六 matches 赵六, 六七 matches nobody, and the
            // empty string must bring the whole list back.
            for (String keyword : new String[]{"六", "六七", ""}) {
                type(choose, R.id.et_person_search, keyword);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // Both the adapter count and a freshly built row are checked after the box is cleared.
            assertEquals(1, contacts.getAdapter().getCount());
            View row = contacts.getAdapter().getView(0, null, contacts);
            assertEquals("赵六", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        }
    }

    /** A phone-state broadcast as Android sends it to the manifest's receivers, with the phone in that state. */
    private static void callState(AppDriver d, int state, String extraState, String number) {
        // The shadow's state is set before the broadcast, so receivers that query TelephonyManager
        // see the same state as the intent's extras.
        shadowOf(d.app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        d.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling lets the receivers' posted work open or close the window before callerId looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The caller-ID window, when it is shown. */
    private static View callerId(AppDriver d) {
        // The window manager's shadow lists every view added as a window. The caller-ID window is
        // the one that holds call_screen_close.
        ShadowWindowManagerImpl windows = Shadow.extract(d.app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.call_screen_close) != null) {
                return window;
            }
        }
        // null means no caller-ID window is showing.
        return null;
    }

    @Test
    public void incomingCallShowsTheColleagueOrTheMarkAndCallingBackCountsHer() throws Exception {
        try (AppDriver d = new AppDriver()) {
            d.logIn(AppDriver.ONE, "abc123", 0);
            // The colleague's phone number must be among the enterprise contacts first, so the
            // test waits until the contact DAO finds it.
            AppDriver.idleUntil(() -> d.app.getGrpContactDao().findContactByPhone("13800000003") != null);
            // An earlier incoming call from her is what the visible last-call row is checked
            // against.
            call("13800000003", Calls.INCOMING_TYPE, 1000);
            callState(d, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800000003");
            View window = callerId(d);
            assertEquals("李娜", ((TextView) window.findViewById(R.id.name)).getText().toString());
            // The department line only has to contain 移动组, so text around it may vary.
            assertTrue(((TextView) window.findViewById(R.id.dept)).getText().toString().contains("移动组"));
            assertEquals("研发总监", ((TextView) window.findViewById(R.id.position)).getText().toString());
            assertEquals(View.VISIBLE, window.findViewById(R.id.lastTimeLatout).getVisibility());
            // Returning to idle is expected to remove the window.
            callState(d, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
            assertNull(callerId(d));

            // a stranger another phone marked shows its mark and how many marked it
            StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(d.app);
            // The device id is saved, swapped for another before marking and restored afterwards,
            // so the mark counts as one made on another phone.
            String thisDevice = AppUtil.getAndSaveDevice_id(d.app);
            setting.putString("device_id", "another-device");
            // markNumber must report success before the incoming call is simulated.
            assertTrue(new MarkNumberController(d.app).markNumber("075588886666", "快递送餐"));
            setting.putString("device_id", thisDevice);
            callState(d, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "075588886666");
            // The window shows the number of markers and the label: one marker and 快递送餐 give
            // 1人标记为快递送餐.
            assertEquals("1人标记为快递送餐", ((TextView) callerId(d).findViewById(R.id.mark_content)).getText().toString());
            callState(d, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

            // calling her back counts her among the frequent contacts
            d.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000003"));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("李娜", ((TextView) callerId(d).findViewById(R.id.name)).getText().toString());
            // After the outgoing call, ContactDao is expected to hold her id 10003 with type 2.
            assertTrue(new ContactDao(d.app).exists(10003, 2));
            // Off-hook and then idle end the call, and the window must be gone afterwards.
            callState(d, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            callState(d, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
            assertNull(callerId(d));

            // a call placed where Android sends no new-outgoing-call broadcast, only off-hook: its window closes when it ends
            callState(d, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "13800000003");
            // The window is expected within a second of the off-hook broadcast alone.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("李娜", ((TextView) callerId(d).findViewById(R.id.name)).getText().toString());
            callState(d, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
            assertNull(callerId(d));
        }
    }

    @Test
    public void blackListedCallerIsEndedListedOnTheInterceptedCallsPageAndTheBlackListIsKeptByHand() throws Exception {
        try (AppDriver d = new AppDriver()) {
            call(STRANGER, Calls.INCOMING_TYPE, 1000);
            PhoneActivity phone = dialPad(d);
            ListView log = phone.findViewById(R.id.phone_list);
            phone.onItemLongClick(log, log.getAdapter().getView(0, null, log), 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_move).performClick();
            // A black-listed number ringing shows no caller-ID window. The interception is
            // reported by notification id 1 instead.
            callState(d, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
            assertNull(callerId(d));
            NotificationManager notifications = d.app.getSystemService(NotificationManager.class);
            Notification intercepted = shadowOf(notifications).getNotification(1);
            // The notification's saved intent is opened as AvoidDisturbActivity, the screen that
            // tapping it would start.
            Intent tapped = shadowOf(intercepted.contentIntent).getSavedIntent();
            AvoidDisturbActivity records = d.open(AvoidDisturbActivity.class, tapped);
            ViewPager pages = records.findViewById(R.id.viewPager);
            ListView calls = null;
            // Scans the pager's pages for the list whose adapter is an InterceptedPhoneAdapter.
            // calls stays null if no page has one.
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView page = pages.getChildAt(i).findViewById(R.id.listView);
                calls = page.getAdapter() instanceof InterceptedPhoneAdapter ? page : calls;
            }
            assertEquals(1, calls.getCount());
            assertEquals(STRANGER, ((InterceptedPhone) calls.getItemAtPosition(0)).getPhoneNumber());
            // Ends the ringing call before the records are edited.
            callState(d, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

            // Long-pressing the intercepted call offers to add the number to the white list.
            calls.getOnItemLongClickListener().onItemLongClick(calls, null, 0, 0);
            TextView white = ShadowDialog.getLatestDialog().findViewById(R.id.tv_join_white_number);
            assertEquals("加入白名单", white.getText().toString());
            white.performClick();
            BlackWhiteNumberDao lists = new BlackWhiteNumberDao(d.app);
            // Whitelisting sets the stranger's black-list flag back to 0.
            assertEquals(0, lists.findByPhone(STRANGER).getIsBlackNumber());
            tap(records, R.id.rl_delete_all);
            // Clearing all records needs the confirm button, after which the intercepted list is
            // empty.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertEquals(0, calls.getCount());

            tap(records, R.id.tv_activity_right);
            AvoidDisturbSettingActivity settings = d.next(AvoidDisturbSettingActivity.class);
            tap(settings, R.id.layout_black_number);
            BlackNumberActivity black = d.next(BlackNumberActivity.class);
            ListView numbers = black.findViewById(R.id.listView);
            // The empty number is tried first and must only show 请输入号码！. The second number is
            // added, so the list ends with 1 row.
            for (String number : new String[]{"", "01099998888"}) {
                tap(black, R.id.tv_activity_right);
                shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_input).performClick();
                Dialog add = ShadowDialog.getLatestDialog();
                ((TextView) add.findViewById(R.id.et_name)).setText(number);
                add.findViewById(R.id.tv_yes).performClick();
                assertEquals(number.isEmpty() ? "请输入号码！" : "添加成功", ShadowToast.getTextOfLatestToast());
            }
            assertEquals(1, numbers.getCount());
            // Clicking the row and then tv_top removes the number from the list and from the DAO,
            // where findByPhone then returns null.
            shadowOf(numbers).performItemClick(0);
            black.findViewById(R.id.tv_top).performClick();
            assertEquals(0, numbers.getCount());
            assertNull(lists.findByPhone("01099998888"));
        }
    }

    /** The night hours' begin time picker opens at the time saved, so confirming it unchanged keeps the time it shows. */
    @Test
    public void nightBeginTimePickerOpensAtTheSavedTime() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            tap(me, R.id.safety_layout);
            tap(d.next(SafetyMainActivity.class), R.id.ll_avoid_disturb_layout);
            // Do-not-disturb is reached from the me tab through the safety screen, and its
            // settings through the title bar's right button.
            tap(d.next(AvoidDisturbActivity.class), R.id.tv_activity_right);
            AvoidDisturbSettingActivity settings = d.next(AvoidDisturbSettingActivity.class);
            tap(settings, R.id.layout_begin_time_setting);
            TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
            picker.setHour(23);
            picker.setMinute(30);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            tap(settings, R.id.layout_begin_time_setting);
            picker = ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
            // Hour and minute are joined without padding, so 23 and 30 read 23:30. A minute below
            // 10 would print as a single digit.
            assertEquals("23:30", picker.getHour() + ":" + picker.getMinute());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // Confirming the reopened picker unchanged must keep 23:30 on the settings screen.
            assertEquals("23:30", ((TextView) settings.findViewById(R.id.tv_night_intercept_begin_time)).getText().toString());
        }
    }
}
