/*
 * Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocketConnection (not served on Maven Central).
 * Hands the work on to org.java-websocket's WebSocketClient, one fresh client per connect(), and
 * delivers every callback on the main looper, as Autobahn does for a connection made there.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;

public class WebSocketConnection {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void connect(String wsUri, final WebSocketHandler handler, WebSocketOptions options) {
        Draft_6455 draft = new Draft_6455(Collections.emptyList(), options.getMaxPayloadSize());
        client = new WebSocketClient(URI.create(wsUri), draft) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(String message) {
                mainHandler.post(() -> handler.onTextMessage(message));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                mainHandler.post(() -> handler.onBinaryMessage(payload));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mainHandler.post(() -> handler.onClose(code, reason));
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows with the failure's code
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void sendBinaryMessage(byte[] payload) {
        client.send(payload);
    }
}
