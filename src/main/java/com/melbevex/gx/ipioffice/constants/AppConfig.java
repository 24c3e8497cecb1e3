package com.melbevex.gx.ipioffice.constants;

/**
 * Process-wide settings of the privacy lock. The *Sign flags mirror the SHARED_SAFETY keys of the
 * same name (SAFETY_SIGN, SAFETY_GROUP_SIGN, ...); safetyEnabled makes a send or share pass the
 * lock screen (NexusActivity) first.
 */
public class AppConfig {
    public static boolean safetySign;
    public static boolean safetyGroupSign;
    public static boolean safetyMessageSign;
    public static boolean safetyOaSign;
    public static boolean safetyPersonSign;
    public static boolean safetyEnabled;
    public static boolean safetyCanceled;
    public static boolean safetyPending;
    public static boolean safetyGroupPending;
    public static boolean safetyOaPending;
    public static boolean safetyPersonPending;
    public static boolean safetyLock;
    public static boolean safetyReady;
    public static boolean inBackground;
    public static long lastPauseTime;
    public static int systemState;
}
