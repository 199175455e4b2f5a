/*
 * Implements GroupStore over the group_info table. Every read goes through select, which maps rows
 * to GroupEntity in rowid order, and every write goes through exec, which logs and swallows
 * database errors. queryGroup is the one read that attaches member ids from the GroupMemberStore
 * and puts the result into GroupMemoryCache; each write first drops that group from the cache, so
 * the next queryGroup rebuilds it from the table. Name search runs in SQL, while member search
 * loads every group and matches nicks in Java.
 */
package com.dravivan.sdklib.group.member;

import android.text.TextUtils;

import com.dravivan.sdklib.cache.memory.GroupMemoryCache;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.group.cache.GroupStore;
import com.dravivan.sdklib.impl.user.service.UserCacheManager;
import com.dravivan.sdklib.module.group.db.GroupTables;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stored groups: one row of table group_info (GroupTables.groupTable(): group_id TEXT,
 * group_name, group_type, sponsor_id) per group of mine; their members are GroupMemberDao's.
 * Reads fill GroupMemoryCache and writes drop the group from it (both synchronized), so the cache
 * never holds an older state than the table. Without a user database (no one logged in) reads
 * find nothing and writes do nothing.
 */
final class GroupInfoDao implements GroupStore {
    private static final String TABLE = "group_info";
    private static final GroupInfoDao instance = new GroupInfoDao();

    private GroupInfoDao() {
    }

    static GroupInfoDao getInstance() {
        return instance;
    }

