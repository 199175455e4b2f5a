package com.dravivan.sdklib.core.status;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: users' online status. DatabaseManager creates or upgrades each one
 * when the database is opened.
 */
public final class StatusTables {

    private static final DbTable STATUS = new DbTable("status", "user_id INTEGER PRIMARY KEY", "state INTEGER", "update_time INTEGER");

    private StatusTables() {
    }

    public static DbTable statusTable() { return STATUS; }
}
