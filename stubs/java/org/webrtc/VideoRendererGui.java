// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// the GL renderer. It starts no GL thread on the view and draws nothing.
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    public static void setView(GLSurfaceView surface, Runnable onSurfaceReady) {
    }

    public static VideoRenderer createGui(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        return new VideoRenderer();
    }
}
