/*
 * Wraps one Android statement; execute and executeInsert rethrow SQL errors as
 * net.sqlcipher.SQLException.
 */
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's compiled statement: hands on to Android's SQLiteStatement.
 * It does not encrypt anything.
 */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.convert(e);
        }
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.convert(e);
        }
    }

    public void close() {
        statement.close();
    }
}
