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

    // --- for the group module (GroupService, GroupServiceProcess): the stores of groups and members
    /** The stored members of groups (GroupMemberDao, table GroupMemberTable). */
    public static com.dravivan.sdklib.group.cache.GroupMemberStore getGroupMemberStore() { return GroupMemberDao.getInstance(); }

    /** The stored groups (GroupInfoDao, table group_info). */
    public static com.dravivan.sdklib.group.cache.GroupStore getGroupStore() { return GroupInfoDao.getInstance(); }

    /** For ChatCacheItem: the stored group, or (never null) one with only its id when it is not known. */
    public com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity getGroup(String groupId) {
        com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity group = com.dravivan.sdklib.cache.memory.GroupMemoryCache.getGroup(groupId);
        if (group == null) {
            group = getGroupStore().queryGroup(groupId);
        }
        if (group == null) {
            group = new com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity();
            group.setGroupId(groupId);
        }
        return group;
    }

    // --- for the class module (ClassServiceProcess): a class member's name in the class's chat group
    private static final CallTables INSTANCE = new CallTables();

    public static CallTables getInstance() { return INSTANCE; }

    /** Sets the member's nick in the group member rows (GroupMemberTable), when there are any. */
    public void updateMemberName(int groupId, int userId, String name) {
        com.tencent.wcdb.database.SQLiteDatabase db = com.dravivan.sdklib.database.DatabaseManager.getInstance().getDatabase();
        if (groupId == 0 || db == null || !com.dravivan.sdklib.database.DatabaseManager.tableExists(db, "GroupMemberTable")) {
            return;
        }
        try {
            db.execSQL("UPDATE GroupMemberTable SET USER_NICK = ? WHERE GROUP_ID = ? AND USER_ID = ?",
                    new Object[]{name, String.valueOf(groupId), userId});
        } catch (RuntimeException e) {
            com.dravivan.sdklib.yueyunsdk.utils.YLog.e(e);
        }
    }
}
