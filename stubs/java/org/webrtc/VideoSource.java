// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a video source over a capturer, which captures nothing.
package org.webrtc;

public class VideoSource {

    boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
