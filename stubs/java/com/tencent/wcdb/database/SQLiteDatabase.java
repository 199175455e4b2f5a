/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase. The real WCDB jar needs its own
 * Android-only native SQLite, which cannot load on a JVM, so this build hands every call on to an
 * android.database.sqlite.SQLiteDatabase. Only the members the app calls are here.
 */
package com.tencent.wcdb.database;

import android.database.CursorWrapper;
import android.util.Printer;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;

import java.io.File;

/**
 * A database handle wrapping an android.database.sqlite.SQLiteDatabase. execSQL and rawQuery turn
 * android.database.SQLException into com.tencent.wcdb.SQLException; everything else passes through
 * unchanged.
 */
public final class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;
    private volatile SQLiteTrace traceCallback;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens the file, creating it when missing. The factory, usually null, is handed on to
     * android.database.sqlite as it is.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Errors found while the statement is prepared come out as com.tencent.wcdb.SQLException;
     * errors while stepping through rows come from the cursor methods as android.database.sqlite
     * throws them.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new WcdbCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    /**
     * Keeps the callback. android.database.sqlite reports none of these events, so it is never
     * called.
     */
    public void setTraceCallback(SQLiteTrace callback) {
        traceCallback = callback;
    }

    /**
     * Prints the path and state of this handle, one line each. android.database.sqlite keeps its
     * own dump to itself, and no query is run here, because dump is meant for a database whose
     * connections may all be busy. verbose adds, for an open handle, whether the calling thread is in
     * a transaction.
     */
    public void dump(Printer printer, boolean verbose) {
        printer.println("SQLiteDatabase (android.database.sqlite stand-in): " + db.getPath());
        printer.println("  open: " + db.isOpen() + ", read-only: " + db.isReadOnly());
        if (verbose && db.isOpen()) {
            printer.println("  in transaction on this thread: " + db.inTransaction());
        }
    }

    /** An android.database.Cursor that is also a com.tencent.wcdb.Cursor. */
    private static final class WcdbCursor extends CursorWrapper implements Cursor {

        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
