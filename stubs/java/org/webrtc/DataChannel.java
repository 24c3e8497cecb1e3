// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a data channel; the stand-in opens none.
package org.webrtc;

public class DataChannel {
}
