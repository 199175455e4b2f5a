package com.dravivan.sdklib.module.setting.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: the user's settings, one name-value pair a row. DatabaseManager
 * creates or upgrades each one when the database is opened.
 */
public final class SettingTables {

    private static final DbTable SETTING = new DbTable("setting", "name TEXT PRIMARY KEY", "value TEXT");

    private SettingTables() {
    }

    public static DbTable settingTable() { return SETTING; }
}
