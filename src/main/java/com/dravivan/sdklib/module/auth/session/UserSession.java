package com.dravivan.sdklib.module.auth.session;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Who is logged in, for the SDK's stores. The auth module keeps the login; this reads it.
 */
public final class UserSession {
    private static final UserSession instance = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    /** The logged-in user's id; 0 when no one is (or was) logged in. */
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }
}
