// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// a camera capturer. It captures nothing, but exists only for a camera that
// android.hardware.Camera reports under the given name.
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid {

    public interface CameraErrorHandler {
        void onCameraError(String error);
    }

    private int cameraId;

    private VideoCapturerAndroid(int cameraId) {
        this.cameraId = cameraId;
    }

    /** The name is "Camera i, Facing front|back, Orientation o"; null when no camera has it. */
    public static VideoCapturerAndroid create(String deviceName, CameraErrorHandler errorHandler) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (name(i).equals(deviceName)) {
                return new VideoCapturerAndroid(i);
            }
        }
        return null;
    }

    private static String name(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + id + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    /** Moves on to the next camera, then runs the callback; false when there is no other. */
    public boolean switchCamera(Runnable switchDone) {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return false;
        }
        cameraId = (cameraId + 1) % count;
        if (switchDone != null) {
            switchDone.run();
        }
        return true;
    }
}
