/*
 * Robolectric tests of the messages tab. Each test runs inside an AppDriver opened with
 * try-with-resources and logs in as AppDriver.ONE before anything else. Colleagues' traffic comes
 * in through OtherPhone connections, and chat() builds their plain messages. The tests read
 * results back from several places: the tab's ListView through row() and rows(), the MessageDao,
 * notifications, toasts, dialogs and popups, and the frames the other phones receive. Many steps
 * post work to the main looper, so the tests idle it or wait with AppDriver.idleUntil before
 * asserting, and later steps build on the rows, chats and screens that earlier steps left behind.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.MsgSearch;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.OtherPhone;

/** The messages tab with a colleague (10001) writing to the user (王芳, 10002) through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessagesTest {

    /** A single chat to the user from a colleague, its recipients both members as the app sends them. */
    static ClientSendImReq chat(long from, String text) {
        // Builds the message as the sender would. For from 10001 the conversation id puts the
        // lower id first, giving "10001_10002", and both members go in as recipients "3_10001" and
        // "3_10002". With from 10003 the order flips to "10002_10003". The 264 passed to the
        // constructor and the sequence 1 are the same for every chat built here.
        ClientSendImReq req = new ClientSendImReq(264);
        req.setSeq(1);
        req.setConversationId(Math.min(from, 10002) + "_" + Math.max(from, 10002));
        req.setRecipientIds(new String[]{"3_" + Math.min(from, 10002), "3_" + Math.max(from, 10002)});
        req.setContent(text);
        // The nanoTime suffix, after "10001_1_" for sender 10001, gives repeated chats from one
        // sender distinct message ids.
        req.setMsgId(from + "_1_" + System.nanoTime());
        return req;
    }

    /**
     * Reads the item behind a position from the adapter, not from a drawn row, so it also works
     * for positions with no child view. The cast expects the tab's adapter to hold Recent items.
     */
    static Recent row(MsgMainActivity tab, int position) {
        return (Recent) ((ListView) tab.findViewById(R.id.listView)).getAdapter().getItem(position);
    }

    /**
     * Counts adapter items rather than child views, so rows that are off screen or not yet laid
     * out are counted too.
     */
    static int rows(MsgMainActivity tab) {
        return ((ListView) tab.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Taps a button of the row's swipe menu (0 pin or unpin, 1 delete). */
    static void tapMenu(MsgMainActivity tab, int position, int button) {
        ListView list = tab.findViewById(R.id.listView);
        // Draining the main looper first lets the list lay out children for its current data
        // before one is picked.
        shadowOf(getMainLooper()).idle();
        // Child views are numbered from the first visible row, so position minus
        // getFirstVisiblePosition gives the child index: position 1 with row 0 at the top is child
        // 1. The row's first child holds the menu buttons.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(0)).getChildAt(button).performClick();
    }

    /** Another app is on top: the user pressed Home. */
    static void toBackground(AppDriver d) {
        // After this the ActivityManager shadow reports one running task whose top activity is a
        // launcher component, so code that checks the foreground task finds another app there.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "Home");
        shadowOf(d.app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @Test
    public void colleaguesMessageTopsTheListWithItsCountAndItsNotificationOpensTheTab() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            OtherPhone phone = OtherPhone.connect(d.standIns, 1001, 10001);
            // The task list is set before the message is sent, so the message arrives while
            // another app is on top. The notification with id 999 is expected after that.
            toBackground(d);
            phone.sendJson(chat(10001, "下午三点开会"));
            // Both checks sit in one condition, and the row count is tested first so row(tab, 0)
            // is never read on an empty adapter.
            AppDriver.idleUntil(() -> rows(tab) > 0 && row(tab, 0).getRead() == 1);
            // The row text puts the sender's name, then a colon, then the message.
            assertEquals("张伟:下午三点开会", row(tab, 0).getContent());
            assertEquals(1, row(tab, 0).getRead());

            android.app.Notification n = shadowOf(d.app.getSystemService(NotificationManager.class)).getNotification(999);
            assertNotNull(n);
            // Fires the notification's PendingIntent as a tap would. The app is expected to start
            // MainActivity and then the messages tab, in that order.
            n.contentIntent.send();
            d.next(MainActivity.class);
            d.next(MsgMainActivity.class);

            // a second colleague writes: two rows, newest first; pinning the older one puts it first
            OtherPhone.connect(d.standIns, 1001, 10003).sendJson(chat(10003, "收到"));
            // Once there are two rows, the newest message is on top: the second colleague's chat
            // is at 0 and the first colleague's has moved to 1.
            AppDriver.idleUntil(() -> rows(tab) == 2);
            assertEquals("李娜:收到", row(tab, 0).getContent());
            // Pins row 1, the older chat. The next assertion expects pinning to lift that row
            // above the newer one.
            tapMenu(tab, 1, 0);
            assertEquals("张伟:下午三点开会", row(tab, 0).getContent());
            // Deletes row 0, which is now the pinned chat. The one row left and the DAO count of 1
            // for user 10002 show the delete reached the database, not only the adapter.
            tapMenu(tab, 0, 1);
            assertEquals(1, rows(tab));
            assertEquals("李娜:收到", row(tab, 0).getContent());
            assertEquals(1, new MessageDao(d.app).getRecentList(10002).size());

            // search by a name; the "+" menu's new chat and scan
            AppDriver.tap(tab, R.id.iv_search);
            ((TextView) MainActivity.mainLayout.findViewById(R.id.et_msg_search_content)).setText("李娜");
            // Idling lets the search started by the text change finish before the result list is
            // read. The search field and its result list are looked up in MainActivity's static
            // mainLayout, not in the tab.
            shadowOf(getMainLooper()).idle();
            ListView found = MainActivity.mainLayout.findViewById(R.id.lv_msg_search_list);
            assertEquals(1, found.getAdapter().getCount());
            // by voice: the iFlytek stand-in hears "李娜", the search takes it as pinyin
            MainActivity.mainLayout.findViewById(R.id.img_voice).performClick();
            assertFalse(MainActivity.mainLayout.findViewById(R.id.img_voice).isEnabled()); // a second tap starts nothing
            // Advances the main looper by 600 ms before the latest SpeechRecognizer is fetched, so
            // anything the voice button schedules within that time has run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            Bundle heard = new Bundle();
            heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("李娜")));
            // Delivers 李娜 as the recognition result. The assertion then reads the same found list
            // that typing filled, so the spoken result is expected to refill it.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
            assertEquals("李娜", ((MsgSearch) found.getAdapter().getItem(0)).name);
            MainActivity.mainLayout.findViewById(R.id.tv_search_cancel).performClick();
            AppDriver.tap(tab, R.id.img_add);
            // Each "+" menu entry is reached through the application's newest popup window, so
            // img_add is tapped again before the second entry.
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_start_chat).performClick();
            d.next(ChooseContactActivity.class);
            AppDriver.tap(tab, R.id.img_add);
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_qrcode).performClick();
            d.next(MipcaCaptureActivity.class);

            // the IM connection drops (the user logged in on another phone): the offline banner shows
            OtherPhone.connect(d.standIns, 1001, 10002);
            AppDriver.idleUntil(() -> tab.findViewById(R.id.rl_top_status).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_top_status).getVisibility());
            // pulled down, the list logs in again and the banner goes
            View pull = tab.findViewById(R.id.refreshableView);
            // A drag at x 50 from y 10 down to y 400: down, two moves, then up at the bottom. Each
            // event is obtained with down time and event time 0 and dispatched straight to the
            // pull view.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
            }
            // The banner is expected to become GONE, not merely invisible, once the pull has
            // logged in again.
            AppDriver.idleUntil(() -> tab.findViewById(R.id.rl_top_status).getVisibility() == View.GONE);
            assertEquals(View.GONE, tab.findViewById(R.id.rl_top_status).getVisibility());
        }
    }

    @Test
    public void broadcastToADepartmentReachesItsMember() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            // The department member connects before the broadcast is sent, so its phone is there
            // to receive the frame.
            OtherPhone member = OtherPhone.connect(d.standIns, 1001, 10008);
            AppDriver.tap(tab, R.id.img_add);
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_send_action).performClick();
            SelectDeptActivity depts = d.next(SelectDeptActivity.class);
            ListView list = depts.findViewById(R.id.lv_dept);
            // Row 0 is clicked and the looper drained before row 2 is clicked, so whatever the
            // first pick posts has run before the second.
            shadowOf(list).performItemClick(0);
            shadowOf(getMainLooper()).idle();
            shadowOf(list).performItemClick(2);
            AppDriver.tap(depts, R.id.tv_activity_right);
            BroadcastActivity broadcast = d.next(BroadcastActivity.class);
            // Sending with an empty box must only show the toast. The text is typed afterwards.
            AppDriver.tap(broadcast, R.id.tv_sure);
            assertEquals("广播内容不能为空", ShadowToast.getTextOfLatestToast());
            AppDriver.type(broadcast, R.id.et_broadcast, "周五团建");
            AppDriver.tap(broadcast, R.id.tv_sure);
            // The second send opens a confirmation dialog, and the broadcast is checked only after
            // its confirm is tapped.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // The member's next frame with command 268 carries the broadcast text in its content
            // field.
            assertEquals("周五团建", member.nextCmd(268).get("content").getAsString());
            // Finishing is polled rather than asserted at once, since the screen closes after the
            // send completes.
            AppDriver.idleUntil(broadcast::isFinishing);
            assertTrue(broadcast.isFinishing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishedNoticesShowUnderTheirKindsAndOpen() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            // Each entry pairs a notice type number with the row name the tab should show and the
            // screen that opening the row starts. The loop handles them in order, and each new
            // notice has to reach the top of the list.
            Object[][] kinds = {{1, "公告通知", NoticeInformMsgActivity.class}, {3, "待办事项", WaitDoneMsgActivity.class},
                    {5, "新邮件", NewEmailMsgActivity.class}, {13, "系统消息", SystemMsgActivity.class}};
            for (Object[] kind : kinds) {
                // The title also serves as the notice body, e.g. type 3 gives "通知3" for both. It
                // is used again to find the notice in the opened screen.
                String title = "通知" + kind[0];
                d.standIns.im.publishNotice(1001, (int) kind[0], title, title);
                // Waits until row 0 carries this kind's name, because the previous kind's row
                // stays on top until the new notice arrives.
                AppDriver.idleUntil(() -> rows(tab) > 0 && kind[1].equals(row(tab, 0).getName()));
                assertEquals(kind[1], row(tab, 0).getName());
                assertEquals(1, row(tab, 0).getRead());
                // Opening the row is expected to mark it read, so its count drops from 1 to 0.
                shadowOf((ListView) tab.findViewById(R.id.listView)).performItemClick(0);
                Activity screen = d.next((Class<Activity>) kind[2]);
                assertEquals(0, row(tab, 0).getRead());
                // Idling lets the opened screen lay out its list before its children are scanned.
                shadowOf(getMainLooper()).idle();
                ListView list = screen.findViewById(R.id.listview);
                View item = null;
                // Scans only the children drawn now and keeps the last one whose tv_title matches.
                // The notice must therefore be among the visible rows.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView shown = list.getChildAt(i).findViewById(R.id.tv_title);
                    item = title.equals(shown.getText().toString()) ? list.getChildAt(i) : item;
                }
                // The failure message adds the list's item count, to tell an empty list from a
                // notice that was not drawn.
                assertNotNull(title + " not listed of " + list.getCount(), item);
                // Items of some kinds have rl_content and others only ll_msg_detail, so the click
                // falls back to the latter when the former is absent. Either is expected to open
                // WebWorkStreamActivity.
                View open = item.findViewById(R.id.rl_content);
                (open != null ? open : item.findViewById(R.id.ll_msg_detail)).performClick();
                d.next(WebWorkStreamActivity.class);
                // rl_left leaves the notice screen before the next kind is published, so the tab
                // is in front again.
                AppDriver.tap(screen, R.id.rl_left);
            }
        }
    }

    @Test
    public void withTheKeyguardUpAMessageShowsOnTheLockScreenAndADoubleTapOpensItsChat() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            // Restricted input mode is how the KeyguardManager shadow reports a locked screen.
            // With it set, the incoming message is expected to start LockScreenActivity.
            shadowOf(d.app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
            OtherPhone.connect(d.standIns, 1001, 10001).sendJson(chat(10001, "在吗"));
            LockScreenActivity lock = d.next(LockScreenActivity.class);
            ListView list = lock.findViewById(R.id.lv_msg_list);
            assertEquals("张伟:在吗", ((Recent) list.getAdapter().getItem(0)).getContent());
            // Two item clicks in a row make the double tap. MainActivity and then the chat are
            // expected to open.
            shadowOf(list).performItemClick(0);
            shadowOf(list).performItemClick(0);
            d.next(MainActivity.class);
            // The chat must be opened for the row's own uid, passed as the "uid" int extra. 0 is
            // the fallback used when the extra is absent.
            assertEquals(((Recent) list.getAdapter().getItem(0)).getUid(), d.next(MsgChatActivity.class).getIntent().getIntExtra("uid", 0));
            d.next(MsgMainActivity.class);
            // The lock screen is expected to finish once the chat is open.
            assertTrue(lock.isFinishing());
        }
    }

    @Test
    public void aFileSharedFromAnotherAppGoesWithItsNoteToTheChosenChat() throws Exception {
        try (AppDriver d = new AppDriver()) {
            d.logIn(AppDriver.ONE, "abc123", 0);
            OtherPhone phone = OtherPhone.connect(d.standIns, 1001, 10001);
            // A chat from 10001 comes first, so the share screen's recent list has that
            // conversation at row 0. The wait checks the DAO rather than the tab.
            phone.sendJson(chat(10001, "把报告发我"));
            AppDriver.idleUntil(() -> new MessageDao(d.app).getRecentList(10002).size() == 1);
            // The file sits in the app's files directory and is shared by a file Uri.
            File report = new File(d.app.getFilesDir(), "report.txt");
            Files.write(report.toPath(), "第一季度".getBytes(StandardCharsets.UTF_8));
            Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
            // Opening MainActivity with the ACTION_SEND intent is expected to lead on to
            // SystemShareActivity.
            d.open(MainActivity.class, shared);
            SystemShareActivity share = d.next(SystemShareActivity.class);
            shadowOf((ListView) share.findViewById(R.id.lv_recent)).performItemClick(0);
            // The note typed into the dialog's et_send_leave_msg field is expected to go out as
            // its own text message.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.et_send_leave_msg)).setText("报告在这里");
            dialog.findViewById(R.id.tv_sure).performClick();
            MsgChatActivity first = d.next(MsgChatActivity.class);
            // Waits for a frame containing "cmd":265 before nextCmd reads it, since the send
            // completes asynchronously.
            AppDriver.idleUntil(() -> phone.got.stream().anyMatch(frame -> frame.contains("\"cmd\":265")));
            assertEquals("报告在这里", phone.nextCmd(265).get("content").getAsString());
            // the file goes as a chat file of the conversation (the other phone gets it as the chat screen sends files)
            MessageDao chats = new MessageDao(d.app);
            // Concatenates the file names of the conversation's type-10 messages. No file gives
            // "", and two would give "report.txtreport.txt", so only exactly one file message
            // passes.
            String files = "";
            // "10001_10002" is the conversation id chat() built for this pair, and 0 is passed as
            // getChatMessages' second argument.
            for (Chat c : chats.getChatMessages(chats.getChatByConversation("10001_10002").getId(), 0)) {
                files += c.getType() == 10 ? c.getFile().fileName : "";
            }
            assertEquals("report.txt", files);

            // a shared text goes to the chosen chat as its message
            d.open(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "会议改到三点"));
            shadowOf((ListView) d.next(SystemShareActivity.class).findViewById(R.id.lv_recent)).performItemClick(0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            // The first chat screen is left before the next is taken, so d.next returns the chat
            // this share opens.
            d.leave(first);
            first = d.next(MsgChatActivity.class);
            // Polls the other phone's text frames for the shared text before reading the next 265
            // frame.
            AppDriver.idleUntil(() -> phone.got.stream().anyMatch(frame -> frame.contains("会议改到三点")));
            assertEquals("会议改到三点", phone.nextCmd(265).get("content").getAsString());

            // shared again with a text, to 黄强 chosen in 市场部: a new chat with him gets the text and the file
            OtherPhone huang = OtherPhone.connect(d.standIns, 1001, 10008);
            // putExtra changes the shared intent itself, so this third share carries the file
            // stream and the text together.
            d.open(MainActivity.class, shared.putExtra(Intent.EXTRA_TEXT, "报告请查收"));
            AppDriver.tap(d.next(SystemShareActivity.class), R.id.rl_create_new_chat);
            ChooseContactActivity choose = d.next(ChooseContactActivity.class);
            // Picks through the enterprise directory: department row 2, then its first contact,
            // using DirectoryTest's row helper.
            AppDriver.tap(choose, R.id.ll_ent_name_layout);
            DirectoryTest.tapRow(choose, R.id.dept_list, 2);
            DirectoryTest.tapRow(choose, R.id.grp_contact_list, 0);
            AppDriver.tap(choose, R.id.tv_activity_right);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            d.leave(first);
            d.next(MsgChatActivity.class);
            // The file reaches the new contact as a binary frame. It is polled from gotBinary and
            // parsed with ServerSendReqMediaImReq.readBody.
            AppDriver.idleUntil(() -> !huang.gotBinary.isEmpty());
            ServerSendReqMediaImReq card = new ServerSendReqMediaImReq();
            card.readBody(huang.gotBinary.poll());
            // The frame's content bytes are GBK-encoded JSON for a SmallVideoReq, whose file name
            // is checked.
            assertEquals("report.txt", new Gson().fromJson(new String(card.getContent(), "GBK"), SmallVideoReq.class).getFileName());
            AppDriver.idleUntil(() -> huang.got.stream().anyMatch(frame -> frame.contains("报告请查收")));
            // The text of this share arrives as a separate frame with command 265.
            assertEquals("报告请查收", huang.nextCmd(265).get("content").getAsString());
        }
    }
}
