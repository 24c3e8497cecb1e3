package standin;

import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another contact's phone on the IM stand-in, for the tests: a WebSocket logged in with an SSO
 * token the main server issued to that contact, its frames coded as the app codes them (text:
 * Base64 of XOR'd GBK JSON; binary: the XOR'd bodies, kept as they come).
 */
public class OtherPhone extends WebSocketClient {
    public final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    public final BlockingQueue<byte[]> gotBinary = new LinkedBlockingQueue<>();

    public OtherPhone(String url) {
        super(URI.create(url));
    }

    /** The phone of a contact of the stand-in's data, connected with a fresh SSO token. */
    public static OtherPhone connect(StandIns standIns, long entId, long contactId) throws InterruptedException {
        String token;
        synchronized (standIns.enterprise) {
            token = standIns.enterprise.newSsoToken(standIns.enterprise.contact(entId, contactId));
        }
        OtherPhone phone = new OtherPhone("ws://" + StandIns.HOST + ":" + StandIns.MSG_PORT + "/IMServer/" + entId + "/"
                + contactId + "/" + token + "/8896391982563141749?clientType=0&clientVersion=1.0.1&mobSerNum=" + contactId);
        if (!phone.connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the IM stand-in refused contact " + contactId);
        }
        return phone;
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
        gotBinary.add(XorBase64Codec.xorWithKey(body));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /** Sends a message object as JSON, coded as the app codes it. */
    public void sendJson(Object message) {
        send(XorBase64Codec.encodeGbkBase64(message instanceof String ? (String) message : new Gson().toJson(message)));
    }

    /** The next text frame, read as the given type (5 s at most). */
    public <T> T next(Class<T> type) throws InterruptedException {
        String json = got.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing came", json);
        return new Gson().fromJson(json, type);
    }

    /** The next text frame with the given cmd, passing over the others (10 s at most). */
    public JsonObject nextCmd(int cmd) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String json = got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (json != null) {
                JsonObject message = JsonParser.parseString(json).getAsJsonObject();
                if (message.has("cmd") && message.get("cmd").getAsInt() == cmd) {
                    return message;
                }
            }
        }
        throw new AssertionError("no " + cmd + " came");
    }
}
