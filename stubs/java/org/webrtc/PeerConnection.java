// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a peer connection that sends no media. Offers and answers are made-up SDP with an audio line,
// and a video line when a local stream has video. Setting the local description yields one
// loopback candidate. Setting the remote description adds the remote stream (with a video track
// when its SDP has video); once both descriptions are set and a remote candidate has arrived, ICE
// reports CONNECTED. Callbacks come on the connection's own signalling thread, as libjingle's do.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED
    }

    public static class IceServer {

        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final ExecutorService signalling = Executors.newSingleThreadExecutor();
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<MediaStream>();
    private SessionDescription local;
    private SessionDescription remote;
    private boolean remoteCandidate;
    private boolean connected;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * The constraints are ignored, unlike in libjingle, where they shape the offer; the SDP always
     * comes from describe.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("no remote offer to answer");
                } else {
                    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
                }
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription description) {
        post(new Runnable() {
            @Override
            public void run() {
                local = description;
                sdpObserver.onSetSuccess();
                // Every call of setLocalDescription yields this same candidate. Unlike libjingle,
                // onIceGatheringChange and onSignalingChange are never called.
                observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2130706431 127.0.0.1 9 typ host"));
                connectIfReady();
            }
        });
    }

    /**
     * Never reports onSetFailure, whatever the SDP, and adds a new remote stream on every call.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription description) {
        post(new Runnable() {
            @Override
            public void run() {
                remote = description;
                MediaStream stream = new MediaStream("remote");
                stream.addTrack(new AudioTrack("remote-a0"));
                if (description.description.contains("m=video")) {
                    stream.addTrack(new VideoTrack("remote-v0"));
                }
                observer.onAddStream(stream);
                sdpObserver.onSetSuccess();
                connectIfReady();
            }
        });
    }

    /**
     * Always returns true, even for a malformed candidate, and the candidate's content is ignored.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        post(new Runnable() {
            @Override
            public void run() {
                remoteCandidate = true;
                connectIfReady();
            }
        });
        return true;
    }

    /**
     * No onRenegotiationNeeded follows, unlike libjingle; the stream only changes what later
     * offers describe.
     */
    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /** Stops the signalling thread; nothing is reported after this. */
    public void dispose() {
        // Unlike libjingle's dispose, this frees no native connection. Tasks already queued are
        // dropped or interrupted.
        signalling.shutdownNow();
    }

    private void post(Runnable task) {
        try {
            signalling.execute(task);
        } catch (RejectedExecutionException e) {
            // disposed
        }
    }

    private String describe() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        sdp.append("m=audio 9 RTP/SAVPF 111\r\n");
        for (MediaStream stream : localStreams) {
            if (!stream.videoTracks.isEmpty()) {
                sdp.append("m=video 9 RTP/SAVPF 100\r\n");
                break;
            }
        }
        return sdp.toString();
    }

    private void connectIfReady() {
        if (connected || local == null || remote == null || !remoteCandidate) {
            return;
        }
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }
}
