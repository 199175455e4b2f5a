package com.dravivan.sdklib.yueyunsdk.utils;

import com.dravivan.sdklib.database.DatabaseManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Runs work on the user database inside one transaction.
 */
public final class DbTxUtils {

    /** The work to run; it gets the open user database. */
    public interface TxRunner {
        void run(SQLiteDatabase database);
    }

    private DbTxUtils() {
    }

    /**
     * Runs the runner in a transaction of the user database and commits when it returns normally.
     * When it throws, the transaction is rolled back and the exception is logged, not rethrown.
     * Returns false (and runs nothing) when no user database is open (no one logged in).
     */
    public static boolean executeInTx(TxRunner runner) {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        if (database == null) {
            YLog.e("executeInTx: no user database");
            return false;
        }
        database.beginTransaction();
        try {
            runner.run(database);
            database.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            YLog.e(e);
            return false;
        } finally {
            database.endTransaction();
        }
    }
}
