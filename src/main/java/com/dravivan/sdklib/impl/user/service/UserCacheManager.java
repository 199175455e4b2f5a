package com.dravivan.sdklib.impl.user.service;

import android.text.TextUtils;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users' display names as the group module reads them: the logged-in user, the friend module's
 * store (YueyunClient.getFriendService()), names heard in this run ({@link #rememberNick}) and
 * the nick a group's member list gave (GroupMemberTable). Asking the server is the friend
 * module's.
 */
public final class UserCacheManager {
    private static final UserCacheManager instance = new UserCacheManager();

    private final Map<Integer, String> nicks = new ConcurrentHashMap<>();

    private UserCacheManager() {
    }

    public static UserCacheManager getInstance() {
        return instance;
    }

    /** Keeps a name heard from the server (e.g. in a group's member list) for this run. */
    public void rememberNick(int userId, String nick) {
        if (userId != 0 && !TextUtils.isEmpty(nick)) {
            nicks.put(userId, nick);
        }
    }

    /** Forgets the names heard in this run (at logout). */
    public void clear() {
        nicks.clear();
    }

    /**
     * The user's name from what is stored: my own name, the friend module's, a name heard in this
     * run, or a group nick. null when none is known. Nothing is asked.
     */
    public String getUserNickDB(int userId) {
        if (userId == 0) {
            return null;
        }
        if (userId == YueyunClient.getSelfId()) {
            String self = YueyunClient.getAuthService().getSelfName();
            if (!TextUtils.isEmpty(self)) {
                return self;
            }
        }
        String name = YueyunClient.getFriendService().getUserNickDB(userId);
        if (TextUtils.isEmpty(name)) {
            name = nicks.get(userId);
        }
        if (TextUtils.isEmpty(name)) {
            name = queryString("select USER_NICK from GroupMemberTable where USER_ID = ? and USER_NICK is not null and USER_NICK != '' order by AUTO_KEY desc limit 1", userId);
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** The name to show for the user: the stored name, or the id when none is known. */
    public String getUserNick(int userId) {
        String name = getUserNickDB(userId);
        return TextUtils.isEmpty(name) ? String.valueOf(userId) : name;
    }

    /**
     * Asks the friend module for the basic info of the users (reply 318767119, data the List of
     * UserEntity); a null or empty list asks nothing and calls nothing back.
     */
    public void reqUserBasicInfoBatch(List<Integer> userIds, INotifyCallBack callBack) {
        YueyunClient.getFriendService().reqUserBasicInfoBatch(userIds, callBack);
    }

    /** The first non-empty text column of the first row, or null. */
    private static String queryString(String sql, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (c != null && c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String s = c.getString(i);
                    if (!TextUtils.isEmpty(s)) {
                        return s;
                    }
                }
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
