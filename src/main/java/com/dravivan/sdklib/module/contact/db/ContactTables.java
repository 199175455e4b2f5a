package com.dravivan.sdklib.module.contact.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: the logged-in users (also the only table of the login record
 * database) and contacts. DatabaseManager creates or upgrades each one when the database is
 * opened.
 */
public final class ContactTables {

    private static final DbTable LOGIN_USER = new DbTable("login_user", "iid INTEGER PRIMARY KEY", "account TEXT", "name TEXT", "tourist INTEGER", "login_time INTEGER");
    private static final DbTable CONTACT = new DbTable("contact", "iid INTEGER PRIMARY KEY", "name TEXT", "remark TEXT", "phone TEXT");

    private ContactTables() {
    }

    public static DbTable loginUserTable() { return LOGIN_USER; }
    public static DbTable contactTable() { return CONTACT; }
}
