/*
 * Holds the friend module's reply and push handlers as one singleton. A reply handler takes the
 * param its request saved via getParam. It then hands commonHandle an RspHandle whose onSuccess
 * parses the body with FriendJson, updates FriendStore or FriendService's invite list, and returns
 * what the callback gets. learned, applySelf and changedMine are the shared steps: store a user,
 * copy its info into the login's own UserEntity when it is me, and notify listeners with copies.
 * Push handlers parse the body, ack, then update and notify.
 */
package com.dravivan.sdklib.yueyunsdk.friend;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.friend.entities.FriendInvite;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.friend.FriendDefine.*;

/**
 * The friend module's reply side: turns each reply into what its request's callback gets, keeps
 * {@link FriendStore} (and my own info in AuthService) up to date, and hands pushes to the
 * listeners. Called by {@link FriendProcess} on the link's thread; every handler reads its
 * RspParam before returning.
 */
public class FriendServiceProcess extends BaseServiceProcess {
    /**
     * Created eagerly and reached through getInstance, so FriendProcess and every handler share
     * this one object.
     */
    private static final FriendServiceProcess instance = new FriendServiceProcess();

    private FriendServiceProcess() {
    }

    public static FriendServiceProcess getInstance() {
        return instance;
    }

    private static FriendService service() {
        return FriendService.getInstance();
    }

    /**
     * The store is reached through FriendService, so request and reply sides work on the same
     * FriendStore.
     */
    private static FriendStore store() {
        return FriendService.getInstance().store();
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        // There is nothing of this module to sync here, so it reports the data as synced at once.
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return MID_FRIEND;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        // Returns the service's own share object, so the request and reply sides hold one
        // BaseServiceShare.
        return FriendService.getInstance().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        // Every body is parsed through FriendJson, which passes the "friend" tag to JsonUtil.
        return FriendJson.parse(rspParam.getParam());
    }

    /** When u is me, my login's UserEntity (getSelfInfo) takes its info too. */
    private static void applySelf(UserEntity u) {
        // Only a user whose nonzero id equals the logged-in id is copied, and any other returns at
        // once.
        if (u == null || u.getUserId() == 0 || u.getUserId() != YueyunClient.getSelfId()) {
            return;
        }
        UserEntity self = AuthService.getInstance().getSelfInfo();
        // The login's entity must carry the same id too, so info is never written into an entity
        // of another user.
        if (self.getUserId() != u.getUserId()) {
            return;
        }
        // The name is taken only when not empty. The phone only fills an empty one. Sex,
        // signature, birthday and head are copied as given, empty values included.
        if (!TextUtils.isEmpty(u.getUserName())) {
            self.setUserName(u.getUserName());
        }
        if (TextUtils.isEmpty(self.getCellPhone()) && !TextUtils.isEmpty(u.getCellPhone())) {
            self.setCellPhone(u.getCellPhone());
        }
        self.setSex(u.getSex());
        self.setSignature(u.getSignature());
        self.setBirthday(u.getBirthday());
        self.setHeadFileId(u.getHeadFileId());
    }

    /** Stores a user the server described and tells the user-changed listeners; returns a copy. */
    private UserEntity learned(UserEntity u) {
        // A null c, meaning nothing was stored, skips both the self update and the notify, and
        // null is returned.
        UserEntity c = store().put(u);
        if (c != null) {
            applySelf(c);
            // Listeners get FriendStore.copy of c, while the caller gets c itself.
            notifyUI(NOTIFY_USER_CHANGED, new UserChangedNotify(FriendStore.copy(c)));
        }
        return c;
    }

    // ------------------------------------------------------------------ replies

