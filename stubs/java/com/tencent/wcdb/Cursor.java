/*
 * Stand-in for WCDB's com.tencent.wcdb.Cursor. The real WCDB jar needs its own Android-only native
 * SQLite, which cannot load on a JVM, so this build uses android.database.sqlite instead: a WCDB
 * cursor here is simply an android.database.Cursor (see SQLiteDatabase.rawQuery).
 */
package com.tencent.wcdb;

/**
 * A query result. It adds nothing to android.database.Cursor; callers use moveToFirst, moveToNext,
 * getInt, getLong, getString, getColumnIndex and close.
 */
public interface Cursor extends android.database.Cursor {
}
