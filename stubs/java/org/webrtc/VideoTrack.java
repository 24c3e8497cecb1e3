// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a video track; it keeps its renderers and draws nothing.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    final String id;
    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();
    boolean disposed;

    VideoTrack(String id) {
        this.id = id;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void dispose() {
        disposed = true;
        renderers.clear();
    }
}
