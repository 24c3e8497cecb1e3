/*
 * Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocketHandler (not served on Maven Central).
 * The app overrides these callbacks; WebSocketConnection calls them on the main looper.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {

    public void onOpen() {
    }

    /** code is the peer's close-frame code (e.g. 1008), or Java-WebSocket's own code for local failures. */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
