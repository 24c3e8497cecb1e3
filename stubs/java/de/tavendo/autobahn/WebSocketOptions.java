/*
 * Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocketOptions (not served on Maven Central).
 * Only the message size limit is applied, as the largest frame Java-WebSocket accepts.
 */
package de.tavendo.autobahn;

public class WebSocketOptions {

    private int maxFramePayloadSize = 128 * 1024;
    private int maxMessagePayloadSize = 128 * 1024;

    public void setMaxFramePayloadSize(int size) {
        maxFramePayloadSize = size;
    }

    public void setMaxMessagePayloadSize(int size) {
        maxMessagePayloadSize = size;
    }

    int getMaxPayloadSize() {
        return Math.max(maxFramePayloadSize, maxMessagePayloadSize);
    }
}
