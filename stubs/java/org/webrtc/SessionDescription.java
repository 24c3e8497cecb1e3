// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// an offer or answer.
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