    public void handleSearch(final RspParam rspParam) {
        // getParam is called even though its result is unused, as in every other reply handler.
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Found users are stored first, and the callback gets a new ArrayList of what
                // putAll returned.
                return new ArrayList<>(store().putAll(FriendJson.users(json(rspParam).optJSONArray("users"))));
            }
        });
    }

    /** cid 2: answered with NOTIFY_USER_CHANGED, which also reaches the listeners. */
    public void handleBasicInfo(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // No notifyUI here: the getFuncId override sends this reply under
                // NOTIFY_USER_CHANGED.
                UserEntity c = store().put(FriendJson.user(json(rspParam).optJSONObject("user")));
                applySelf(c);
                // Even when the body has no user, the callback gets a UserChangedNotify, holding
                // null.
                return c == null ? new UserChangedNotify((UserEntity) null) : new UserChangedNotify(c);
            }

            @Override
            public Integer getFuncId() {
                return NOTIFY_USER_CHANGED;
            }
        });
    }

    public void handleBatch(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Every returned user goes through applySelf, so a batch that includes me also
                // updates getSelfInfo.
                List<UserEntity> list = store().putAll(FriendJson.users(json(rspParam).optJSONArray("users")));
                List<UserEntity> heard = new ArrayList<>();
                for (UserEntity u : list) {
                    applySelf(u);
                    heard.add(FriendStore.copy(u));
                }
                // Listeners hear one UserChangedNotify with copies of all users, and nothing when
                // the batch held none.
                if (!heard.isEmpty()) {
                    notifyUI(NOTIFY_USER_CHANGED, new UserChangedNotify(heard));
                }
                return list;
            }
        });
    }

    /** cid 8 (detail) and 9 (extra info): data the UserEntity. */
    public void handleOneUser(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                return learned(FriendJson.user(json(rspParam).optJSONObject("user")));
            }
        });
    }

    public void handleFriends(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                // The stored friend list and the invite list are both replaced wholesale by this
                // reply.
                List<UserEntity> friends = FriendJson.users(j.optJSONArray("friends"));
                store().setFriends(friends);
                service().setInvites(FriendJson.invites(j.optJSONArray("invites")));
                // Listeners get null rather than a user, meaning the whole list changed.
                notifyUI(NOTIFY_FRIEND_LIST_CHANGE, null);
                // The callback gets the friends as store().friends() returns them after the
                // replace, not the parsed list.
                return store().friends();
            }
        });
    }

    /** cid 6 (add) and 7 (answer an invite): data the new friend, or null. */
    public void handleAddOrAnswer(final RspParam rspParam) {
        // The user id that reqAddFriend or reqAnswerFriendInvite saved with the request.
        final Integer userId = getParam(rspParam.getMsgId());
        final boolean answer = (rspParam.getCid() & 0xff) == CID_ANSWER_INVITE;
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // When answering, the invite goes even if the reply has no user, as when the
                // invite was declined.
                if (answer && userId != null) {
                    service().removeInvite(userId);
                }
                UserEntity u = FriendJson.user(json(rspParam).optJSONObject("user"));
                // No user means no friendship yet (an add that became an invite, or a declined
                // answer), so the callback gets null.
                if (u == null) {
                    return null;
                }
                // An add can also end an invite, when the other user had already asked me.
                service().removeInvite(u.getUserId());
                // Read before setFriend, so listeners hear of the friend only when it is new.
                boolean known = store().isFriend(u.getUserId());
                store().setFriend(u, u.getUserId(), true);
                UserEntity c = store().get(u.getUserId());
                if (!known) {
                    notifyUI(NOTIFY_FRIEND_LIST_CHANGE, FriendStore.copy(c));
                }
                return c;
            }

            @Override
            public Object onFailure() {
                // the invite is gone (answered elsewhere, or the user left)
                if (answer && userId != null && rspParam.getErrcode() == SdkDefine.ERR_NO_SUCH) {
                    service().removeInvite(userId);
                }
                return null;
            }
        });
    }

    public void handleDeleteFriend(final RspParam rspParam) {
        final Integer userId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Without the saved id there is nothing to remove, and the callback gets null.
                if (userId == null) {
                    return null;
                }
                boolean was = store().isFriend(userId);
                store().setFriend(null, userId, false);
                UserEntity c = store().get(userId);
                // A user not in the store is still returned, as an entity with only the id.
                if (c == null) {
                    c = new UserEntity();
                    c.setUserId(userId);
                }
                // Listeners hear only when the user really was a friend before this reply.
                if (was) {
                    notifyUI(NOTIFY_FRIEND_LIST_CHANGE, FriendStore.copy(c));
                }
                return c;
            }
        });
    }

    public void handleModifyNick(final RspParam rspParam) {
        // The name that reqModifyNick saved; the store is updated only when the server agrees.
        final String name = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // SEX_KEEP and the nulls leave sex, signature, birthday and head as stored, so
                // only the name changes.
                UserEntity c = store().update(YueyunClient.getSelfId(), name, SEX_KEEP, null, null, null);
                changedMine(c);
                return c;
            }
        });
    }

    public void handleModifyOther(final RspParam rspParam) {
        // Holds id, sex, signature and birthday as reqModifyOtherInfo saved them, with empty texts
        // already turned to null. The casts below rely on that order.
        final Object[] p = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (p == null) {
                    return null;
                }
                int iid = (Integer) p[0];
                UserEntity c = store().update(iid, null, (Integer) p[1], (String) p[2], (String) p[3], null);
                applySelf(c);
                notifyUI(NOTIFY_USER_CHANGED, new UserChangedNotify(FriendStore.copy(c)));
                return c;
            }
        });
    }

    /** cid 19: the reply's function id 318767123 reaches its listeners by itself. */
    public void handleModifyHead(final RspParam rspParam) {
        final String fileId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // A null fileId is passed as "", since null in this position is what the other
                // update calls pass for fields they leave alone.
                UserEntity c = store().update(YueyunClient.getSelfId(), null, SEX_KEEP, null, null,
                        fileId == null ? "" : fileId);
                changedMine(c);
                return c;
            }
        });
    }

    /** My name or head changed: my login's UserEntity takes it, and the listeners hear it. */
    private void changedMine(UserEntity c) {
        if (c == null) {
            return;
        }
        applySelf(c);
        notifyUI(NOTIFY_USER_CHANGED, new UserChangedNotify(FriendStore.copy(c)));
        // Each notify gets its own copy: USER_CHANGED wrapped in a UserChangedNotify,
        // USER_HEAD_NICK as the bare entity.
        notifyUI(NOTIFY_USER_HEAD_NICK, FriendStore.copy(c));
    }

    /** Replies of cids this side doesn't know: only their code. */
    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        // Handled without an RspHandle, so the callback hears only the result code.
        commonHandle(rspParam);
    }

    // ------------------------------------------------------------------ pushes

    /** cid 4 {"type":"add"|"delete","user"}: my friend list changed. */
    public void handlePushFriendChange(RspParam rspParam) {
        // The body is parsed before ack, and the ack is sent whatever the body holds.
        JSONObject j = json(rspParam);
        ack(rspParam);
        UserEntity u = FriendJson.user(j.optJSONObject("user"));
        if (u == null) {
            return;
        }
        // Any type other than "delete", including a missing one, counts as an add:
        // {"type":"delete"} gives add = false.
        boolean add = !"delete".equals(j.optString("type"));
        boolean was = store().isFriend(u.getUserId());
        store().setFriend(u, u.getUserId(), add);
        if (add) {
            // Becoming friends ends any invite from that user.
            service().removeInvite(u.getUserId());
        }
        // Listeners hear only real changes, such as an add for a user who is already a friend does
        // not notify. They get store().get directly, not FriendStore.copy.
        if (was != add) {
            notifyUI(NOTIFY_FRIEND_LIST_CHANGE, store().get(u.getUserId()));
        }
    }

    /** cid 5 {"user"}: a user's info (name, head, ...) changed. */
    public void handlePushUserChange(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        UserEntity c = learned(FriendJson.user(j.optJSONObject("user")));
        if (c != null) {
            // learned has already sent NOTIFY_USER_CHANGED, and this adds NOTIFY_USER_HEAD_NICK
            // for the same user.
            notifyUI(NOTIFY_USER_HEAD_NICK, c);
        }
    }

    /** cid 6 {"invite"}: someone asks to be my friend. */
    public void handlePushInvite(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        FriendInvite invite = FriendJson.invite(j.optJSONObject("invite"));
        if (invite == null) {
            return;
        }
        // addInvite drops an older invite equal to this one before appending, so a repeated invite
        // moves to the end.
        service().addInvite(invite);
        notifyUI(NOTIFY_FRIEND_INVITE, invite);
    }
}