    /**
     * Looked up on every call instead of kept in a field, so each read or write uses whichever
     * user database DatabaseManager holds at that moment; callers treat null as "nothing stored".
     */
    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().getDatabase();
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        GroupTables.groupTable().createTable(database);
    }

    @Override
    public void upgradeTable(SQLiteDatabase database) {
        GroupTables.groupTable().upgradeTable(database);
    }

    // ------------------------------------------------------------------ reads

    /** Rows of group_info matching where (args bound), in the order they were first stored. */
    private static List<GroupEntity> select(String where, String... args) {
        List<GroupEntity> out = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return out;
        }
        Cursor c = null;
        try {
            // The where clause is appended only when given, with args bound to its placeholders.
            // Ordering by rowid keeps first-insert order, because saveGroupInfo updates an
            // existing row instead of replacing it.
            c = db.rawQuery("select group_id, group_name, group_type, sponsor_id from " + TABLE
                    + (where == null ? "" : " where " + where) + " order by rowid", args);
            while (c != null && c.moveToNext()) {
                GroupEntity g = new GroupEntity();
                g.setGroupId(c.getString(0));
                g.setGroupName(c.getString(1));
                g.setType(c.getInt(2));
                g.setSponsorId(c.getInt(3));
                out.add(g);
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    /** The member ids stored for the group, in the order they were stored. */
    private static List<Integer> memberIds(String groupId) {
        List<Integer> ids = new ArrayList<>();
        // fillUserIds appends into the list passed in, so a new list is used for each group.
        CallTables.getGroupMemberStore().fillUserIds(ids, groupId);
        return ids;
    }

    @Override
    public void queryAllGroups(List<GroupEntity> groups) {
        // A null where selects every row; the rows are appended after whatever the caller's list
        // already holds.
        groups.addAll(select(null));
    }

    @Override
    public void queryGroupsByName(List<GroupEntity> groups, String condition) {
        if (TextUtils.isEmpty(condition)) {
            return;
        }
        // The input is escaped so that its % and _ match literally. For example, "a_b" becomes the
        // pattern "%a\_b%", which does not match "axb".
        groups.addAll(select("group_name like ? escape '\\'", "%" + escapeLike(condition) + "%"));
    }

    @Override
    public void queryGroupsByMember(List<GroupEntity> groups, String member) {
        if (TextUtils.isEmpty(member)) {
            return;
        }
        // Lowercasing with Locale.ROOT on both sides makes the match case-insensitive the same way
        // under any device locale.
        String key = member.toLowerCase(Locale.ROOT);
        for (GroupEntity g : select(null)) {
            List<UserEntity> matches = new ArrayList<>();
            for (int userId : memberIds(g.getGroupId())) {
                // The user cache's nick is preferred, and the nick stored with the group's member
                // rows is the fallback. Members with neither nick never match.
                String name = UserCacheManager.getInstance().getUserNickDB(userId);
                if (TextUtils.isEmpty(name)) {
                    name = CallTables.getGroupMemberStore().getMemberUserName(g.getGroupId(), userId);
                }
                if (!TextUtils.isEmpty(name) && name.toLowerCase(Locale.ROOT).contains(key)) {
                    UserEntity user = new UserEntity();
                    user.setUserId(userId);
                    user.setUserName(name);
                    matches.add(user);
                }
            }
            // Only groups with at least one matching member are added, each carrying just its
            // matching members.
            if (!matches.isEmpty()) {
                g.setConditionMembers(matches);
                g.setShowPinLeble(true);
                groups.add(g);
            }
        }
    }

    @Override
    public void fillChatBoxes(List<ChatBox> chatBoxes) {
        for (GroupEntity g : select(null)) {
            int chatId;
            try {
                // A chat id must be an int, so a group whose id does not parse, such as "abc",
                // gets no chat box.
                chatId = Integer.parseInt(g.getGroupId());
            } catch (NumberFormatException e) {
                continue;
            }
            ChatBox box = new ChatBox();
            box.setChatId(chatId);
            // Only TYPE_MEETING maps to a meeting chat; every other type becomes a group chat.
            box.setChatType(g.getType() == GroupEntity.TYPE_MEETING ? GroupDefine.CHAT_TYPE_MEETING : GroupDefine.CHAT_TYPE_GROUP);
            box.setDisplayName(g.getGroupName());
            chatBoxes.add(box);
        }
    }

    @Override
    public synchronized GroupEntity queryGroup(String groupId) {
        if (groupId == null) {
            return null;
        }
        // The table is always read, even when GroupMemoryCache already holds the group, so the
        // returned entity reflects the stored row.
        List<GroupEntity> found = select("group_id = ?", groupId);
        if (found.isEmpty()) {
            return null;
        }
        GroupEntity g = found.get(0);
        g.setMembers(memberIds(groupId));
        GroupMemoryCache.putGroup(g);
        return g;
    }

    @Override
    public int queryGroupType(String groupId) {
        GroupEntity g = queryGroup(groupId);
        // An unknown group is reported as a normal group, never as a meeting.
        return g == null ? GroupEntity.TYPE_NORMAL_GROUP : g.getType();
    }

    @Override
    public boolean isGroupOwner(String groupId, int self) {
        // A self id of 0 is never an owner. An unknown group has sponsor 0, so it has no owner
        // either.
        return self != 0 && queryGroupSponsorId(groupId) == self;
    }

    @Override
    public int queryGroupSponsorId(String groupId) {
        GroupEntity g = queryGroup(groupId);
        return g == null ? 0 : g.getSponsorId();
    }

    // ------------------------------------------------------------------ writes

    private static void exec(String sql, Object... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            // Without a database the write is dropped and only logged; the cache entry removed by
            // the caller stays removed.
            YLog.e("group store: no user database");
            return;
        }
        try {
            db.execSQL(sql, args);
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }

    @Override
    public void saveGroup(GroupEntity group) {
        // A null group or an empty id is skipped silently, also inside saveGroups.
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            return;
        }
        saveGroupInfo(group.getGroupId(), group.getGroupName(), group.getType(), group.getSponsorId());
    }

    @Override
    public synchronized void saveGroups(List<GroupEntity> groups) {
        if (groups == null) {
            return;
        }
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // All saves share one transaction. Because exec catches row errors, a failing row does not
        // roll back the others; only an exception escaping the loop skips setTransactionSuccessful
        // and so discards the batch.
        db.beginTransaction();
        try {
            for (GroupEntity g : groups) {
                saveGroup(g);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the group's info, replacing what was stored of it. */
    @Override
    public synchronized void saveGroupInfo(String groupId, String groupName, int groupType, int sponsorId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // The cached entity is dropped before the write, so a reader never sees the old cached
        // state after the row changes.
        GroupMemoryCache.removeGroup(groupId);
        // an update keeps the row (and so its place in the order); a new group gets a new row
        exec("insert or ignore into " + TABLE + " (group_id) values (?)", groupId);
        // All three columns are overwritten, so a null name or a 0 sponsor passed in replaces the
        // stored values.
        exec("update " + TABLE + " set group_name = ?, group_type = ?, sponsor_id = ? where group_id = ?",
                groupName, groupType, sponsorId, groupId);
    }

    @Override
    public synchronized void updateGroupType(String groupId, int type) {
        GroupMemoryCache.removeGroup(groupId);
        exec("update " + TABLE + " set group_type = ? where group_id = ?", type, groupId);
    }

    @Override
    public synchronized void setGroupSponsor(int userId, String groupId) {
        GroupMemoryCache.removeGroup(groupId);
        exec("update " + TABLE + " set sponsor_id = ? where group_id = ?", userId, groupId);
    }

    /** Forgets the group's row; its member rows stay (GroupMemberStore.deleteGroup drops those). */
    @Override
    public synchronized void deleteGroup(String groupId) {
        // After this, queryGroup returns null and queryGroupType reports a normal group.
        GroupMemoryCache.removeGroup(groupId);
        exec("delete from " + TABLE + " where group_id = ?", groupId);
    }

    private static String escapeLike(String s) {
        // Backslashes are escaped first, so the backslashes added for % and _ are not doubled. For
        // example, "5%" becomes "5\%".
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
