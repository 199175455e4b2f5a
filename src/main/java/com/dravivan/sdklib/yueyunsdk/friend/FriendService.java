package com.dravivan.sdklib.yueyunsdk.friend;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.friend.entities.FriendInvite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.dravivan.sdklib.yueyunsdk.friend.FriendDefine.*;

/**
 * The friend (user) module's request side, mid 19: users' info (name, phone, sex, signature,
 * birthday, head), my friends and the invites between users, and changes to my own info.
 * <p>
 * Requests go out with {@link #commonSend}; the reply reaches the callback as a UIData whose
 * function id is 19 << 24 | cid (see {@link FriendDefine}), handled by
 * {@link FriendServiceProcess}, except reqUserBasicInfo, answered with
 * {@link FriendDefine#NOTIFY_USER_CHANGED} (318767616) and a UserChangedNotify. Whatever is
 * learned of a user is kept in {@link FriendStore} (memory and the user database) and told to the
 * listeners of NOTIFY_USER_CHANGED.
 * <p>
 * The query methods answer at once from the store. getUserNick and the *AutoReq / getUserInfo
 * queries also ask the server about users not known (or not fresh) here, at most once per user
 * every {@link #REASK_MS} ms, so a screen that queries again when it hears the answer does not
 * loop. After each login the friend list is synced and my own info fetched.
 */
public class FriendService extends BaseService {
    /** A user is asked about automatically at most once in this time. */
    static final long REASK_MS = 10000;
    /** Info that came from the server longer ago than this is asked again by the *AutoReq queries. */
    static final long FRESH_MS = 5 * 60 * 1000;
    /** Ids per batch request. */
    static final int BATCH_MAX = 100;

    private static final FriendService instance = new FriendService();

