// Stand-in for iFlytek's speech SDK set-up (the SDK is not served; it ships native code and a
// cloud service). Nothing needs setting up: recognition hands on to android.speech.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
