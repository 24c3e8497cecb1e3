package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (the served library carries only Android native code).
 * It adds nothing to Android's cursor; rows come from android.database.sqlite. No encryption.
 */
public interface Cursor extends android.database.Cursor {
}
