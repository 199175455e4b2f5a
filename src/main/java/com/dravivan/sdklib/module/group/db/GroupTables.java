package com.dravivan.sdklib.module.group.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: groups, their members, messages, invites, notices, files and
 * settings; group ids are TEXT, as in GroupMemberDao. DatabaseManager creates or upgrades each
 * one when the database is opened.
 */
public final class GroupTables {

    private static final DbTable GROUP = new DbTable("group_info", "group_id TEXT PRIMARY KEY", "group_name TEXT", "group_type INTEGER", "sponsor_id INTEGER");
    // GroupMemberDao's table: same name, columns and column order, as it reads rows by position.
    private static final DbTable GROUP_MEMBER = new DbTable("GroupMemberTable", "AUTO_KEY INTEGER PRIMARY KEY AUTOINCREMENT", "GROUP_ID TEXT", "USER_ID INTEGER", "ENTER_TIMESTAMP INTEGER DEFAULT 0", "USER_NICK TEXT");
    private static final DbTable GROUP_MESSAGE = new DbTable("group_message", "id INTEGER PRIMARY KEY", "group_id TEXT", "sender_id INTEGER", "content TEXT", "send_time INTEGER");
    private static final DbTable GROUP_INVITE = new DbTable("group_invite", "id INTEGER PRIMARY KEY", "group_id TEXT", "inviter_id INTEGER", "invitee_id INTEGER", "state INTEGER");
    private static final DbTable GROUP_NOTICE = new DbTable("group_notice", "id INTEGER PRIMARY KEY", "group_id TEXT", "title TEXT", "content TEXT", "create_time INTEGER");
    private static final DbTable GROUP_FILE = new DbTable("group_file", "id INTEGER PRIMARY KEY", "group_id TEXT", "file_name TEXT", "file_url TEXT", "file_size INTEGER");
    private static final DbTable GROUP_SETTING = new DbTable("group_setting", "group_id TEXT PRIMARY KEY", "mute INTEGER", "top INTEGER");

    private GroupTables() {
    }

    public static DbTable groupTable() { return GROUP; }
    public static DbTable groupMemberTable() { return GROUP_MEMBER; }
    public static DbTable groupMessageTable() { return GROUP_MESSAGE; }
    public static DbTable groupInviteTable() { return GROUP_INVITE; }
    public static DbTable groupNoticeTable() { return GROUP_NOTICE; }
    public static DbTable groupFileTable() { return GROUP_FILE; }
    public static DbTable groupSettingTable() { return GROUP_SETTING; }
}
