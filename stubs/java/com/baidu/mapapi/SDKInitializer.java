// Stand-in for the Baidu map SDK's initializer (the SDK is not served and ships native code only).
// It keeps the application context, which the other stand-ins use for resources, location and
// geocoding.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize, for the stand-in classes. */
    public static Context getContext() {
        return context;
    }
}
