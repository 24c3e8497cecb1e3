// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a renderer, which draws nothing.
package org.webrtc;

public class VideoRenderer {
}
