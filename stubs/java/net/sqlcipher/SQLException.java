package net.sqlcipher;

/**
 * Stand-in for SQLCipher's SQL exception (the served library carries only Android native code).
 * database.SQLiteDatabase turns Android's SQL exceptions into this one, so the app's catch blocks
 * still catch them. No encryption.
 */
public class SQLException extends android.database.SQLException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
