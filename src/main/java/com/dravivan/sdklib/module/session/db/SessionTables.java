/*
 * Declares the four session tables once, as DbTables built from a name and SQLite column
 * definitions, and returns them from static accessors. The class shares its simple name with
 * module.session.table.SessionTables, a different class, so imports must pick the right package.
 */
package com.dravivan.sdklib.module.session.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: sessions, their members, messages and drafts. DatabaseManager
 * creates or upgrades each one when the database is opened.
 */
public final class SessionTables {

    /**
     * last_message and unread_count are stored on the session row itself.
     */
    private static final DbTable SESSION = new DbTable("session", "id INTEGER PRIMARY KEY", "session_type INTEGER", "title TEXT", "last_message TEXT", "unread_count INTEGER", "update_time INTEGER");
    private static final DbTable SESSION_MEMBER = new DbTable("session_member", "id INTEGER PRIMARY KEY", "session_id INTEGER", "user_id INTEGER");
    private static final DbTable SESSION_MESSAGE = new DbTable("session_message", "id INTEGER PRIMARY KEY", "session_id INTEGER", "sender_id INTEGER", "content TEXT", "send_time INTEGER");
    /**
     * session_id is the key, so each session holds at most one draft.
     */
    private static final DbTable SESSION_DRAFT = new DbTable("session_draft", "session_id INTEGER PRIMARY KEY", "content TEXT", "update_time INTEGER");

    private SessionTables() {
    }

    /**
     * Each accessor returns the same static instance on every call.
     */
    public static DbTable sessionTable() { return SESSION; }
    public static DbTable sessionMemberTable() { return SESSION_MEMBER; }
    public static DbTable sessionMessageTable() { return SESSION_MESSAGE; }
    public static DbTable sessionDraftTable() { return SESSION_DRAFT; }
}
