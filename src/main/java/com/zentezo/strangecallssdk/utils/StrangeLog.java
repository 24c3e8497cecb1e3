package com.zentezo.strangecallssdk.utils;

import android.util.Log;

import com.zentezo.strangecallssdk.data.Constant;

/**
 * The SDK's log: android.util.Log, written only while Constant.IS_DEBUG is set.
 */
public class StrangeLog {

    public static void e(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }
}
