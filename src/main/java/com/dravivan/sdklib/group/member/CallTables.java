package com.dravivan.sdklib.group.member;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: call records and call members. DatabaseManager creates or upgrades
 * each one when the database is opened.
 */
public final class CallTables {

    private static final DbTable CALL_RECORD = new DbTable("call_record", "id INTEGER PRIMARY KEY", "peer_id INTEGER", "call_type INTEGER", "start_time INTEGER", "duration INTEGER");
    private static final DbTable CALL_MEMBER = new DbTable("call_member", "id INTEGER PRIMARY KEY", "call_id INTEGER", "user_id INTEGER", "state INTEGER");

    private CallTables() {
    }

    public static DbTable callRecordTable() { return CALL_RECORD; }
    public static DbTable callMemberTable() { return CALL_MEMBER; }
}
