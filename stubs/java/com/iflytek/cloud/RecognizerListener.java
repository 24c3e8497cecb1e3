// Stand-in for iFlytek's recognition listener (the SDK is not served).
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    /** volume from 0 to 30 */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
