/*
 * Keeps group membership rows in one SQLite table, keyed by group and user, through the WCDB
 * database that DatabaseManager supplies on each call. One lazily created instance serves all
 * callers. upgradeTable or createTable must run before the other methods. Bulk inserts run inside
 * DbTxUtils.executeInTx and skip users that isMember already finds. Most single calls catch and
 * print or log their exceptions, then return false, zero, null or an unchanged list; queryMembers
 * also passes each loaded member to SessionTables.
 */
package com.dravivan.sdklib.group.member;

import android.text.TextUtils;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.module.auth.session.UserSession;
import com.dravivan.sdklib.group.cache.GroupMemberStore;
import com.dravivan.sdklib.module.session.table.SessionTables;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DbTxUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class GroupMemberDao implements GroupMemberStore {


    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static GroupMemberDao instance;

    private GroupMemberDao() {
    }

    /**
     * Synchronized, so that two threads calling at once cannot create two instances.
     */
    public static synchronized GroupMemberDao getInstance() {
        if (instance == null) {
            instance = new GroupMemberDao();
        }
        return instance;
    }

    /**
     * Despite its name, this overwrites USER_NICK for the row matching both ids. A pair with no
     * row changes nothing and raises no error.
     */
    @Override
    public void saveMemberState(int groupId, int userId, String name) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ? and %s = ?", "GroupMemberTable", "USER_NICK", "GROUP_ID", "USER_ID");
        try {
            sqLiteDatabase.execSQL(sql, new Object[]{name, groupId, userId});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this deletes the membership row for this user in this group. userId is
     * formatted into the SQL text, while groupId is bound as a parameter.
     */
    @Override
    public void saveMemberName(int userId, String groupId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ? and %s = %d", "GroupMemberTable", "GROUP_ID", "USER_ID", userId);
        YLog.d(sql);
        try {
            sqLiteDatabase.execSQL(sql, new Object[]{groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts only when isMember finds no row. It first runs saveMemberName, which deletes any row
     * for the pair, then inserts with the given enter time; USER_NICK is left null.
     */
    @Override
    public void insertUser(UserEntity user, String groupId, long enterTime) {

        if (!isMember(groupId, user.getUserId())) {
            saveMemberName(user.getUserId(), groupId);

            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
            String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s) values (?, %d, %d)", "GroupMemberTable", "GROUP_ID", "USER_ID", "ENTER_TIMESTAMP", user.getUserId(), enterTime);
            YLog.d(sql);
            try {
                sqLiteDatabase.execSQL(sql, new Object[]{groupId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column order fixes the positions that queryMembers reads: AUTO_KEY 0, GROUP_ID 1 (text),
     * USER_ID 2, ENTER_TIMESTAMP 3 (default 0), USER_NICK 4. Unlike the other methods, this does
     * not catch execSQL failures.
     */
    @Override
    public void createTable(SQLiteDatabase database) {
        String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s INTEGER default 0 , %s TEXT)", "GroupMemberTable", "AUTO_KEY", "GROUP_ID", "USER_ID", "ENTER_TIMESTAMP", "USER_NICK");
        YLog.d(sql);
        database.execSQL(sql);
    }

    /**
     * Removes every member row of the group. A groupId with no rows is a no-op.
     */
    @Override
    public void deleteGroup(String groupId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "delete from %s where %s = ?", "GroupMemberTable", "GROUP_ID");
        YLog.d(sql);
        try {
            sqLiteDatabase.execSQL(sql, new Object[]{groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All inserts share one transaction. Exceptions from execSQL are not caught here, so they
     * reach executeInTx. A user listed twice is inserted only once, because the second isMember
     * check sees the first insert.
     */
    @Override
    public void saveGroupMembers(final List<GroupUserEntity> users, final String groupId) {


        DbTxUtils.executeInTx(new DbTxUtils.TxRunner() {
            @Override
            public void run(SQLiteDatabase sqLiteDatabase) {
                for (UserEntity user : users) {

                    if (!isMember(groupId, user.getUserId())) {

                        // ENTER_TIMESTAMP is not set here, so the column default of 0 applies.
                        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s ,%s) values (?,?,?)", "GroupMemberTable", "GROUP_ID", "USER_ID", "USER_NICK");
                        YLog.d(sql);
                        sqLiteDatabase.execSQL(sql, new Object[]{groupId, user.getUserId(), user.getUserName()});
                    }
                }

            }
        });

    }

    /**
     * Same pattern as saveGroupMembers, but every id gets the same enterTimestamp and no nickname.
     */
    @Override
    public void saveUserIds(final List<Integer> userIds, final String groupId, final long enterTimestamp) {

        DbTxUtils.executeInTx(new DbTxUtils.TxRunner() {
            @Override
            public void run(SQLiteDatabase sqLiteDatabase) {
                for (int i = 0; i < userIds.size(); i++) {
                    if (!isMember(groupId, userIds.get(i))) {
                        String sql = String.format(Locale.getDefault(), "insert into %s (%s, %s, %s) values (?, %d, %d)", "GroupMemberTable", "GROUP_ID", "USER_ID", "ENTER_TIMESTAMP", userIds.get(i), enterTimestamp);
                        YLog.d(sql);
                        sqLiteDatabase.execSQL(sql, new Object[]{groupId});
                    }
                }
            }
        });
    }

    /**
     * Appends to result without clearing it. Each stored user id is kept only when the friend
     * service returns a non-empty nickname for it under filter. For example, if the stored ids are
     * 3, 5 and 8 and only 5 yields a name, one entity with id 5 is added.
     */
    public void loadMemberEntities(List<UserEntity> result, String groupId, String filter) {

        List<Integer> userIds = new ArrayList<>();
        fillUserIds(userIds, groupId);
        for (int i=0; i<userIds.size(); i++) {
            String sugName = YueyunClient.getFriendService().queryUserNickByConditionDB(userIds.get(i), filter);
            if (TextUtils.isEmpty(sugName))
                continue;
            UserEntity entity = new UserEntity();
            entity.setUserId(userIds.get(i));
            entity.setUserName(sugName);
            result.add(entity);
        }
    }

    /**
     * The query selects every column, so column 0 is AUTO_KEY. The result is true when a matching
     * row exists and its key is above zero. A query error also yields false.
     */
    public boolean isMember(String groupId, int userId) {
        Cursor cursor = null;
        boolean isMember = false;
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = ? and %s=%d", "GroupMemberTable", "GROUP_ID", "USER_ID", userId);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {

            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                isMember = count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMember;
    }

    /**
     * Returns the row count for groupId. It returns 0 when the group has no rows or the query
     * fails.
     */
    @Override
    public int getMemberCount(String groupId) {
        Cursor cursor = null;
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", "GroupMemberTable", "GROUP_ID");
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        int result = 0;
        try {

            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * userId is bound as text, for example 42 becomes "42". Returns the first matching row's
     * USER_NICK, or null when no row is found, the nickname is unset, or the query fails.
     */
    @Override
    public String getMemberUserName(String groupId, int userId) {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? and %s = ?", "USER_NICK", "GroupMemberTable", "GROUP_ID", "USER_ID");
        Cursor cursor = null;
        String name = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId, userId + ""});
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }

        } catch (Exception e) {
            YLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * A new table already has both columns, so the two ALTERs run only on an older table that
     * lacks them. Appending ENTER_TIMESTAMP before USER_NICK keeps them at positions 3 and 4, as
     * queryMembers expects.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db) {

        if (!DatabaseManager.tableExists(db, "GroupMemberTable")) {

            createTable(db);
        }

        if (!DatabaseManager.columnExists(db, "GroupMemberTable", "ENTER_TIMESTAMP")) {

            db.execSQL(String.format(Locale.getDefault(), "alter table %s add %s Integer", "GroupMemberTable", "ENTER_TIMESTAMP"));
        }

        if (!DatabaseManager.columnExists(db, "GroupMemberTable", "USER_NICK")) {

            db.execSQL(String.format(Locale.getDefault(), "alter table %s add %s TEXT", "GroupMemberTable", "USER_NICK"));
        }

    }

    /**
     * Rows are appended to users, not put in place of its contents. The loop then sends every
     * entry in users, including any added by the caller beforehand, to SessionTables.updateUser.
     */
    @Override
    public void queryMembers(final List<GroupUserEntity> users, final String groupId) {

        DbTxUtils.executeInTx(new DbTxUtils.TxRunner() {
            @Override
            public void run(SQLiteDatabase sqLiteDatabase) {
                String sql = String.format(Locale.getDefault(), "select * from %s where %s = ?", "GroupMemberTable", "GROUP_ID");
                Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{groupId});
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            GroupUserEntity user = new GroupUserEntity();
                            // Positions 2, 3 and 4 are USER_ID, ENTER_TIMESTAMP and USER_NICK in
                            // the column order set by createTable and upgradeTable.
                            user.setUserId(cursor.getInt(2));
                            user.setEnterTimestamp(cursor.getLong(3));
                            user.setGroupUserName(cursor.getString(4));
                            users.add(user);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    YLog.e(e);
                } finally {

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                for (UserEntity userEntity : users) {

                    SessionTables.getInstance().updateUser(userEntity);
                }
            }
        });

    }

    /**
     * Leaves out the current user's own id and returns the rest as strings. For example, with self
     * id 7 and members 3, 7 and 9, the result is "3" and "9".
     */
    @Override
    public List<String> listMemberIds(String groupId) {
        Cursor cursor = null;
        int selfID = UserSession.getInstance().getSelfId();
        List<String> ids = new ArrayList<>();
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ? and %s != %d", "USER_ID", "GroupMemberTable", "GROUP_ID", "USER_ID", selfID);
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(String.valueOf(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Appends the group's user ids in cursor order. The list is left unchanged on no rows or on
     * error.
     */
    @Override
    public void fillUserIds(List<Integer> userIds, String groupId) {
        Cursor cursor = null;
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s = ?", "USER_ID", "GroupMemberTable", "GROUP_ID");
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    userIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Equivalent to getMemberCount(groupId) > 0, including false when the query fails.
     */
    @Override
    public boolean hasGroupMember(String groupId) {
        Cursor cursor = null;
        boolean isMember = false;
        String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s = ?", "GroupMemberTable", "GROUP_ID");
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {

            cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                isMember = count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMember;
    }
}
