package com.dravivan.sdklib.impl.common.db.api;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * A store kept in a table of the user database: it can create its table, or bring an existing one
 * up to date (adding the columns it lacks).
 */
public interface IDbStore {

    /** Creates the store's table when it is missing; harmless when it exists. */
    void createTable(SQLiteDatabase database);

    /** Creates the table when missing, otherwise adds the columns an older version lacks. */
    void upgradeTable(SQLiteDatabase database);
}
