// Stand-in for iFlytek's speech error (the SDK is not served): its message carries the platform
// recognizer's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super("speech recognition error " + errorCode);
    }
}
