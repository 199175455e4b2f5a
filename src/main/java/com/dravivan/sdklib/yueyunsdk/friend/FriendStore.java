package com.dravivan.sdklib.yueyunsdk.friend;

import android.text.TextUtils;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.database.DbTable;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The friend module's local cache of users: every user whose info this device has heard of
 * (name, phone, sex, signature, birthday, head) and which of them are my friends, for the user
 * logged in now.
 * <p>
 * It lives in memory and in the per-user database's {@code contact} table (ContactTables: iid,
 * name, remark, phone), which this class widens with the columns it needs the first time it
 * uses a database (sex, signature, birthday, head, friend, update_time; existing rows and columns
 * are kept). A user's remark, when some screen set one, is kept and not shown as its name here.
 * The memory copy is loaded from the table on first use after a login and written through on
 * every change; without a user database (nobody logged in) it is memory only.
 * <p>
 * Readers get copies: callers change the entities they get (names, selection) freely. Written by
 * the friend module's replies on the link's thread, read from any thread, hence the locking.
 */
public final class FriendStore {
    /** The contact table as this module uses it (a superset of ContactTables.contactTable()). */
    private static final DbTable TABLE = new DbTable("contact", "iid INTEGER PRIMARY KEY", "name TEXT",
            "remark TEXT", "phone TEXT", "sex INTEGER", "signature TEXT", "birthday TEXT", "head TEXT",
            "friend INTEGER", "update_time INTEGER");

    private static final FriendStore instance = new FriendStore();

    private final Map<Integer, UserEntity> users = new HashMap<>();
    private final Set<Integer> friends = new LinkedHashSet<>();
    /** When each user's info last came from the server in this run (ms). */
    private final Map<Integer, Long> fetched = new HashMap<>();
    /** The user whose cache this is (0: none loaded). */
    private int owner;
    /** The database the table was last widened in. */
    private SQLiteDatabase preparedDb;

    private FriendStore() {
    }

    public static FriendStore getInstance() {
        return instance;
    }

    /** A copy of the user's fields (the transient selection is not copied). */
    public static UserEntity copy(UserEntity u) {
        if (u == null) {
            return null;
        }
        UserEntity c = new UserEntity();
        copyInto(u, c);
        return c;
    }

    /** Sets every stored field of to from from (id included). */
    public static void copyInto(UserEntity from, UserEntity to) {
        to.setUserId(from.getUserId());
        to.setUserName(from.getUserName());
        to.setCellPhone(from.getCellPhone());
        to.setSex(from.getSex());
        to.setSignature(from.getSignature());
        to.setBirthday(from.getBirthday());
        to.setHeadFileId(from.getHeadFileId());
    }

    // ------------------------------------------------------------------ reads

    /** A copy of what is known of the user, or null. */
    public synchronized UserEntity get(int iid) {
        ensureOwner();
        return copy(users.get(iid));
    }

    /** Whether anything is known of the user (even without a name). */
    public synchronized boolean has(int iid) {
        ensureOwner();
        return users.containsKey(iid);
    }

    /** When the user's info last came from the server in this run; 0 if not yet. */
    public synchronized long fetchedAt(int iid) {
        ensureOwner();
        Long t = fetched.get(iid);
        return t == null ? 0 : t;
    }

    /**
     * The user's name as stored here ("" when none is known). For myself the login's name is the
     * fallback.
     */
    public synchronized String getUserNickDB(int iid) {
        ensureOwner();
        UserEntity u = users.get(iid);
        String name = u == null ? null : u.getUserName();
        if (TextUtils.isEmpty(name) && iid != 0 && iid == YueyunClient.getSelfId()) {
            name = YueyunClient.getAuthService().getSelfName();
        }
        return name == null ? "" : name;
    }

    /** The name to show: the stored name, or the id when none is known (nothing is asked). */
    public String getUserNick(int iid) {
        String name = getUserNickDB(iid);
        return TextUtils.isEmpty(name) ? String.valueOf(iid) : name;
    }

    public synchronized boolean isFriend(int iid) {
        ensureOwner();
        return friends.contains(iid);
    }

    /** Copies of my friends, by the pinyin of their names. */
    public synchronized List<UserEntity> friends() {
        ensureOwner();
        List<UserEntity> out = new ArrayList<>();
        for (int iid : friends) {
            UserEntity u = users.get(iid);
            if (u == null) {
                u = new UserEntity();
                u.setUserId(iid);
            }
            out.add(copy(u));
        }
        Collections.sort(out, new Comparator<UserEntity>() {
            @Override
            public int compare(UserEntity a, UserEntity b) {
                int c = a.getPinyin().toUpperCase(Locale.ROOT).compareTo(b.getPinyin().toUpperCase(Locale.ROOT));
                return c != 0 ? c : Integer.compare(a.getUserId(), b.getUserId());
            }
        });
        return out;
    }

    // ------------------------------------------------------------------ writes

