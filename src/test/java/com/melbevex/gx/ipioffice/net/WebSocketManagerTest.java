/*
 * Drives WebSocketManager against a java_websocket server on a free loopback port and checks
 * traffic in both directions, then the close path. Frames the manager sends sit in the Peer's
 * queue exactly as received, so the test undoes the XOR itself (and, for text, the Base64 and GBK)
 * to prove they were scrambled. Frames the peer sends are scrambled the same way before they go
 * out. Listener calls are recorded together with their looper and collected by onMainLooper, which
 * pumps the Robolectric main looper between polls. The address, token and enterprise must be set
 * before connect, and an activity must be registered before the peer closes so a dialog can show.
 */
package com.melbevex.gx.ipioffice.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** WebSocketManager against a small IM peer: scrambled frames both ways, answers on the main looper, the close code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TcpConnectionTest.App.class)
public class WebSocketManagerTest {
    /** The IM server's side: keeps each frame as it came, scrambled. */
    private static class Peer extends WebSocketServer {
        /**
         * Holds the handshake's resource descriptor first, then each text frame as a String and
         * each binary frame as a byte[], in arrival order; next() takes them out in that same
         * order.
         */
        final BlockingQueue<Object> frames = new LinkedBlockingQueue<>();
        /**
         * Each accepted connection, so the test can answer and close from the server side.
         */
        final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
        /**
         * Released by onStart; the test waits on it because port 0 only becomes a real port once
         * the server is bound.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Peer() {
            // Port 0 lets the system choose a free port, so runs do not collide; the test reads
            // the chosen port back with getPort.
            super(new InetSocketAddress("127.0.0.1", 0));
            // Allows the server to bind an address that an earlier run's socket may still hold.
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // The path and query the client dialled, queued ahead of any frame so the first next()
            // returns it.
            frames.add(handshake.getResourceDescriptor());
            opened.add(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            frames.add(message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // Copies from position to limit, so the array has the exact frame length whatever
            // backs the buffer.
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            frames.add(bytes);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        Object next() throws InterruptedException {
            // Waits up to five seconds; a missing frame fails with the message below rather than
            // hanging.
            Object frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull("nothing came", frame);
            return frame;
        }
    }

    /** Runs the main looper until the listener has what it waits for. */
    private static Object[] onMainLooper(BlockingQueue<Object[]> got, int cmd) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            // Listener callbacks land on the main looper, which Robolectric does not run by
            // itself; idle() runs whatever is queued.
            shadowOf(getMainLooper()).idle();
            // Drains every result collected so far and drops those for other commands, so an
            // earlier unrelated callback cannot stall the wait.
            for (Object[] result; (result = got.poll()) != null; ) {
                if ((Integer) result[0] == cmd) {
                    return result;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + cmd);
    }

