/*
 * Wraps android.util.Log with two static switches. Verbose and debug output need both debugEnabled
 * and a low enough logLevel, while info, warn and error output appear when either the level allows
 * it or debugEnabled is true.
 */
package com.melbevex.gx.ipioffice.util;

import android.util.Log;

/**
 * @Title: Logger
 * @Description: 此处集中管理程序中日志的方式
 */
public class Logger {
    /** 日志级别 */
    public static short logLevel = Log.VERBOSE;
    public static boolean debugEnabled = true;

    /** Verbose */
    public static void verbose(String tag, String msg) {
        if (debugEnabled && logLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel <= Log.ERROR || debugEnabled) {
            Log.e(tag, msg, throwable);
        }
    }

    /** Debug */
    public static void debug(String tag, String msg) {
        if (debugEnabled && logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /** Info */
    public static void info(String tag, String msg) {
        // With debugEnabled false, logLevel alone decides; e.g. Log.WARN (5) lets warn and error
        // through but blocks info (4).
        if (logLevel <= Log.INFO || debugEnabled) {
            Log.i(tag, msg);
        }
    }

    /** Warn */
    public static void warn(String tag, String msg) {
        if (logLevel <= Log.WARN || debugEnabled) {
            Log.w(tag, msg);
        }
    }

    /** Error */
    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR || debugEnabled) {
            Log.e(tag, msg);
        }
    }

}
