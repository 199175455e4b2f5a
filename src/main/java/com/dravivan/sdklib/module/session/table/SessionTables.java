package com.dravivan.sdklib.module.session.table;

import android.text.TextUtils;

import com.dravivan.sdklib.impl.user.service.UserCacheManager;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;

/**
 * The user side of the session store: completes user entities read from other tables with what
 * is stored about the user. (The session tables themselves are module.session.db.SessionTables.)
 */
public final class SessionTables {
    private static final SessionTables instance = new SessionTables();

    private SessionTables() {
    }

    public static SessionTables getInstance() {
        return instance;
    }

    /**
     * Sets the user's name from the stored names when it has none; a group member with no stored
     * name keeps the nick its group gave it as name. Users that already have a name are left as
     * they are.
     */
    public void updateUser(UserEntity user) {
        if (user == null || !TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        String name = UserCacheManager.getInstance().getUserNickDB(user.getUserId());
        if (TextUtils.isEmpty(name) && user instanceof GroupUserEntity) {
            name = ((GroupUserEntity) user).getGroupUserName();
        }
        if (!TextUtils.isEmpty(name)) {
            user.setUserName(name);
        }
    }
}
