package com.melbevex.gx.ipioffice.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.MsgRemindDao;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.ContactDeptSync;
import com.melbevex.gx.ipioffice.sync.LoginRequest;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.StandInSyncTest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.ServerSendImReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.OtherPhone;
import standin.StandIns;

/**
 * Chats through the IM server (the stand-in) with a second contact on another phone: what was sent
 * while the app was offline reaches NotifyService's store when WebSocketManager connects, the two
 * chat both ways, and a login on another phone closes the app's connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class NotifyServiceTest {
    private StandIns standIns;
    private MainApplication app;

    /** Hands the task the sync classes post to the main looper to the test. */
    private static class Done extends ProgressTask {
        final BlockingQueue<ProgressTask> posted = new LinkedBlockingQueue<>();

        @Override
        public void run() {
            posted.add(this);
        }

        ProgressTask await() throws InterruptedException {
            until(() -> !posted.isEmpty());
            return posted.poll();
        }
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        standIns = StandIns.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        WebSocketManager.getInstance().logout();
        ServerSession.stopSession();
        standIns.close();
    }

    /** Logs in as the login screen does: 113, the server addresses (111), the SSO token (600) and the colleagues (218). */
    private void login(String mobile, String password) throws Exception {
        ServerSession.stopSession();
        Done done = new Done();
        assertTrue(new LoginRequest(app, done).requestLogin(mobile, password, 0, 1001, false));
        assertEquals(1, done.await().getStatus());
        LoginRsp rsp = (LoginRsp) done.getData();
        MainApplication.contactId = rsp.getContactId();
        MainApplication.mobile = mobile;
        app.setEntId(rsp.getEntId());
        app.getSharedPreferences("config", 0).edit().putLong("enterpriseID", rsp.getEntId())
                .putLong("contactId", rsp.getContactId()).commit();
        done = new Done();
        new ServerUrlRequest(app, done).requestServerUrl(3);
        assertEquals(1, done.await().getStatus());
        done = new Done();
        new TokenRequest(app, done).quickLogin();
        assertEquals(1, done.await().getStatus());
        done = new Done();
        new ContactDeptSync(app, done).syncContactFull();
        assertTrue(done.await().isEnabled());
    }

    /** The address the app dials, for a contact of enterprise 1001 and its SSO token. */
    private String url(long contactId, String token) {
        return "ws://" + app.getMsgIp() + ":" + app.getMsgPort() + "/IMServer/1001/" + contactId + "/" + token
                + "/8896391982563141749?clientType=0&clientVersion=1.0.1&mobSerNum=" + contactId;
    }

    private static ClientSendImReq chat(long from, int seq, String text) {
        ClientSendImReq req = new ClientSendImReq(264);
        req.setSeq(seq);
        req.setConversationId("10001_10002");
        req.setRecipientIds(new String[]{"3_10001", "3_10002"});
        req.setContent(text);
        req.setMsgId(from + "_" + seq + "_" + System.currentTimeMillis());
        return req;
    }

    /** The texts of the conversation's messages kept in the app's database. */
    private String texts() {
        MessageDao dao = new MessageDao(app);
        TranObject conversation = dao.getChatByConversation("10001_10002");
        StringBuilder texts = new StringBuilder();
        if (conversation != null) {
            List<Chat> chats = dao.getChatMessages(conversation.getId(), 0);
            for (Chat chat : chats) {
                texts.append(chat.getContent()).append(chat.getIsCome() == 0 ? "<" : ">").append(';');
            }
        }
        return texts.toString();
    }

    @Test
    public void chatSentWhileOfflineArrivesOnConnectAndChatsGoBothWays() throws Exception {
        // the other contact logs in on the other phone and writes while the app's user is away
        login("13800000002", "abc123");
        OtherPhone phone = new OtherPhone(url(10002, app.getSSOToken()));
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        phone.sendJson(chat(10002, 1, "明天九点开会"));
        assertEquals(33032, phone.next(Response.class).getCmd());

        // the app's user logs in; the service that keeps what comes in runs, and the app connects
        login("13800000001", "123456");
        MsgRemindDao reminds = new MsgRemindDao(app);
        reminds.insertDefaultRemind();
        app.setMsgRemind(reminds.getRemind());
        Robolectric.setupService(NotifyService.class);
        WebSocketManager socket = WebSocketManager.getInstance();
        socket.setApp(app);
        socket.connect();
        until(() -> texts().equals("明天九点开会<;"));

        // the app answers as the chat screen sends, and the other phone gets it
        socket.sendText(new Gson().toJson(chat(10001, 2, "好的，收到")));
        ServerSendImReq got = phone.next(ServerSendImReq.class);
        assertEquals(265, got.getCmd());
        assertEquals("好的，收到", got.getContent());
        assertEquals(Long.valueOf(10001), got.getSenderId());

        // and the other phone's answer comes in at once
        phone.sendJson(chat(10002, 3, "九点见"));
        until(() -> texts().equals("明天九点开会<;九点见<;"));

        // a login of the same user on another phone closes the app's connection (1008): it offers to log in again
        ActivityStackManager.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
        OtherPhone elsewhere = new OtherPhone(url(10001, app.getSSOToken()));
        assertTrue(elsewhere.connectBlocking(5, TimeUnit.SECONDS));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.isManualOffline());
    }
}
