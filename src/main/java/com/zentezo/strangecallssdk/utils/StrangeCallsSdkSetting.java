package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings (location, offline list version, device id), kept in their own
 * preferences file. A missing value reads as "".
 */
public class StrangeCallsSdkSetting {

    private static final String PREFS_NAME = "strange_calls_sdk";
    private final SharedPreferences prefs;

    public StrangeCallsSdkSetting(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
