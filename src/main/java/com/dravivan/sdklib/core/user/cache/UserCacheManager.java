package com.dravivan.sdklib.core.user.cache;

/**
 * Users' display names for the chat list (ChatCacheItem): the name the group module's user cache
 * ({@link com.dravivan.sdklib.impl.user.service.UserCacheManager}) knows, or the id as text.
 */
public final class UserCacheManager {
    private static final UserCacheManager instance = new UserCacheManager();

    private UserCacheManager() {
    }

    public static UserCacheManager getInstance() {
        return instance;
    }

    /** The user's name, or the id as text when none is known. */
    public String getUserNick(int userId) {
        return com.dravivan.sdklib.impl.user.service.UserCacheManager.getInstance().getUserNick(userId);
    }
}
