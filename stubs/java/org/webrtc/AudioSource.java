// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// an audio source, which captures nothing.
package org.webrtc;

public class AudioSource {
}
