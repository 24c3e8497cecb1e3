// Stand-in for the Baidu map SDK's initializer (the SDK is not served and ships native code only).
// It keeps the application context and the one android.location.Geocoder that the location and
// geocoder stand-ins hand on to (tests seed that one through Robolectric's ShadowGeocoder).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Context context;
    private static Geocoder geocoder;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
        geocoder = new Geocoder(SDKInitializer.context);
    }

    /** The context given to initialize, for the stand-in classes. */
    public static Context getContext() {
        return context;
    }

    /** The geocoder made by initialize, or, before that, one made from the given context. */
    public static Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
        return geocoder;
    }
}
