package net.sqlcipher.database;

/**
 * Stands in for SQLCipher's SQLiteDatabase, whose native library can't load on this host: the
 * calls go on to Android's own SQLite database, which is not encrypted.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Only execSQL is passed on; SQLCipher's class has the full database API, such as query and
     * rawQuery.
     */
    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
