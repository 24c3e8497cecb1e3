package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.ServerOfflineImRsp;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineImReq;
import com.melbevex.txl.protocol.message.im.ServerSendImReq;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two contacts chat through the IM stand-in with the app's protocol classes and frame codec, until
 * net/WebSocketManager comes into the build and takes the place of one of them.
 */
public class ImChatTest {
    private StandIns standIns;

    /** A contact's WebSocket, with the frames it gets decoded as the app decodes them. */
    private static class Phone extends WebSocketClient {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

        Phone(Enterprise.Contact c, String token) {
            super(URI.create("ws://127.0.0.1:" + StandIns.MSG_PORT + "/IMServer/" + c.ent.entId + "/" + c.contactId
                    + "/" + token + "/8896391982563141749?clientType=0&clientVersion=1.0.1&mobSerNum=0"));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String frame) {
            got.add(XorBase64Codec.decodeGbkBase64(frame));
        }

        @Override
        public void onMessage(ByteBuffer frame) {
            byte[] body = new byte[frame.remaining()];
            frame.get(body);
            got.add(XorBase64Codec.xorWithKey(body));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            got.add(code);
        }

        @Override
        public void onError(Exception ex) {
        }

        void send(Object message) {
            send(XorBase64Codec.encodeGbkBase64(new Gson().toJson(message)));
        }

        <T> T next(Class<T> type) throws InterruptedException {
            Object frame = got.poll(5, TimeUnit.SECONDS);
            assertNotNull("nothing came", frame);
            return frame instanceof String ? new Gson().fromJson((String) frame, type) : type.cast(frame);
        }
    }

    private Phone connect(long contactId) throws InterruptedException {
        Enterprise.Contact c;
        String token;
        synchronized (standIns.enterprise) {
            c = Enterprise.contact(standIns.enterprise.enterprises.get(0), contactId);
            token = standIns.enterprise.newSsoToken(c);
        }
        Phone phone = new Phone(c, token);
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        return phone;
    }

    private static ClientSendImReq chat(int seq, String text) {
        ClientSendImReq req = new ClientSendImReq(264);
        req.setSeq(seq);
        req.setConversationId("10001_10002");
        req.setRecipientIds(new String[]{"3_10001", "3_10002"});
        req.setContent(text);
        req.setMsgId("10001_" + seq);
        return req;
    }

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stop() throws Exception {
        standIns.close();
    }

    @Test
    public void aChatToAnOfflineContactArrivesWhenItConnectsAndOnlineChatsAtOnce() throws Exception {
        Phone one = connect(10001);
        one.send(chat(7, "下午三点开会"));
        assertEquals(33032, one.next(Response.class).getCmd());

        Phone two = connect(10002);
        ServerReqOfflineImReq offline = new ServerReqOfflineImReq();
        offline.readBody(two.next(byte[].class));
        assertEquals(313, offline.getCmd());
        assertEquals("10001_10002", offline.getConversationId());
        assertEquals(10001, offline.getOfflineImList().get(0).getSenderId());
        assertEquals("下午三点开会", new String(offline.getOfflineImList().get(0).getContent(), Charset.forName("GBK")));
        ServerOfflineImRsp ack = new ServerOfflineImRsp(33081);
        ack.setConversationId("10001_10002");
        ack.setSeqs(new int[]{offline.getOfflineImList().get(0).getSeq()});
        two.send(ack);

        ClientSendImReq answer = chat(3, "好的");
        answer.setMsgId("10002_3");
        two.send(answer);
        assertEquals(33032, two.next(Response.class).getCmd());
        ServerSendImReq got = one.next(ServerSendImReq.class);
        assertEquals(265, got.getCmd());
        assertEquals("好的", got.getContent());
        assertEquals(Long.valueOf(10002), got.getSenderId());

        // acknowledged, the offline chat is not delivered again; a second login closes the first with 1008
        Phone again = connect(10002);
        assertEquals(Integer.valueOf(1008), two.next(Integer.class));
        assertFalse(again.got.poll(300, TimeUnit.MILLISECONDS) instanceof byte[]);
    }
}
