/*
 * Holds SDK-wide settings as mutable statics: the version, channel and JSON-RPC version sent with
 * each request, plus debug, location and GPS switches that the setters change.
 */
package com.zentezo.strangecallssdk.data;

public class Constant {

    public static boolean IS_DEBUG = false;

    public static boolean IS_PLUS_ONE = false;

    public static String VERSION = "1.1.1";
    public static String CLIENT_ID = "640001";

    public static String CHANNEL = "mcontact_md_hdh_sdk_android";
    public static String JSONRPC = "2.0";

    public static boolean US_GPS = true;//开启GPS功能
    public static boolean US_LOC = true;//开启定位功能

    public static void isHaveBaiDuMapSdk(boolean isHaveBaiDuMapSDK) {
        Constant.isHaveBaiDuMapSDK = isHaveBaiDuMapSDK;
    }

    public static boolean isHaveBaiDuMapSDK = true;

    /**
     * Sets the location switches along with debug; the second argument goes to US_LOC and the
     * third to US_GPS.
     */
    public static void setDebug(boolean debug, boolean isUsLoc, boolean isUsGps) {
        Constant.IS_DEBUG = debug;
        Constant.US_GPS = isUsGps;
        Constant.US_LOC = isUsLoc;
    }

    public static void setPlusOne(boolean plusOne) {
        Constant.IS_PLUS_ONE = plusOne;
    }
}
