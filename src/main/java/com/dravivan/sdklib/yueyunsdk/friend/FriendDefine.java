package com.dravivan.sdklib.yueyunsdk.friend;

import com.dravivan.sdklib.yueyunsdk.UIData;

/**
 * Numbers of the friend (user) module, mid 19 = 0x13 (stubs/PROTOCOL.md "Friend, mid 19"): the
 * cids of its requests and pushes and the function ids the UI hears. A reply's function id is
 * 19 << 24 | cid (318767113 = 0x13000009 for the extra info); notices use cid << 8
 * (318767616 = 0x13000200).
 */
public final class FriendDefine {
    private FriendDefine() {
    }

    public static final int MID_FRIEND = 19;

    // requests (the reply has the same cid)
    public static final int CID_SEARCH = 1;          // users by phone, id or name
    public static final int CID_BASIC_INFO = 2;      // one user (reply heard as NOTIFY_USER_CHANGED)
    public static final int CID_FRIENDS = 3;         // my friends and the invites waiting for me
    public static final int CID_ADD_FRIEND = 6;      // ask a user to be my friend
    public static final int CID_ANSWER_INVITE = 7;   // answer such a request
    public static final int CID_DETAIL = 8;          // one user, everything known
    public static final int CID_EXTRA_INFO = 9;      // one user's extra info (sex, signature, ...)
    public static final int CID_DELETE_FRIEND = 10;
    public static final int CID_MODIFY_NICK = 13;    // my name
    public static final int CID_MODIFY_OTHER = 14;   // sex, signature, birthday of me or my child
    public static final int CID_BASIC_BATCH = 15;    // several users
    public static final int CID_MODIFY_HEAD = 19;    // my head picture (file id)

    // pushes (errno -1), acked by the client
    public static final int CID_PUSH_FRIEND_CHANGE = 4; // {"type":"add"|"delete","user"}
    public static final int CID_PUSH_USER_CHANGE = 5;   // {"user"}: a user's name, head or info changed
    public static final int CID_PUSH_INVITE = 6;        // {"invite"}: someone asks to be my friend

    /** Values of the sex field (as UserEntity.SEX_*); -1 in a modify request keeps it. */
    public static final int SEX_KEEP = -1;

    // function ids the UI listens to (registNotifier)
    /**
     * Data: a UserChangedNotify. Users' info was learned or changed (basic/batch/detail/extra
     * replies, a modify, a push); also the function id of a reqUserBasicInfo reply.
     */
    public static final int NOTIFY_USER_CHANGED = notice(CID_BASIC_INFO);             // 318767616
    /** Data: the UserEntity added to or removed from my friends; null after a full sync. */
    public static final int NOTIFY_FRIEND_LIST_CHANGE = notice(CID_PUSH_FRIEND_CHANGE); // 318768128
    /** Data: the UserEntity whose name or head picture changed. */
    public static final int NOTIFY_USER_HEAD_NICK = notice(CID_PUSH_USER_CHANGE);     // 318768384
    /** Data: the new FriendInvite. */
    public static final int NOTIFY_FRIEND_INVITE = notice(CID_PUSH_INVITE);           // 318768640

    // reply function ids the callers check
    public static final int FUNC_SEARCH = func(CID_SEARCH);                 // 318767105
    public static final int FUNC_FRIENDS = func(CID_FRIENDS);               // 318767107
    public static final int FUNC_DETAIL = func(CID_DETAIL);                 // 318767112
    public static final int FUNC_EXTRA_INFO = func(CID_EXTRA_INFO);         // 318767113
    public static final int FUNC_MODIFY_NICK = func(CID_MODIFY_NICK);       // 318767117
    public static final int FUNC_MODIFY_OTHER = func(CID_MODIFY_OTHER);     // 318767118
    public static final int FUNC_BASIC_BATCH = func(CID_BASIC_BATCH);       // 318767119
    /** Also heard by listeners: my head picture changed. */
    public static final int FUNC_MODIFY_HEAD = func(CID_MODIFY_HEAD);       // 318767123

    public static int func(int cid) {
        return UIData.createDefaultFuncId(MID_FRIEND, cid);
    }

    public static int notice(int cid) {
        return (MID_FRIEND << 24) | (cid << 8);
    }
}
