/*
 * Robolectric tests drive the chat screen through its own views and check both what a connected
 * OtherPhone receives (JSON frames in got, binary bodies in gotBinary) and what the chat list
 * shows after that phone answers. The static helpers carry the shared steps: chatFromCard and more
 * navigate, back hands a finished screen's result to the chat, next and signalType wait for
 * frames, and echo, reply and signal answer from the other side. Nothing arrives or redraws until
 * the main looper runs, so each check follows AppDriver.idleUntil or an explicit idle. Each test
 * holds its AppDriver in try-with-resources, so it is closed when the test ends, even after a
 * failed assertion.
 */
package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.dialog.AudioToStringDialog;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.AudioRecordChecker;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.ClientWebRTCCMDReq;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.CameraApp;
import standin.OtherPhone;

/** The chat screen as its user drives it, against the IM stand-in, with another contact's phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatTest {

    /** From the directory: the department's row, the contact's card, its message button. */
    static MsgChatActivity chatFromCard(AppDriver d, MsgMainActivity messages, int contactRow) throws Exception {
        // Starts from the messages screen and switches to the contact tab; the returned
        // GroupMainActivity is the screen that tab shows.
        GroupMainActivity contacts = d.tab(messages, R.id.rl_tab_contact, GroupMainActivity.class);
        // Department row 0 is always opened, so contactRow indexes the contacts of that first
        // department only.
        shadowOf((ListView) contacts.findViewById(R.id.group_dept_list)).performItemClick(0);
        DeptOrContactActivity dept = d.next(DeptOrContactActivity.class);
        ListView list = dept.findViewById(R.id.group_contact_list);
        // The item click runs first; the message button is then looked up inside that row's child
        // view, which matches adapter position contactRow only while the list is unscrolled.
        shadowOf(list).performItemClick(contactRow);
        list.getChildAt(contactRow).findViewById(R.id.item_btn_commit).performClick();
        return d.next(MsgChatActivity.class);
    }

    /** The next text frame with the cmd that the other phone gets from what the app does meanwhile. */
    static JsonObject next(OtherPhone other, int cmd) throws Exception {
        // Blocks until some received frame's text contains "cmd":<cmd>, so the nextCmd call below
        // finds the frame instead of reading a queue that is still empty.
        AppDriver.idleUntil(() -> other.got.stream().anyMatch(frame -> frame.contains("\"cmd\":" + cmd)));
        return other.nextCmd(cmd);
    }

    /** The type of the next call signal the other phone gets. */
    static String signalType(OtherPhone other) throws Exception {
        // A 301 frame's content field is itself a JSON string, so it is parsed a second time with
        // org.json to read its type, for example "start", "offer", "candidate" or "bye".
        return new JSONObject(next(other, 301).get("content").getAsString()).getString("type");
    }

    /** The last row of the chat's list, once the list shows it. */
    static Chat last(ListView list) {
        // Reads the adapter, not the child views, so the row is seen before it is drawn; the list
        // must hold at least one row, since an empty one would ask for position -1.
        return (Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    @Test
    public void textAndEmojiGoBothWaysAreReadAndCopiedOrDeletedByALongPress() throws Exception {
        // Every test in this class opens its own driver here, and each session starts again from
        // the login.
        try (AppDriver d = new AppDriver()) {
            // The other phone joins as 10001, the sender id its frames and message ids carry
            // below.
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            AppDriver.type(chat, R.id.chat_editmessage, "hello");
            AppDriver.tap(chat, R.id.chat_send);
            // The typed text reaches the other phone as a 265 frame whose content field is the
            // text unchanged.
            JsonObject got = other.nextCmd(265);
            assertEquals("hello", got.get("content").getAsString());
            ListView list = chat.findViewById(R.id.chat_list);
            // Status 1 is set only after the send is acknowledged, so the test waits for it; the
            // assertion after it turns a timeout into a clear failing value.
            AppDriver.idleUntil(() -> last(list).getStatus() == 1);
            assertEquals(1, last(list).getStatus());

            // an emoji from the pager
            AppDriver.tap(chat, R.id.iv_emoji);
            ViewPager pager = chat.findViewById(R.id.vp_emoji);
            // Advances the looper clock by 1.1 s so delayed work posted while the emoji panel
            // opens runs before the grid is looked up.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
            GridView page = pager.findViewById(R.id.gv_emoji);
            shadowOf(page).performItemClick(0);
            AppDriver.tap(chat, R.id.chat_send);
            AppDriver.tap(chat, R.id.iv_emoji);
            got = other.nextCmd(265);
            // The first cell of the emoji grid is sent as this code string, not as an image.
            assertEquals(".0emoji001@2x.", got.get("content").getAsString());

            // the reply appears, and the other side asking whether it was read is told it was
            ClientSendImReq reply = new ClientSendImReq(264);
            reply.setSeq(7);
            reply.setConversationId(got.get("conversationId").getAsString());
            reply.setRecipientIds(new Gson().fromJson(got.get("recipientIds"), String[].class));
            reply.setContent("hi there");
            // This message id is what the read query below refers to.
            reply.setMsgId("10001_7_1");
            other.sendJson(reply);
            AppDriver.idleUntil(() -> "hi there".equals(last(list).getContent()));
            assertEquals("hi there", last(list).getContent());
            // Lets the list bind the reply's row before the read query arrives, so the app can
            // match the query against a message it already shows.
            shadowOf(getMainLooper()).idle();
            // The other side asks with cmd 315 whether 10002 read message 10001_7_1; the app must
            // answer with its own 315 frame naming itself as sender and isReaded 1.
            MsgReadedReq asked = new MsgReadedReq();
            asked.setCmd(315);
            asked.setSeq(8);
            asked.setMsgId("10001_7_1");
            asked.setSendId("10001");
            asked.setRecipientIds(new String[]{"10002"});
            asked.setConversationId(reply.getConversationId());
            other.sendJson(asked);
            JsonObject read = next(other, 315);
            assertEquals("10002", read.get("sendId").getAsString());
            assertEquals(1, read.get("isReaded").getAsInt());

            // a long press copies the reply, another deletes the first message
            list.getChildAt(2).findViewById(R.id.chat_content).performLongClick();
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_copy).performClick();
            assertEquals("hi there", chat.getSystemService(ClipboardManager.class).getText().toString());
            list.getChildAt(0).findViewById(R.id.chat_content).performLongClick();
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
            // Deleting row 0 leaves two rows, and the emoji moves up to position 0.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(".0emoji001@2x.", ((Chat) list.getAdapter().getItem(0)).getContent());
        }
    }

    @Test
    public void aDraftStaysOnTheRecentRowAndComesBack() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            MsgChatActivity chat = chatFromCard(d, messages, 0);
            // The text is typed but never sent, so leaving the screen has to keep it as a draft.
            AppDriver.type(chat, R.id.chat_editmessage, "half a thought");
            AppDriver.tap(chat, R.id.back_btn);
            // Back alone does not end the activity under Robolectric, so the driver leaves it to
            // bring the messages screen forward.
            d.leave(chat);
            ListView recents = messages.findViewById(R.id.listView);
            // Lets the recents list rebind with the saved draft before its row 0 is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("half a thought", ((TextView) recents.getChildAt(0).findViewById(R.id.msg_content_draft)).getText().toString());
            // Reopening the chat from its recent row must put the draft back into the input box.
            shadowOf(recents).performItemClick(0);
            chat = d.next(MsgChatActivity.class);
            assertEquals("half a thought", ((TextView) chat.findViewById(R.id.chat_editmessage)).getText().toString());
        }
    }

    @Test
    public void groupMentionIsSentAndTheReadStatusShowsWhoReadIt() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone lina = OtherPhone.connect(d.standIns, 1001, 10003);
            // Logs in with the BOTH account, whose group list is reached from the contact tab.
            GroupMainActivity contacts = d.tab(d.logIn(AppDriver.BOTH, "123456", 0), R.id.rl_tab_contact, GroupMainActivity.class);
            AppDriver.tap(contacts, R.id.rl_my_group);
            GroupAndContactActivity groups = d.next(GroupAndContactActivity.class);
            shadowOf((ListView) groups.findViewById(R.id.lv_my_group)).performItemClick(0);
            MsgChatActivity chat = d.next(MsgChatActivity.class);

            // @ offers the group's members; the one picked goes into the text
            AppDriver.type(chat, R.id.chat_editmessage, "@");
            PopupWindow members = shadowOf(d.app).getLatestPopupWindow();
            ListView offered = members.getContentView().findViewById(R.id.lv_msg_search_list);
            // Scans the offered rows until the wanted member's name; there is no bound, so that
            // member must be in the list.
            int row = 0;
            while (!"李娜".equals(((SelectedContact) offered.getAdapter().getItem(row)).selected_contact_name)) {
                row++;
            }
            shadowOf(offered).performItemClick(row);
            // Re-types the whole box: the text the pick left there, which already holds the
            // mention and a space, followed by the rest of the message.
            AppDriver.type(chat, R.id.chat_editmessage, ((TextView) chat.findViewById(R.id.chat_editmessage)).getText() + "see you at nine");
            AppDriver.tap(chat, R.id.chat_send);
            GroupReqChatMsgReq got = new GroupReqChatMsgReq();
            // A group message reaches the member's phone as a binary body; poll waits up to 10
            // seconds and gives null if none comes.
            got.readBody(lina.gotBinary.poll(10, TimeUnit.SECONDS));
            // The message bytes are GBK-encoded, so they are decoded with that charset before
            // comparing.
            assertEquals("@李娜 see you at nine", new String(got.getImList().get(0).getContent(), "GBK"));

            // sent: its read status lists the three members unread, until one of them reads it
            ListView list = chat.findViewById(R.id.chat_list);
            // Captured before waiting, so the lambda below watches that same Chat object change
            // its status.
            Chat sent = (Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            AppDriver.idleUntil(() -> sent.getStatus() == 1);
            // Lets the list redraw the sent row so its read-state view exists before the click.
            shadowOf(getMainLooper()).idle();
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_check_state).performClick();
            MsgReadStatusActivity status = d.next(MsgReadStatusActivity.class);
            // Opening the status screen makes the app send a MsgReadedReq query, and the member's
            // phone receives it; its message id must be the sent one.
            MsgReadedReq asked = lina.next(MsgReadedReq.class);
            assertEquals(sent.getMsgId(), asked.getMsgId());
            // The member answers by turning the query around: type 1, the recipient becomes the
            // original sender and the sender becomes 10003, with a receive time added.
            asked.setType(1);
            asked.setRecipientIds(new String[]{asked.getSendId()});
            asked.setSendId("10003");
            asked.setReciveTime("20261216080000");
            lina.sendJson(asked);
            TextView read = status.findViewById(R.id.tv_readed);
            // One answer out of three members gives read 1 and unread 2.
            AppDriver.idleUntil(() -> "已读(1)".equals(read.getText().toString()));
            assertEquals("已读(1)", read.getText().toString());
            assertEquals("未读(2)", ((TextView) status.findViewById(R.id.tv_not_read)).getText().toString());

            // the members' numbers to call
            AppDriver.tap(chat, R.id.chat_phone_call);
            GridView numbers = d.next(MsgChatPhoneActivity.class).findViewById(R.id.gv_phone_call);
            // One number is listed per member, three here.
            assertEquals(3, numbers.getAdapter().getCount());
            shadowOf(numbers).performItemClick(0);
            // Tapping a number starts an activity whose data is a tel: URI for that number.
            assertEquals("tel:13800000003", shadowOf(d.app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void olderMessagesPageInWhenTheListIsPulledToTheTop() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            // Sends 25 messages, numbered 1 to 25, on one conversation; seq and message id change
            // with i so each one is kept as a separate row.
            for (int i = 1; i <= 25; i++) {
                ClientSendImReq chat = new ClientSendImReq(264);
                chat.setSeq(i);
                chat.setConversationId("10001_10002");
                chat.setRecipientIds(new String[]{"3_10001", "3_10002"});
                chat.setContent("message " + i);
                chat.setMsgId("10001_" + i + "_1");
                other.sendJson(chat);
            }
            ListView recents = messages.findViewById(R.id.listView);
            // Waits until the recent row shows the newest message, so all 25 have been stored
            // before the chat opens.
            AppDriver.idleUntil(() -> recents.getChildCount() > 0
                    && "message 25".equals(((TextView) recents.getChildAt(0).findViewById(R.id.msg_content)).getText().toString()));
            shadowOf(recents).performItemClick(0);
            MsgChatActivity chat = d.next(MsgChatActivity.class);
            ListView list = chat.findViewById(R.id.chat_list);
            // The chat opens with the newest 20 only: 25 - 20 + 1 = 6, so the first row is
            // "message 6".
            assertEquals(20, list.getAdapter().getCount());
            assertEquals("message 6", ((Chat) list.getAdapter().getItem(0)).getContent());

            // Scrolls to the top and then calls the scroll listener directly with
            // SCROLL_STATE_IDLE, the event a pull to the top would deliver.
            list.setSelection(0);
            shadowOf(getMainLooper()).idle();
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The remaining five messages are added in front, so row 0 becomes "message 1" while
            // the last row is still "message 25".
            assertEquals("message 1", ((Chat) list.getAdapter().getItem(0)).getContent());
            assertEquals("message 25", last(list).getContent());
        }
    }

    /** Taps an entry of the chat's "more" panel (its MsgMore id) and gives the screen it opens. */
    static <T extends Activity> T more(AppDriver d, MsgChatActivity chat, int entry, Class<T> screen) throws Exception {
        // Opens the "more" panel first, since the grid is clicked inside it.
        AppDriver.tap(chat, R.id.iv_add);
        GridView panel = chat.findViewById(R.id.gv_msg_more);
        // Grid positions start at 0 while MsgMore ids start at 1, so entry 3 clicks position 2.
        shadowOf(panel).performItemClick(entry - 1);
        return d.next(screen);
    }

    /** Hands the result of a screen that finished itself back to the chat that started it. */
    static void back(AppDriver d, Activity finished, MsgChatActivity chat) {
        // Delivers the finished screen's result to the chat as its activity result, with the
        // intent that started that screen; the driver then leaves the finished screen.
        shadowOf(chat).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        d.leave(finished);
    }

    /** The other phone takes the next media message (312) and sends it back to the chat as its own (311). */
    static ServerSendReqMediaImReq echo(OtherPhone other) throws Exception {
        // The echo is a second copy of the sent media, so the chat then shows two rows for one
        // send.
        ServerSendReqMediaImReq got = received(other);
        reply(other, got);
        return got;
    }

    /** The next media message (312) the other phone takes. */
    static ServerSendReqMediaImReq received(OtherPhone other) throws Exception {
        ServerSendReqMediaImReq got = new ServerSendReqMediaImReq();
        // Waits up to 10 seconds; a null body fails with the message below instead of failing
        // later inside readBody.
        byte[] body = other.gotBinary.poll(10, TimeUnit.SECONDS);
        assertNotNull("no media came", body);
        got.readBody(body);
        return got;
    }

    /** The other phone sends a media message it got back to the chat as its own (311). */
    static void reply(OtherPhone other, ServerSendReqMediaImReq got) {
        // Built as a 311 media message that copies the received type, image type, length in
        // seconds and content, so the app sees the same media coming from the other side.
        ClientSendReqMediaImReq back = new ClientSendReqMediaImReq(311);
        back.setSeq(9);
        back.setConversationId(got.getConversationId());
        back.setRecipientIds(got.getRecipientIds());
        back.setType(got.getType());
        back.setImgType(got.getImgType());
        back.setSecond(got.getSecond());
        back.setContent(got.getContent());
        // The message id ends with the media type, so echoes of different kinds of media carry
        // different ids.
        back.setMsgId("10001_9_" + got.getType());
        // The encoded body goes through XorBase64Codec.xorWithKey before being sent raw, the form
        // in which the app reads incoming media frames.
        other.send(XorBase64Codec.xorWithKey(back.writeBody()));
    }

    @Test
    public void aLocationGoesToTheOtherSideAndItsOwnOpensOnTheMap() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            LocationActivity place = placePicker(d, chat);
            // The right-hand header button confirms the place chosen in the picker.
            AppDriver.tap(place, R.id.tv_activity_right);
            back(d, place, chat);
            // A location's content is GBK-encoded JSON, parsed with fastjson into a Location whose
            // address is then checked.
            Location sent = JSON.parseObject(new String(echo(other).getContent(), "GBK"), Location.class);
            assertEquals("北京市海淀区示范路39.98", sent.address);

            ListView list = chat.findViewById(R.id.chat_list);
            // Two rows: the location sent and its echo.
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2);
            shadowOf(getMainLooper()).idle();
            // The last child is the echo; tapping it opens the map with that Location passed as
            // the "location" extra.
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_location_content).performClick();
            MapActivity map = d.next(MapActivity.class);
            assertEquals(sent.address, ((Location) map.getIntent().getSerializableExtra("location")).address);
        }
    }

    /** The chat's place picker at 39.98, 116.31, once it lists the places nearby. */
    private static LocationActivity placePicker(AppDriver d, MsgChatActivity chat) throws Exception {
        // Sets the device position first, so the picker's nearby search runs around 39.98, 116.31.
        SigninTest.at(d, 39.98, 116.31);
        LocationActivity place = more(d, chat, 3, LocationActivity.class);
        ListView places = place.findViewById(R.id.listview);
        // The picker counts as ready only once the nearby search has filled the list.
        AppDriver.idleUntil(() -> places.getAdapter().getCount() > 0);
        return place;
    }

    /** The place picker left while its nearby search is still on its way: the late answer finds no screen and is dropped. */
    @Test
    public void leavingThePlacePickerBeforeItsSearchAnswers() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            LocationActivity place = placePicker(d, chat);
            // Tapping this category starts another nearby search, and the screen is left before
            // its answer comes.
            AppDriver.tap(place, R.id.layout_eatting);
            AppDriver.tap(place, R.id.rl_left);
            d.leave(place);
            // Running the looper delivers the late answer; the test passes only if it arrives
            // without failing and the picker ends destroyed.
            shadowOf(getMainLooper()).idle();
            assertTrue(place.isDestroyed());
        }
    }

    @Test
    public void aPhotoGoesBothWaysOpensFullScreenAndIsForwardedToAnotherChat() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // Two phones: 10001 is the chat partner and 10012 is the contact the photo is later
            // forwarded to.
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001), third = OtherPhone.connect(d.standIns, 1001, 10012);
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            // The third phone writes first so that a recent chat with 10012 exists for the forward
            // screen to list.
            ClientSendImReq hello = new ClientSendImReq(264);
            hello.setSeq(1);
            hello.setConversationId("10002_10012");
            hello.setRecipientIds(new String[]{"3_10002", "3_10012"});
            hello.setContent("hello from Sun");
            hello.setMsgId("10012_1_1");
            third.sendJson(hello);
            ListView recents = messages.findViewById(R.id.listView);
            AppDriver.idleUntil(() -> recents.getAdapter().getCount() > 0);
            MsgChatActivity chat = chatFromCard(d, messages, 0);

            // Installs the camera app that answers the capture intent, so the preview screen can
            // receive a picture.
            CameraApp.install();
            ChatPhotoPreviewActivity preview = more(d, chat, 2, ChatPhotoPreviewActivity.class);
            // The 64x48 bitmap is the photo the camera returns.
            CameraApp.shoot(preview, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            AppDriver.tap(preview, R.id.tv_activity_right);
            back(d, preview, chat);
            byte[] photo = echo(other).getContent();
            // The photo's first two bytes must be 0xFF 0xD8, the JPEG start marker, so it is sent
            // as a JPEG.
            assertEquals((byte) 0xFF, photo[0]);
            assertEquals((byte) 0xD8, photo[1]);

            // the picture that came back opens full screen
            ListView list = chat.findViewById(R.id.chat_list);
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2);
            shadowOf(getMainLooper()).idle();
            // The last child is the echoed photo; clicking it shows the full-screen pager inside
            // the chat.
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_picture).performClick();
            assertNotNull(chat.findViewById(R.id.vp_img_picture));

            // a long press forwards the photo sent to the recent chat with the third contact, where it arrives
            list.getChildAt(list.getChildCount() - 2).findViewById(R.id.chat_picture).performLongClick();
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_send).performClick();
            SystemShareActivity share = d.next(SystemShareActivity.class);
            ListView chats = share.findViewById(R.id.lv_recent);
            // Finds the recent chat whose members include 10012; it must be listed, as the loop
            // has no bound.
            int row = 0;
            while (!((Recent) chats.getAdapter().getItem(row)).getMembers().contains("10012")) {
                row++;
            }
            shadowOf(chats).performItemClick(row);
            // The forward asks for confirmation in a dialog before sending.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            d.next(MsgChatActivity.class);
            ServerSendReqMediaImReq forwarded = new ServerSendReqMediaImReq();
            forwarded.readBody(third.gotBinary.poll(10, TimeUnit.SECONDS));
            // The third phone receives media type 2 with content as long as the photo that was
            // sent.
            assertEquals(2, forwarded.getType());
            assertEquals(photo.length, forwarded.getContent().length);
        }
    }

    @Test
    public void aFilePickedGoesThroughTheFileServerAndShowsAsSent() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            // 300000 bytes from Random with seed 7, so the file's content is the same on every
            // run.
            byte[] bytes = new byte[300000];
            new Random(7).nextBytes(bytes);
            ChatFileTest.send(d, chat, "plan.txt", bytes);

            // the file goes up to the file server; then the other side gets its card
            AppDriver.idleUntil(() -> !other.gotBinary.isEmpty());
            ServerSendReqMediaImReq card = new ServerSendReqMediaImReq();
            // The queue is known to hold a body here, so poll needs no timeout.
            card.readBody(other.gotBinary.poll());
            assertEquals(10, card.getType());
            // The card's content is GBK-encoded JSON that Gson parses into a SmallVideoReq giving
            // the file's name and length.
            SmallVideoReq offer = new Gson().fromJson(new String(card.getContent(), "GBK"), SmallVideoReq.class);
            assertEquals("plan.txt", offer.getFileName());
            assertEquals(bytes.length, offer.getFileLength());

            ListView list = chat.findViewById(R.id.chat_list);
            // Gives the list 1.5 s on the looper clock to move the file row to its final state,
            // uploadState 3.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(3, last(list).getFile().uploadState);
            TextView status = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_file_status);
            assertEquals("传输完成", status.getText().toString());
        }
    }

    /** The other phone's call signal (300) to the app's user. */
    static void signal(OtherPhone other, String content) {
        ClientWebRTCCMDReq signal = new ClientWebRTCCMDReq();
        // A 300 frame from 10001 to 10002 whose content is the JSON signal string passed in.
        signal.setCmd(300);
        signal.setSenderId(10001);
        signal.setRecipientId(10002);
        signal.setContent(content);
        other.sendJson(signal);
    }

    @Test
    public void aVoiceCallRingsIsAnsweredHungUpAndLeavesItsRecord() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            // The ringtone player needs media info to prepare; a 3000 ms sound lets it start.
            ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the ringtones play
            VideoCallActivity call = more(d, chat, 6, VideoCallActivity.class);
            // Starting the call makes the app send "start" and then "offer" to the other phone, in
            // that order.
            assertEquals("start", signalType(other));
            assertEquals("offer", signalType(other));

            // the other side answers over the IM server; the call connects and counts its time
            signal(other, "{\"type\":\"answer\",\"sdp\":\"v=0\"}");
            signal(other, "{\"type\":\"candidate\",\"label\":0,\"id\":\"audio\",\"sdp\":\"candidate:1 1 udp 1 127.0.0.1 9 typ host\"}");
            TextView status = call.findViewById(R.id.tv_status);
            // The status text changes to mm:ss once the call is connected and its timer runs.
            AppDriver.idleUntil(() -> status.getText().toString().matches("\\d\\d:\\d\\d"));
            AppDriver.tap(call, R.id.iv_video_reject_center);
            String signal;
            // Candidate signals may still be on their way after hanging up, so they are skipped
            // until a different type arrives, which must be "bye".
            do {
                signal = signalType(other);
            } while ("candidate".equals(signal));
            assertEquals("bye", signal);
            // The call screen's result goes back to the chat, which then adds a record of the
            // call.
            back(d, call, chat);

            // the call's record lands in the chat
            ListView list = chat.findViewById(R.id.chat_list);
            // The record is a row of type 8 whose content JSON has resultType 1.
            assertEquals(8, last(list).getType());
            assertEquals(1, new JSONObject(last(list).getContent()).getInt("resultType"));
        }
    }

    @Test
    public void aVoiceMessageHeldAndReleasedReachesTheOtherSideASlideUpCancelsItAndOneReceivedPlays() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            shadowOf(d.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // Robolectric's smallest buffer for 44.1 kHz stereo is no whole number of frames, which a device's is
            AudioRecordChecker.sampleRate = 16000;
            // Switches the input to the hold-to-talk button.
            AppDriver.tap(chat, R.id.iv_radio);
            Button talk = chat.findViewById(R.id.btn_talk);
            byte[] voice = "#!AMR\n0123456789".getBytes("ISO-8859-1");

            // held for more than a second, then released: sent
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Field recording = MsgChatActivity.class.getDeclaredField("fileSoundPath");
            recording.setAccessible(true);
            // Writing the bytes after the press and before the release makes them the content the
            // release sends.
            Files.write(new File((String) recording.get(chat)).toPath(), voice); // what the microphone recorded
            // A real sleep, since the hold has to last more than one second for the message to be
            // sent.
            Thread.sleep(1100);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            // A voice message is media type 1, and its content is the file's bytes unchanged.
            ServerSendReqMediaImReq got = echo(other);
            assertEquals(1, got.getType());
            assertArrayEquals(voice, got.getContent());

            // held, slid up and released: nothing goes
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(1100);
            // Moving to y -200 before releasing there cancels the recording.
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -200, 0));
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -200, 0));
            ListView list = chat.findViewById(R.id.chat_list);
            // Still two rows, the voice message and its echo, so the cancelled one added nothing.
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(1, last(list).getType());

            // the one that came back plays when tapped, from the file it was saved to
            ShadowMediaPlayer.setMediaInfoProvider(played -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            shadowOf(getMainLooper()).idle();
            list.getChildAt(1).findViewById(R.id.chat_content).performClick();
            // The adapter owns the player; ChatMediaTest.field reads the chat's private
            // chatAdapter to reach it.
            MediaPlayer player = ((MsgChatAdapter) ChatMediaTest.field(chat, "chatAdapter")).mMediaPlayer;
            assertTrue(player.isPlaying());
            // The row's content holds the saved file's path from its first '/', so the substring
            // from there is the path.
            String saved = last(list).getContent().substring(last(list).getContent().indexOf('/'));
            assertEquals(DataSource.toDataSource(saved), shadowOf(player).getDataSource());
            // The saved file must hold exactly the bytes that were recorded and echoed.
            assertArrayEquals(voice, Files.readAllBytes(new File(saved).toPath()));

            // held down, 转文字 shows its words (the recognizer ends them with a comma the chat leaves out)
            d.standIns.speech.says(voice, "明天上午开会，");
            shadowOf(d.app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001"); // the phone's IMEI, Baidu's cuid
            list.getChildAt(1).findViewById(R.id.chat_content).performLongClick();
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_to_text).performClick();
            // The dialog opens only after the recognizer answers, so the test waits for it.
            AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AudioToStringDialog);
            TextView words = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
            // The chat shows the words with the trailing comma removed.
            assertEquals("明天上午开会", words.getText().toString());
        }
    }
}