    private final BaseServiceShare share = new BaseServiceShare();
    private final FriendStore store = FriendStore.getInstance();
    private final Map<Integer, Long> asked = new ConcurrentHashMap<>();
    private final Set<Integer> pending = new LinkedHashSet<>();
    private final List<FriendInvite> invites = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "friend-ask");
        t.setDaemon(true);
        return t;
    });
    private boolean flushScheduled;

    private FriendService() {
        // A login (reply of mid 18 cid 1) syncs the new user's friends and own info; a logout forgets.
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                forget();
                reqFriendList(null);
                int self = YueyunClient.getSelfId();
                if (self > 0) {
                    reqUserBasicInfo(self, null);
                }
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                forget();
            }
        });
    }

    public static FriendService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_FRIEND;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    FriendStore store() {
        return store;
    }

    private void forget() {
        store.clear();
        asked.clear();
        synchronized (invites) {
            invites.clear();
        }
    }

    // ------------------------------------------------------------------ users, from the store

    /**
     * The user's name to show: the stored name, or the id as text while none is known (an
     * unknown user is then asked for; listeners of 318767616 hear the answer). "" for ids <= 0.
     */
    public String getUserNick(int userId) {
        if (userId <= 0) {
            return "";
        }
        String name = store.getUserNickDB(userId);
        if (!store.has(userId)) {
            askLater(userId);
        }
        return TextUtils.isEmpty(name) ? String.valueOf(userId) : name;
    }

    /** The user's stored name, "" when none is known; nothing is asked. */
    public String getUserNickDB(int userId) {
        return userId <= 0 ? "" : store.getUserNickDB(userId);
    }

    /**
     * The user's stored name when it, or its pinyin initials, contains condition (ignoring case;
     * an empty condition matches any name); "" otherwise.
     */
    public String queryUserNickByConditionDB(int userId, String condition) {
        String name = getUserNickDB(userId);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(condition)) {
            return name;
        }
        String c = condition.toLowerCase(Locale.ROOT);
        if (name.toLowerCase(Locale.ROOT).contains(c)
                || com.dravivan.sdklib.util.PinyinUtil.toPinyin(name).contains(c)) {
            return name;
        }
        return "";
    }

    /**
     * A copy of what is known of the user; while nothing is known, an entity with only the id
     * (empty phone, name, head), and the user is asked for: with a callBack alone (function id
     * 318767112, data the UserEntity), without one together with other unknown users (listeners
     * of 318767616 hear the answer). null for ids <= 0.
     */
    public UserEntity getUserInfo(int userId, INotifyCallBack callBack) {
        if (userId <= 0) {
            return null;
        }
        UserEntity u = store.get(userId);
        if (u == null) {
            if (callBack == null) {
                askLater(userId);
            } else if (mayAsk(userId)) {
                reqUserDetail(userId, callBack);
            }
            u = new UserEntity();
            u.setUserId(userId);
        }
        return u;
    }

    /**
     * A copy of what is known of the user, never null (only the id when nothing is known). When
     * the info is missing or older than FRESH_MS the user is asked for (318767112, data the
     * UserEntity, to callBack; listeners of 318767616 hear it too).
     */
    public UserEntity queryUserDetailAutoReq(int userId, INotifyCallBack callBack) {
        UserEntity u = userId <= 0 ? null : store.get(userId);
        if (userId > 0 && System.currentTimeMillis() - store.fetchedAt(userId) > FRESH_MS && mayAsk(userId)) {
            reqUserDetail(userId, callBack);
        }
        if (u == null) {
            u = new UserEntity();
            u.setUserId(userId);
        }
        return u;
    }

    /** Adds my friends (copies, by pinyin) into list. */
    public void queryUsers(List<UserEntity> list) {
        list.addAll(store.friends());
    }

    /** My friends (copies, by pinyin), as stored here; a new list the caller may change. */
    public List<UserEntity> queryAllFriendsFromDb() {
        return store.friends();
    }

    public boolean isFriend(int userId) {
        return store.isFriend(userId);
    }

    /** The friend invites waiting for my answer (copies of the list; newest last). */
    public List<FriendInvite> queryFriendInvites() {
        synchronized (invites) {
            return new ArrayList<>(invites);
        }
    }

    // ------------------------------------------------------------------ users, from the server

    /** Users whose phone or id is key, or whose name contains it (318767105; data: ArrayList of UserEntity). */
    public void reqSearchFriend(String key, INotifyCallBack callBack) {
        commonSend(CID_SEARCH, FriendJson.obj("key", key == null ? "" : key.trim()), null, callBack);
    }

    /**
     * One user's info. The callback and the listeners of 318767616 get function id 318767616 and
     * a UserChangedNotify whose getUserExtraInfo() is the user.
     */
    public void reqUserBasicInfo(int userId, INotifyCallBack callBack) {
        asked.put(userId, System.currentTimeMillis());
        commonSend(CID_BASIC_INFO, FriendJson.obj("iid", userId), Integer.valueOf(userId), callBack);
    }

    /**
     * Several users' info (318767119; data: List of UserEntity); listeners of 318767616 hear a
     * UserChangedNotify. A null or empty list asks nothing and calls nothing back.
     */
    public void reqUserBasicInfoBatch(List<Integer> userIds, INotifyCallBack callBack) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>(new LinkedHashSet<>(userIds));
        ids.removeAll(Collections.singleton((Integer) null));
        if (ids.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Integer id : ids) {
            asked.put(id, now);
        }
        commonSend(CID_BASIC_BATCH, FriendJson.obj("ids", ids), null, callBack);
    }

    /** Everything known of one user (318767112; data: the UserEntity). */
    public void reqUserDetail(int userId, INotifyCallBack callBack) {
        asked.put(userId, System.currentTimeMillis());
        commonSend(CID_DETAIL, FriendJson.obj("iid", userId), Integer.valueOf(userId), callBack);
    }

    /**
     * One user's extra info: sex, signature, birthday, head (318767113; data: the UserEntity).
     * For myself, getSelfInfo() then holds it.
     */
    public void reqUserExtraInfo(int userId, INotifyCallBack callBack) {
        asked.put(userId, System.currentTimeMillis());
        commonSend(CID_EXTRA_INFO, FriendJson.obj("iid", userId), Integer.valueOf(userId), callBack);
    }

    // ------------------------------------------------------------------ friends

    /**
     * My friends and the invites waiting for me, replacing what is stored (318767107; data: List
     * of UserEntity); listeners of 318768128 hear null. Done after every login.
     */
    public void reqFriendList(INotifyCallBack callBack) {
        commonSend(CID_FRIENDS, "{}", Integer.valueOf(YueyunClient.getSelfId()), callBack);
    }

    /**
     * Asks the user to be my friend (318767110; data: the UserEntity when we are friends at once,
     * because the user had asked me too; null when the user got an invite).
     */
    public void reqAddFriend(int userId, String msg, INotifyCallBack callBack) {
        commonSend(CID_ADD_FRIEND, FriendJson.obj("iid", userId, "msg", msg == null ? "" : msg),
                Integer.valueOf(userId), callBack);
    }

    /** Answers the user's invite (318767111; data: the new friend's UserEntity when agreed). */
    public void reqAnswerFriendInvite(int userId, boolean agree, INotifyCallBack callBack) {
        commonSend(CID_ANSWER_INVITE, FriendJson.obj("iid", userId, "agree", agree), Integer.valueOf(userId), callBack);
    }

    /** Ends a friendship, for both (318767114); listeners of 318768128 hear the UserEntity. */
    public void reqDeleteFriend(int userId, INotifyCallBack callBack) {
        commonSend(CID_DELETE_FRIEND, FriendJson.obj("iid", userId), Integer.valueOf(userId), callBack);
    }

    // ------------------------------------------------------------------ my info

    /** Sets my name (318767117); the users who know me are told. */
    public void reqModifyNick(String name, INotifyCallBack callBack) {
        commonSend(CID_MODIFY_NICK, FriendJson.obj("name", name), name, callBack);
    }

    /**
     * Sets sex ({@link UserEntity#SEX_MALE} / {@link UserEntity#SEX_FEMALE}; below 0 keeps it),
     * signature and birthday (null or "" keeps them) of myself or of a child of mine, a user
     * with no account (318767118).
     */
    public void reqModifyOtherInfo(int userId, int sex, String signature, String birthday,
                                   INotifyCallBack callBack) {
        String sig = TextUtils.isEmpty(signature) ? null : signature;
        String day = TextUtils.isEmpty(birthday) ? null : birthday;
        int id = userId <= 0 ? YueyunClient.getSelfId() : userId;
        commonSend(CID_MODIFY_OTHER, FriendJson.obj("iid", id, "sex", sex < 0 ? SEX_KEEP : sex,
                "signature", sig, "birthday", day), new Object[]{id, sex, sig, day}, callBack);
    }

    /** Sets my head picture to an uploaded file (318767123, also heard by its listeners). */
    public void reqModifyHead(String fileId, INotifyCallBack callBack) {
        commonSend(CID_MODIFY_HEAD, FriendJson.obj("head", fileId), fileId, callBack);
    }

    // ------------------------------------------------------------------ invites (by the process)

    void addInvite(FriendInvite invite) {
        synchronized (invites) {
            invites.remove(invite);
            invites.add(invite);
        }
    }

    void removeInvite(int userId) {
        synchronized (invites) {
            FriendInvite f = new FriendInvite();
            f.setUserId(userId);
            invites.remove(f);
        }
    }

    void setInvites(List<FriendInvite> list) {
        synchronized (invites) {
            invites.clear();
            invites.addAll(list);
        }
    }

    // ------------------------------------------------------------------ asking automatically

    private boolean mayAsk(int userId) {
        Long t = asked.get(userId);
        return t == null || System.currentTimeMillis() - t > REASK_MS;
    }

    /** Queues the user for a batch request sent shortly (one request for a screenful of names). */
    private void askLater(int userId) {
        if (!mayAsk(userId) || YueyunClient.getSelfId() <= 0) {
            return;
        }
        asked.put(userId, System.currentTimeMillis());
        synchronized (pending) {
            pending.add(userId);
            if (flushScheduled) {
                return;
            }
            flushScheduled = true;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                List<Integer> ids;
                synchronized (pending) {
                    ids = new ArrayList<>(pending);
                    pending.clear();
                    flushScheduled = false;
                }
                for (int i = 0; i < ids.size(); i += BATCH_MAX) {
                    List<Integer> part = ids.subList(i, Math.min(ids.size(), i + BATCH_MAX));
                    commonSend(CID_BASIC_BATCH, FriendJson.obj("ids", new ArrayList<>(part)), null, null);
                }
            }
        }, 50, TimeUnit.MILLISECONDS);
    }
}
