/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteTrace. The real WCDB jar needs its own
 * Android-only native SQLite, which cannot load on a JVM, so this build uses android.database.sqlite
 * instead. android.database.sqlite has no such hooks, so the stand-in SQLiteDatabase only keeps the
 * callback and never calls it.
 */
package com.tencent.wcdb.database;

import java.util.List;

/**
 * Callbacks a database reports to: executed statements, a corrupted file and a busy connection
 * pool.
 */
public interface SQLiteTrace {

    void onSQLExecuted(SQLiteDatabase database, String traceStatements, int numStatements,
                       long timeElapsedMs);

    void onDatabaseCorrupted(SQLiteDatabase database);

    void onConnectionPoolBusy(SQLiteDatabase database, String connectionInfo,
                              List<String> traceStatements, String cancellationStackTrace);
}
