// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// the observer of offer/answer creation and of setting descriptions.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
