// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a stream of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }
}
