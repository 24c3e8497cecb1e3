/*
 * Drives a discussion group and a fixed group end to end under Robolectric. The app is logged in
 * through AppDriver while an OtherPhone, connected as contact 10001 of enterprise 1001, records
 * what the app sends. Each step taps the real screens. Its result is checked on a screen, in
 * MessageDao, or in the next command of a given number that the other phone receives, so each
 * nextCmd call sits right after the action it checks. The static helpers wrap the contact chooser,
 * the hand-back of its result, the member grid's add cell, delete-mode ticking and confirm
 * dialogs.
 */
package com.melbevex.gx.ipioffice.activity;

import static com.melbevex.gx.ipioffice.activity.DirectoryTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChange;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChangeReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.OtherPhone;

/** Discussion and fixed groups as three contacts of the stand-in's data make and use them, 张伟 watching on his own phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GroupsTest {

    /** In the chooser: the company, a department's row, then its contacts' rows, and OK. */
    static void choose(Activity chooser, int deptRow, int... rows) throws InterruptedException {
        // Taps follow a user's order: company header, department row, each contact row, then the
        // title bar's right button to confirm. Rows are list positions, not contact ids.
        AppDriver.tap(chooser, R.id.ll_ent_name_layout);
        tapRow(chooser, R.id.dept_list, deptRow);
        // With no rows given, only the department is tapped before confirming.
        for (int row : rows) {
            tapRow(chooser, R.id.grp_contact_list, row);
        }
        AppDriver.tap(chooser, R.id.tv_activity_right);
    }

    /** The chooser's answer handed back to the screen that asked for it, as Android does when the chooser finishes. */
    private static void answer(Activity caller, Activity chooser) {
        // getNextStartedActivityForResult takes the request the caller made when it opened the
        // chooser. Call this once per chooser, and only after choose has set the chooser's result.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Taps the last cell of a member grid: the add button. */
    private static void tapAdd(Activity screen, int grid) {
        // The add cell follows the members: with three members the adapter holds four cells, and
        // position 3 is clicked.
        AdapterView<?> cells = screen.findViewById(grid);
        cells.performItemClick(null, cells.getAdapter().getCount() - 1, 0);
    }

    private static void confirm() {
        // Acts on whichever dialog was shown last, so it must come right after the tap that opened
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** In a member list in delete mode, ticks the member with that id. */
    private static void tick(Activity screen, long contactId) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lv_members);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are laid out again with their boxes
        // Every row whose contact id matches is clicked; an id not in the list clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SelectedContact) list.getAdapter().getItem(i)).selected_contact_id == contactId) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /**
     * Returns the chat it was given, so the call can wrap d.next(...).
     */
    private static MsgChatActivity send(AppDriver d, MsgChatActivity chat, String text) {
        AppDriver.type(chat, R.id.chat_editmessage, text);
        AppDriver.tap(chat, R.id.chat_send);
        return chat;
    }

    /** 王芳 makes a group of 张伟 and 孙丽 by a first chat, renames it (and sees 张伟's rename, on its QR card too), adds 黄强, removes him, pins, mutes and clears it, and leaves. */
    @Test
    public void discussionGroup() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone zhang = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            AppDriver.tap(messages, R.id.img_add);
            // The add button opens a popup window; its start-chat entry is clicked on the popup's
            // content view.
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_start_chat).performClick();
            // Department row 0 and contact rows 0 and 2 choose two contacts, which with the
            // logged-in user makes three members.
            choose(d.next(ChooseContactActivity.class), 0, 0, 2);
            MsgChatActivity chat = send(d, d.next(MsgChatActivity.class), "大家好");
            // The conversation id is read from command 265, which the first message delivers to
            // the other phone. Later checks compare against it.
            String conversation = zhang.nextCmd(265).get("conversationId").getAsString();

            AppDriver.tap(chat, R.id.chat_member);
            ChatMembersActivity members = d.next(ChatMembersActivity.class);
            AppDriver.tap(members, R.id.rl_discussion_group_name);
            Dialog rename = ShadowDialog.getLatestDialog();
            ((TextView) rename.findViewById(R.id.et_name)).setText("项目组");
            rename.findViewById(R.id.tv_yes).performClick();
            // The rename goes out as command 294, carrying the new name.
            assertTrue(zhang.nextCmd(294).toString().contains("项目组"));
            // A rename made by contact 10001 is built and sent from the other phone as a 294
            // request, so the members screen must apply a change it did not make.
            TempGroupInfoChange renamed = new TempGroupInfoChange();
            renamed.setConversationId(conversation);
            renamed.setSenderId(10001);
            renamed.setImGroupName("周会组");
            TempGroupInfoChangeReq byZhang = new TempGroupInfoChangeReq(294);
            byZhang.setList(List.of(renamed));
            zhang.sendJson(byZhang);
            TextView name = members.findViewById(R.id.tv_discussion_group_name);
            // The label only changes once the incoming message is handled. The assertion repeats
            // the condition, so a wait that runs out still fails.
            AppDriver.idleUntil(() -> "周会组".equals(name.getText().toString()));
            assertEquals("周会组", name.getText().toString());
            AppDriver.tap(members, R.id.ll_temp_group_qrcode);
            assertEquals("周会组", ((TextView) d.next(GroupQRCodeActivity.class).findViewById(R.id.tv_name)).getText().toString());

            tapAdd(members, R.id.gv_discussion_group_member);
            ChooseContactActivity chooser = d.next(ChooseContactActivity.class);
            // Department row 2, contact row 0 is contact 10008, as the targetId check below shows.
            choose(chooser, 2, 0);
            answer(members, chooser);
            // Command 275 lists one change for this conversation, with 10008 as its only target.
            JsonObject added = zhang.nextCmd(275).getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals(conversation, added.get("conversationId").getAsString());
            assertEquals("[10008]", added.get("targetId").toString());
            TextView count = members.findViewById(R.id.tv_discussion_group_member_count);
            // The count is 4: the three members the chat began with, plus 10008.
            AppDriver.idleUntil(() -> "4".equals(count.getText().toString()));
            assertEquals("4", count.getText().toString());

            AppDriver.tap(members, R.id.rl_discussion_group_members);
            TempGroupMembersActivity list = d.next(TempGroupMembersActivity.class);
            // The first tap on the right button turns on delete mode. The second submits the
            // ticked members, and confirm answers the dialog that follows.
            AppDriver.tap(list, R.id.tv_activity_right);
            tick(list, 10008);
            AppDriver.tap(list, R.id.tv_activity_right);
            confirm();
            // The removal reaches the other phone as command 275 with type 2.
            assertEquals(2, zhang.nextCmd(275).getAsJsonArray("list").get(0).getAsJsonObject().get("type").getAsInt());

            MessageDao chats = new MessageDao(d.app);
            // The local chat row of this conversation gives the id under which its pin, mute and
            // messages are stored.
            int uid = chats.getChatByConversation(conversation).getId();
            AppDriver.tap(members, R.id.ll_msg_chat_set_top);
            AppDriver.tap(members, R.id.ll_msg_chat_no_disturbing);
            // Each tap toggles one flag; both flags are read back from MessageDao, not from the
            // screen.
            assertTrue(chats.getRecentStatus(uid).isStick() && chats.getRecentStatus(uid).isDisturbing());
            AppDriver.tap(members, R.id.ll_clean_msg_chat);
            confirm();
            assertFalse(chats.hasMessages(uid));

            AppDriver.tap(members, R.id.bt_exit_discussion_group);
            confirm();
            // Leaving is sent as command 275 with type 3 and contact 10002 as its target.
            JsonObject left = zhang.nextCmd(275).getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals(3, left.get("type").getAsInt());
            assertEquals("[10002]", left.get("targetId").toString());
            zhang.close();
        }
    }

    /** 王芳 makes a fixed group with 张伟 and 孙丽 under my groups, chats in it, shows its QR card, renames it, adds 黄强, removes 孙丽 and dissolves it. */
    @Test
    public void fixedGroup() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone zhang = OtherPhone.connect(d.standIns, 1001, 10001);
            GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
            AppDriver.tap(contacts, R.id.rl_my_group);
            GroupAndContactActivity groups = d.next(GroupAndContactActivity.class);
            AppDriver.tap(groups, R.id.rl_right);
            NetGroupMainActivity create = d.next(NetGroupMainActivity.class);
            tapAdd(create, R.id.gv_net_group_member);
            ChooseContactActivity chooser = d.next(ChooseContactActivity.class);
            choose(chooser, 0, 0, 2);
            // The two chosen contacts are handed back to the creation screen before the name is
            // typed and the group is created.
            answer(create, chooser);
            AppDriver.type(create, R.id.et_net_group_name, "测试群");
            AppDriver.tap(create, R.id.tv_create_or_exit);
            // Creating a fixed group reaches the other phone as command 277; its rename, additions
            // and removals below arrive as 279.
            JsonObject invite = zhang.nextCmd(277);
            assertTrue(invite.toString().contains("测试群"));

            tapRow(groups, R.id.lv_my_group, 0);
            MsgChatActivity chat = send(d, d.next(MsgChatActivity.class), "群里好");
            // A group message reaches the other phone as a binary frame. poll returns null after
            // 10 seconds, which fails the assertion.
            assertNotNull(zhang.gotBinary.poll(10, TimeUnit.SECONDS));

            AppDriver.tap(chat, R.id.chat_member);
            NetGroupMainActivity group = d.next(NetGroupMainActivity.class);
            AppDriver.tap(group, R.id.ll_net_group_qrcode);
            GroupQRCodeActivity card = d.next(GroupQRCodeActivity.class);
            // The QR image is read back from the ImageView's bitmap and decoded with ZXing, so the
            // test checks what was encoded, not a label.
            Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
            // getPixels fills one ARGB int per pixel, row by row with the width as stride: the
            // layout RGBLuminanceSource takes.
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            // HybridBinarizer turns the luminance into black and white for QRCodeReader, and the
            // decoded text is parsed as a JSON object.
            JsonObject content = JsonParser.parseString(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText()).getAsJsonObject();
            assertEquals(1001, content.get("entId").getAsInt());
            assertEquals(1, content.get("isNetGroup").getAsInt());
            assertEquals("2002", content.get("conversationId").getAsString());

            AppDriver.tap(group, R.id.rl_net_group_name);
            Dialog rename = ShadowDialog.getLatestDialog();
            ((TextView) rename.findViewById(R.id.et_name)).setText("周会群");
            rename.findViewById(R.id.tv_yes).performClick();
            assertTrue(zhang.nextCmd(279).toString().contains("周会群"));
            tapAdd(group, R.id.gv_net_group_member);
            chooser = d.next(ChooseContactActivity.class);
            choose(chooser, 2, 0);
            answer(group, chooser);
            assertTrue(zhang.nextCmd(279).toString().contains("10008"));
            TextView count = group.findViewById(R.id.tv_member_number);
            AppDriver.idleUntil(() -> "4".equals(count.getText().toString()));
            assertEquals("4", count.getText().toString());

            AppDriver.tap(group, R.id.rl_discussion_group_members);
            NetGroupMembersActivity list = d.next(NetGroupMembersActivity.class);
            AppDriver.tap(list, R.id.tv_activity_right);
            // Contact 10012 is ticked for removal; the command that follows contains 10001.
            tick(list, 10012);
            AppDriver.tap(list, R.id.tv_activity_right);
            confirm();
            assertTrue(zhang.nextCmd(279).toString().contains("10001"));

            // On an existing group the same button ends it, after confirmation.
            AppDriver.tap(group, R.id.tv_create_or_exit);
            confirm();
            // The 279 command is awaited but not inspected, so the screen is only checked after
            // the other phone has been told.
            zhang.nextCmd(279);
            AppDriver.idleUntil(group::isFinishing);
            assertTrue(group.isFinishing());
            zhang.close();
        }
    }
}