    @Test
    public void scrambledFramesReachThePeerAndItsAnswersTheListenersOnTheMainLooper() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        WebSocketManager manager = WebSocketManager.getInstance();
        BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        // Records the command, the decoded object and the looper the callback ran on; later checks
        // compare that looper with the main looper.
        ResultCallback listener = (cmd, data) -> got.add(new Object[]{cmd, data, Looper.myLooper()});
        Peer peer = new Peer();
        peer.start();
        try {
            // Without this wait, the port read below could come before the server is bound.
            assertTrue(peer.started.await(5, TimeUnit.SECONDS));
            app.setMsgIp("127.0.0.1");
            app.setMsgPort(peer.getPort());
            app.setSSOToken("sso-1");
            // The enterprise id is read from the "config" preferences; the first check expects
            // 1001 as the first segment after /IMServer.
            app.getSharedPreferences("config", 0).edit().putLong("enterpriseID", 1001).commit();
            MainApplication.contactId = 10001;
            manager.setApp(app);
            manager.addListener(listener);
            manager.connect();
            // Waiting for command 1000 also ensures the handshake reached the peer before its
            // queue is read.
            onMainLooper(got, 1000);
            assertTrue(((String) peer.next()).startsWith("/IMServer/1001/10001/sso-1/8896391982563141749?clientType=0"));
            WebSocket conn = peer.opened.poll(5, TimeUnit.SECONDS);

            // text: Base64 of the XOR'd GBK JSON
            ClientSendImReq chat = new ClientSendImReq(264);
            chat.setSeq(7);
            chat.setContent("下午三点开会");
            manager.sendText(new Gson().toJson(chat));
            String text = (String) peer.next();
            // The command number must not show through, which shows the JSON was not sent as is.
            assertFalse(text.contains("264"));
            // Undoes the steps in reverse: MIME Base64 decode, then XOR with the codec's key,
            // since XOR with the same key twice gives back the input.
            byte[] plain = XorBase64Codec.xorWithKey(Base64.getMimeDecoder().decode(text));
            // The bytes are read as GBK; the Chinese content only compares equal if the manager
            // encoded it that way.
            assertEquals("下午三点开会", new Gson().fromJson(new String(plain, "GBK"), ClientSendImReq.class).getContent());

            // binary: the XOR'd body
            ClientSendReqMediaImReq media = new ClientSendReqMediaImReq(311);
            media.setSeq(8);
            media.setConversationId("10001_10002");
            media.setRecipientIds(new String[]{"3_10002"});
            media.setImgType("jpg");
            media.setContent(new byte[]{1, 2, 3});
            media.setMsgId("10001_8");
            byte[] body = media.writeBody();
            // A copy is sent, so the original body stays intact for the comparisons below.
            manager.sendBytes(body.clone());
            byte[] scrambled = (byte[]) peer.next();
            assertFalse(java.util.Arrays.equals(body, scrambled));
            assertArrayEquals(body, XorBase64Codec.xorWithKey(scrambled));

            // the peer's text and binary answers reach the listener on the main looper
            Response ack = new Response(33032);
            ack.setSeq(7);
            // The peer scrambles its text the way the client's text was scrambled: GBK, then XOR,
            // then Base64.
            conn.send(XorBase64Codec.encodeGbkBase64(new Gson().toJson(ack)));
            Object[] answer = onMainLooper(got, 33032);
            assertEquals(7, ((Response) answer[1]).getSeq());
            // The frame arrived on the socket's thread, yet the callback must run on the main
            // looper.
            assertSame(getMainLooper(), answer[2]);
            ServerSendReqMediaImReq relayed = new ServerSendReqMediaImReq(312);
            relayed.setConversationId("10001_10002");
            relayed.setSenderId(10002);
            relayed.setSendTime("240301093000");
            relayed.setRecipientIds(new String[]{"3_10001"});
            relayed.setImgType("jpg");
            relayed.setContent("看看".getBytes(Charset.forName("GBK")));
            relayed.setMsgId("10002_3");
            // Binary answers are only XOR'd, without Base64, matching what the client's sendBytes
            // produced.
            conn.send(XorBase64Codec.xorWithKey(relayed.writeBody()));
            answer = onMainLooper(got, 312);
            assertEquals("10002_3", ((ServerSendReqMediaImReq) answer[1]).getMsgId());
            assertEquals("看看", new String(((ServerSendReqMediaImReq) answer[1]).getContent(), "GBK"));
            assertSame(getMainLooper(), answer[2]);

            // closed with 1008: logged in elsewhere, the screen shown asks whether to log in again
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityStackManager.getInstance().setContext(screen);
            // The test expects close code 1008 to be handled as a login elsewhere.
            conn.close(1008, "another login");
            onMainLooper(got, 999);
            // One more idle so that work posted while handling the close, such as showing the
            // dialog, runs.
            shadowOf(getMainLooper()).idle();
            assertTrue(app.isManualOffline());
            assertTrue(ShadowDialog.getLatestDialog() instanceof OkCancelDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The manager is a process-wide singleton, so the listener is removed and the
            // connection ended even when an assertion fails.
            manager.removeListener(listener);
            manager.logout();
            peer.stop(1000);
        }
    }
}
