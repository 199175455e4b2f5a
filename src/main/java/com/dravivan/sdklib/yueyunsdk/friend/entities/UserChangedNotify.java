package com.dravivan.sdklib.yueyunsdk.friend.entities;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data of the user-changed notice (318767616 = 0x13000200, FriendDefine.NOTIFY_USER_CHANGED) and
 * of a reqUserBasicInfo reply: the users whose info this device has just learned or that changed.
 * When the notice is about one user, {@link #getUserExtraInfo()} is that user with everything
 * known of it (phone, sex, signature, birthday, head); otherwise it is null.
 */
public class UserChangedNotify {
    private final List<UserEntity> userBasicInfos;
    private final UserEntity userExtraInfo;

    public UserChangedNotify(List<UserEntity> users) {
        this.userBasicInfos = users == null ? new ArrayList<UserEntity>() : users;
        this.userExtraInfo = this.userBasicInfos.size() == 1 ? this.userBasicInfos.get(0) : null;
    }

    public UserChangedNotify(UserEntity user) {
        this(user == null ? null : new ArrayList<>(Collections.singletonList(user)));
    }

    /** The users concerned (never null; each a copy of its own). */
    public List<UserEntity> getUserBasicInfos() {
        return userBasicInfos;
    }

    /** The single user concerned, or null when the notice is about several. */
    public UserEntity getUserExtraInfo() {
        return userExtraInfo;
    }

    /** Whether the user with this id is among the changed ones. */
    public boolean contains(int userId) {
        for (UserEntity u : userBasicInfos) {
            if (u.getUserId() == userId) {
                return true;
            }
        }
        return false;
    }
}
