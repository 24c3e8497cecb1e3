// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// the engine. It makes stand-in connections, streams, sources and tracks.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    boolean disposed;

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration, Object renderEGLContext) {
        return true;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
        disposed = true;
    }
}
