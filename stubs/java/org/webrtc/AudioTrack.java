// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// an audio track, which carries no sound.
package org.webrtc;

public class AudioTrack {

    final String id;

    AudioTrack(String id) {
        this.id = id;
    }
}
