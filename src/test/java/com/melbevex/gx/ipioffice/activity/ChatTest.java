package com.melbevex.gx.ipioffice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import java.time.Duration;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;

import com.google.gson.JsonObject;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.OtherPhone;

/** The chat screen as its user drives it, against the IM stand-in, with another contact's phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatTest {

    /** From the directory: the department's row, the contact's card, its message button. */
    static MsgChatActivity chatFromCard(AppDriver d, MsgMainActivity messages, int contactRow) throws Exception {
        GroupMainActivity contacts = d.tab(messages, R.id.rl_tab_contact, GroupMainActivity.class);
        shadowOf((ListView) contacts.findViewById(R.id.group_dept_list)).performItemClick(0);
        DeptOrContactActivity dept = d.next(DeptOrContactActivity.class);
        ListView list = dept.findViewById(R.id.group_contact_list);
        shadowOf(list).performItemClick(contactRow);
        list.getChildAt(contactRow).findViewById(R.id.item_btn_commit).performClick();
        return d.next(MsgChatActivity.class);
    }

    @Test
    public void textAndEmojiGoBothWays() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            AppDriver.type(chat, R.id.chat_editmessage, "hello");
            AppDriver.tap(chat, R.id.chat_send);
            JsonObject got = other.nextCmd(265);
            assertEquals("hello", got.get("content").getAsString());
            ListView list = chat.findViewById(R.id.chat_list);
            AppDriver.idleUntil(() -> ((Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getStatus() == 1);
            assertEquals(1, ((Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getStatus());

            // an emoji from the pager
            AppDriver.tap(chat, R.id.iv_emoji);
            ViewPager pager = chat.findViewById(R.id.vp_emoji);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
            GridView page = pager.findViewById(R.id.gv_emoji);
            shadowOf(page).performItemClick(0);
            AppDriver.tap(chat, R.id.chat_send);
            got = other.nextCmd(265);

            // the reply
            ClientSendImReq reply = new ClientSendImReq(264);
            reply.setSeq(7);
            reply.setConversationId(got.get("conversationId").getAsString());
            reply.setRecipientIds(new Gson().fromJson(got.get("recipientIds"), String[].class));
            reply.setContent("hi there");
            reply.setMsgId("10001_7_1");
            other.sendJson(reply);
            AppDriver.idleUntil(() -> "hi there".equals(((Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent()));
            assertEquals("hi there", ((Chat) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent());
        }
    }

    @Test
    public void aDraftStaysOnTheRecentRowAndComesBack() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity messages = d.logIn(AppDriver.ONE, "abc123", 0);
            MsgChatActivity chat = chatFromCard(d, messages, 0);
            AppDriver.type(chat, R.id.chat_editmessage, "half a thought");
            AppDriver.tap(chat, R.id.back_btn);
            d.leave(chat);
            ListView recents = messages.findViewById(R.id.listView);
            shadowOf(getMainLooper()).idle();
            assertEquals("half a thought", ((TextView) recents.getChildAt(0).findViewById(R.id.msg_content_draft)).getText().toString());
            shadowOf(recents).performItemClick(0);
            chat = d.next(MsgChatActivity.class);
            assertEquals("half a thought", ((TextView) chat.findViewById(R.id.chat_editmessage)).getText().toString());
        }
    }
}
