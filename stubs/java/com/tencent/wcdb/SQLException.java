/*
 * Stand-in for WCDB's com.tencent.wcdb.SQLException. The real WCDB jar needs its own Android-only
 * native SQLite, which cannot load on a JVM, so this build uses android.database.sqlite instead.
 */
package com.tencent.wcdb;

/**
 * Thrown by the stand-in SQLiteDatabase's execSQL and rawQuery in place of the
 * android.database.SQLException that android.database.sqlite threw (kept as the cause). It extends
 * android.database.SQLException, so code that catches either type still catches it.
 */
public class SQLException extends android.database.SQLException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