    /** Stores what the server said of a user (all fields replaced); returns a copy. */
    public synchronized UserEntity put(UserEntity u) {
        if (u == null || u.getUserId() == 0) {
            return null;
        }
        ensureOwner();
        UserEntity mine = copy(u);
        users.put(mine.getUserId(), mine);
        fetched.put(mine.getUserId(), System.currentTimeMillis());
        write(mine);
        return copy(mine);
    }

    /** Stores several users; returns copies in the same order. */
    public synchronized List<UserEntity> putAll(List<UserEntity> list) {
        List<UserEntity> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        for (UserEntity u : list) {
            UserEntity c = put(u);
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    /** Changes some fields of a known user (null / SEX_KEEP below 0 keep); returns a copy or null. */
    public synchronized UserEntity update(int iid, String name, int sex, String signature, String birthday,
                                          String head) {
        ensureOwner();
        UserEntity u = users.get(iid);
        if (u == null) {
            u = new UserEntity();
            u.setUserId(iid);
            users.put(iid, u);
        }
        if (name != null) {
            u.setUserName(name);
        }
        if (sex >= 0) {
            u.setSex(sex);
        }
        if (signature != null) {
            u.setSignature(signature);
        }
        if (birthday != null) {
            u.setBirthday(birthday);
        }
        if (head != null) {
            u.setHeadFileId(head);
        }
        write(u);
        return copy(u);
    }

    /** Replaces my friends with these users (stored too). */
    public synchronized void setFriends(List<UserEntity> list) {
        ensureOwner();
        friends.clear();
        if (list != null) {
            for (UserEntity u : list) {
                put(u);
                friends.add(u.getUserId());
            }
        }
        SQLiteDatabase db = db();
        if (db != null) {
            try {
                db.beginTransaction();
                try {
                    db.execSQL("UPDATE contact SET friend = 0 WHERE friend = 1");
                    for (int iid : friends) {
                        db.execSQL("UPDATE contact SET friend = 1 WHERE iid = ?", new Object[]{iid});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (RuntimeException e) {
                YLog.e(e); // memory stays right; the table catches up at the next sync
            }
        }
    }

    /** Marks the user as my friend or not (the user is stored when given). */
    public synchronized void setFriend(UserEntity u, int iid, boolean friend) {
        ensureOwner();
        if (u != null) {
            put(u);
        } else if (friend && !users.containsKey(iid)) {
            UserEntity bare = new UserEntity();
            bare.setUserId(iid);
            users.put(iid, bare);
            write(bare);
        }
        if (friend) {
            friends.add(iid);
        } else {
            friends.remove(iid);
        }
        exec("UPDATE contact SET friend = ? WHERE iid = ?", new Object[]{friend ? 1 : 0, iid});
    }

    /** Forgets what is in memory (at login and logout); the table stays. */
    public synchronized void clear() {
        users.clear();
        friends.clear();
        fetched.clear();
        owner = 0;
    }

    // ------------------------------------------------------------------ the table

    /** Loads the cache of the user logged in now, when another one's (or none) is in memory. */
    private void ensureOwner() {
        int self = YueyunClient.getSelfId();
        if (self == owner) {
            return;
        }
        users.clear();
        friends.clear();
        fetched.clear();
        owner = self;
        if (self <= 0) {
            return;
        }
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT iid, name, phone, sex, signature, birthday, head, friend FROM contact", null);
            while (c != null && c.moveToNext()) {
                UserEntity u = new UserEntity();
                u.setUserId(c.getInt(0));
                u.setUserName(c.getString(1));
                u.setCellPhone(c.getString(2));
                u.setSex(c.isNull(3) ? 0 : c.getInt(3));
                u.setSignature(c.getString(4));
                u.setBirthday(c.getString(5));
                u.setHeadFileId(c.getString(6));
                users.put(u.getUserId(), u);
                if (!c.isNull(7) && c.getInt(7) == 1) {
                    friends.add(u.getUserId());
                }
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The user database with the table widened, or null when there is none. */
    private SQLiteDatabase db() {
        SQLiteDatabase db;
        try {
            db = DatabaseManager.getInstance().getDatabase();
        } catch (RuntimeException e) {
            YLog.e(e);
            return null;
        }
        if (db == null) {
            return null;
        }
        if (db != preparedDb) {
            try {
                TABLE.upgradeTable(db);
                preparedDb = db;
            } catch (RuntimeException e) {
                YLog.e(e);
                return null;
            }
        }
        return db;
    }

    private void write(UserEntity u) {
        if (exec("INSERT OR IGNORE INTO contact (iid) VALUES (?)", new Object[]{u.getUserId()})) {
            exec("UPDATE contact SET name = ?, phone = ?, sex = ?, signature = ?, birthday = ?, head = ?, "
                            + "update_time = ? WHERE iid = ?",
                    new Object[]{u.getUserName(), u.getCellPhone(), u.getSex(), u.getSignature(), u.getBirthday(),
                            u.getHeadFileId(), System.currentTimeMillis(), u.getUserId()});
        }
    }

    private boolean exec(String sql, Object[] args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        try {
            db.execSQL(sql, args);
            return true;
        } catch (RuntimeException e) {
            YLog.e(e);
            return false;
        }
    }
}
