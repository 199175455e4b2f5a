/*
 * Applies the org module's replies and server pushes to the client's state. Reply handlers fetch
 * the request's stored parameter by message id and pass an RspHandle to commonHandle, whose
 * onSuccess parses the reply JSON and returns what the caller receives. Along the way they update
 * the shared OrgStore (orgs, my subscription and membership, members, notices) or OrgLocalStore
 * (leave messages), and raise NOTIFY_* events. Push handlers parse the body, acknowledge it with
 * ack, and then apply it.
 */
package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.org.OrgDefine.*;

/**
 * The org module's reply side: turns each reply into what its request's callback gets, keeps
 * {@link OrgStore} up to date, and hands pushes to the listeners. Called by {@link OrgProcess} on
 * the link's thread; every handler reads its RspParam before returning.
 */
public class OrgServiceProcess extends BaseServiceProcess {
    private static final OrgServiceProcess instance = new OrgServiceProcess();

    private OrgServiceProcess() {
    }

    public static OrgServiceProcess getInstance() {
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so handlers always reach the store OrgService
     * currently holds.
     */
    private static OrgStore store() {
        return OrgService.getInstance().store;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        // The org module has nothing of its own to fetch here, so it reports its data as synced at
        // once.
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return MID_ORG;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return OrgService.getInstance().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        return OrgJson.parse(rspParam.getParam());
    }

    /** Stores the relation the reply states ({"orgId","subed","member"}), telling listeners of a change. */
    private void applyRelation(JSONObject j, String orgId) {
        // A reply's own "orgId" wins, and the request's id is the fallback; pushes and join
        // answers pass null, so for them the reply must name the org.
        String id = j.optString("orgId", orgId);
        if (id == null || id.length() == 0) {
            return;
        }
        // An embedded org object is stored before the relation, so the relation applies to an org
        // the store already holds.
        JSONObject org = j.optJSONObject("org");
        if (org != null) {
            store().putOrg(OrgJson.org(org));
        }
        // Only replies that carry at least one of the two flags change the relation, and a missing
        // flag counts as false; for example, {"orgId":"a","subed":true} stores subscribed but not
        // a member for "a".
        if (j.has("subed") || j.has("member")) {
            // setRelation reports whether anything changed, so an unchanged relation stays silent.
            if (store().setRelation(id, j.optBoolean("subed"), j.optBoolean("member"))) {
                notifyUI(NOTIFY_MY_ORG_CHANGE, id);
            }
        }
    }

    // ------------------------------------------------------------------ replies

    public void handleSync(final RspParam rspParam) {
        // The id of the user the sync was asked for, or null when none was given; in that case the
        // data is filed under the signed-in user.
        final Integer owner = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                List<NotifyEntry> notices = new ArrayList<>();
                JSONArray a = j.optJSONArray("notices");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            // Object entries are kept and any other entries are skipped.
                            notices.add(OrgJson.notice(o));
                        }
                    }
                }
                int who = owner != null ? owner : YueyunClient.getSelfId();
                // reset swaps the whole cache for this snapshot: orgs, subscribed ids, joined ids
                // and pending notices.
                store().reset(who, OrgJson.orgs(j.optJSONArray("orgs")), OrgJson.strings(j.optJSONArray("subed")),
                        OrgJson.strings(j.optJSONArray("joined")), notices);
                notifyUI(NOTIFY_ORG_SYNC_COMPLETE);
                // A null org id tells listeners that the whole "my orgs" list may have changed,
                // not one org.
                notifyUI(NOTIFY_MY_ORG_CHANGE, null);
                return null;
            }
        });
    }

    public void handleDetail(final RspParam rspParam) {
        final String orgId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                OrgEntity org = OrgJson.org(j.optJSONObject("org"));
                if (org == null) {
                    return null;
                }
                // Read before putOrg, so an org seen for the first time still counts as a change
                // to my orgs below.
                boolean known = store().hasOrg(org.getOrgId());
                store().putOrg(org);
                // A reply without "subed" or "member" stores false for that flag.
                boolean changed = store().setRelation(org.getOrgId(), j.optBoolean("subed"), j.optBoolean("member"));
                // The store's copy after putOrg is what listeners get, so they see the stored
                // state rather than the bare parse.
                OrgEntity now = store().getOrg(org.getOrgId());
                notifyUIObj(NOTIFY_ORG_CHANGE_OBJ, new OrgChangeNotify(OrgChangeNotify.Type.UPDATE, now));
                if (changed || !known) {
                    notifyUI(NOTIFY_MY_ORG_CHANGE, org.getOrgId());
                }
                return store().getOrg(org.getOrgId());
            }

            @Override
            public Object onFailure() {
                // there is no such org (any more)
                if (rspParam.getErrcode() == SdkDefine.ERR_NO_SUCH && orgId != null) {
                    OrgEntity gone = store().getOrg(orgId);
                    // Listeners hear of the disband if the store dropped the org or had it cached;
                    // if neither is true, nothing is sent.
                    if (store().removeOrg(orgId) || gone != null) {
                        if (gone == null) {
                            // With no cached copy, the notice carries an entity that holds only
                            // the id.
                            gone = new OrgEntity();
                            gone.setOrgId(orgId);
                        }
                        notifyUIObj(NOTIFY_ORG_CHANGE_OBJ, new OrgChangeNotify(OrgChangeNotify.Type.DISBAND, gone));
                        notifyUI(NOTIFY_MY_ORG_CHANGE, orgId);
                    }
                }
                return null;
            }
        });
    }

    /** Subscribe, release: the reply states my relation to the org. */
    public void handleRelation(final RspParam rspParam) {
        final String orgId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                applyRelation(json(rspParam), orgId);
                return null;
            }
        });
    }

    public void handleAnswerJoin(final RspParam rspParam) {
        final int[] param = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (param != null) {
                    // param[0] is the id of the notice that was answered, and it is dropped
                    // whatever the answer was.
                    store().removeNotice(param[0]);
                }
                // No fallback id is passed, so the relation is updated only when the reply names
                // the org.
                applyRelation(json(rspParam), null);
                return null;
            }
        });
    }

    public void handleCreate(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                OrgEntity org = OrgJson.org(json(rspParam).optJSONObject("org"));
                if (org != null) {
                    store().putOrg(org);
                    // The creator is recorded as both subscribed and a member, and is not taken
                    // from the reply; the org (or null) is returned to the caller.
                    store().setRelation(org.getOrgId(), true, true);
                    notifyUI(NOTIFY_MY_ORG_CHANGE, org.getOrgId());
                }
                return org;
            }
        });
    }

    public void handleDelOrg(final RspParam rspParam) {
        final String orgId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Listeners hear only when the store actually held the org.
                if (orgId != null && store().removeOrg(orgId)) {
                    notifyUI(NOTIFY_MY_ORG_CHANGE, orgId);
                }
                return null;
            }
        });
    }

    public void handleUpdateSubject(final RspParam rspParam) {
        final String[] param = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // param holds {orgId, new subject}; the subject comes from the request, not the
                // reply, and only an org already in the cache is updated.
                if (param != null) {
                    OrgEntity e = store().getOrg(param[0]);
                    if (e != null) {
                        e.setSubject(param[1]);
                        store().putOrg(e);
                        notifyUIObj(NOTIFY_ORG_CHANGE_OBJ, new OrgChangeNotify(OrgChangeNotify.Type.UPDATE, store().getOrg(param[0])));
                    }
                }
                return null;
            }
        });
    }

    public void handleSearch(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<OrgEntity> orgs = OrgJson.orgs(json(rspParam).optJSONArray("orgs"));
                for (OrgEntity e : orgs) {
                    // The store gets e.copy(), while the caller receives the parsed entities
                    // themselves.
                    store().putOrg(e.copy());
                }
                return orgs;
            }
        });
    }

    public void handleSign(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // The reply's "msg" text is returned, or "" when the reply has none.
                return json(rspParam).optString("msg", "");
            }
        });
    }

    public void handleMembers(final RspParam rspParam) {
        final Object[] param = getParam(rspParam.getMsgId());
        // The request param is {orgId, Integer}; without a param, nothing is stored and the parsed
        // list is still returned.
        final String orgId = param == null ? null : (String) param[0];
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<OrgMemberEntry> members = OrgJson.members(orgId, json(rspParam).optJSONArray("members"));
                if (orgId != null) {
                    List<Integer> ids = new ArrayList<>();
                    for (OrgMemberEntry m : members) {
                        ids.add(m.getUserId());
                    }
                    // The third argument is true only when the request's second value is 0.
                    store().putMembers(orgId, ids, ((Integer) param[1]) == 0);
                }
                return members;
            }
        });
    }

    public void handleArticles(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<OrgArtical> list = OrgJson.articals(json(rspParam).optJSONArray("articles"));
                // Articles are handed to the content side as well, so later lookups can find them.
                OrgContentServiceProcess.getInstance().keepArticles(list);
                return list;
            }
        });
    }

    public void handleLeaveMsgs(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Unlike handleLeaveMsgList, the parsed messages are only returned and not kept in
                // OrgLocalStore.
                return OrgJson.leaveMsgs(json(rspParam).optJSONArray("msgs"));
            }
        });
    }

    /** Replies that carry nothing but their code (apply, invite, delete member). */
    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }

    // ------------------------------------------------------------------ pushes

    public void handlePushContent(RspParam rspParam) {
        // Each push is parsed before ack and applied after it; a failure in the parse throws
        // before the push is acknowledged.
        OrgArtical artical = OrgJson.artical(json(rspParam));
        ack(rspParam);
        OrgContentServiceProcess.getInstance().keepPushed(artical);
        // Listeners get the article converted by asWebContent, not the OrgArtical itself.
        notifyUI(NOTIFY_CONTENT_PUSH, OrgService.getInstance().asWebContent(artical));
    }

    public void handlePushRelation(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        applyRelation(j, null);
    }

    public void handlePushOrgChange(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        OrgEntity org = OrgJson.org(j.optJSONObject("org"));
        if (org == null) {
            // A push without an org object is acknowledged and then ignored.
            return;
        }
        if ("disband".equals(j.optString("type"))) {
            // The cached version is read before removal so the disband notice carries the fullest
            // data, falling back to the pushed org.
            OrgEntity last = store().getOrg(org.getOrgId());
            boolean mine = store().removeOrg(org.getOrgId());
            notifyUIObj(NOTIFY_ORG_CHANGE_OBJ, new OrgChangeNotify(OrgChangeNotify.Type.DISBAND, last != null ? last : org));
            // "My orgs" listeners hear only when the store held the org; the change notice goes
            // out either way.
            if (mine) {
                notifyUI(NOTIFY_MY_ORG_CHANGE, org.getOrgId());
            }
        } else {
            store().putOrg(org);
            notifyUIObj(NOTIFY_ORG_CHANGE_OBJ, new OrgChangeNotify(OrgChangeNotify.Type.UPDATE, store().getOrg(org.getOrgId())));
        }
    }

    public void handlePushMemberChange(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        String orgId = j.optString("orgId");
        JSONObject m = j.optJSONObject("member");
        OrgMemberEntry member = m == null ? null : OrgJson.member(orgId, m);
        String t = j.optString("type");
        // "delete" maps to DELETE and "update" to UPDATE; any other value, including a missing
        // type, counts as ADD.
        OrgUserChangeNotify.Type type = "delete".equals(t) ? OrgUserChangeNotify.Type.DELETE
                : "update".equals(t) ? OrgUserChangeNotify.Type.UPDATE : OrgUserChangeNotify.Type.ADD;
        if (member != null) {
            // The third argument is false only for DELETE, so UPDATE and ADD both keep the user in
            // the member list.
            store().memberChanged(orgId, member.getUserId(), type != OrgUserChangeNotify.Type.DELETE);
        }
        // Sent even when the push has no member object, in which case the notice carries a null
        // member.
        notifyUIObj(NOTIFY_ORG_USER_CHANGE_OBJ, new OrgUserChangeNotify(type, orgId, member));
    }

    public void handlePushJoinNotice(RspParam rspParam) {
        NotifyEntry notice = OrgJson.notice(json(rspParam));
        ack(rspParam);
        store().putNotice(notice);
        notifyUI(NOTIFY_JOIN_NOTICE, notice);
    }

    // ------------------------------------------------------------------ publishing, sign-ins, leave messages

    private static OrgLocalStore local() {
        return OrgService.getInstance().local;
    }

    /** Tells the leave-message listeners (on the main thread). */
    void leaveMsgChanged(com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify.ChangeType type,
                         com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity m) {
        notifyUIObj(NOTIFY_LEAVE_MSG_CHANGE_OBJ, new com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify(type, m));
    }

    /** Lists of leave messages: each message is also kept for queryLeaveMsg. */
    public void handleLeaveMsgList(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity> list =
                        OrgJson.leaveMsgs(json(rspParam).optJSONArray("msgs"));
                for (com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity m : list) {
                    // Each listed message is kept in OrgLocalStore, but no change event is raised
                    // for a list.
                    local().putLeaveMsg(m);
                }
                return list;
            }
        });
    }

    /** Replies that carry one leave message ({"msg"}): kept, and the listeners hear UPDATE. */
    public void handleOneLeaveMsg(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = json(rspParam).optJSONObject("msg");
                // A success reply without "msg" returns null and leaves the store and listeners
                // untouched.
                if (o == null) {
                    return null;
                }
                com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity m = OrgJson.leaveMsg(o);
                local().putLeaveMsg(m);
                leaveMsgChanged(com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify.ChangeType.UPDATE, m);
                return m;
            }
        });
    }

    /** Sign-in records: Pair(page, List of SignEntry). */
    public void handleSignList(final RspParam rspParam) {
        final Integer page = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                List<com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry> list = new ArrayList<>();
                JSONArray a = j.optJSONArray("signs");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry e = new com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry();
                        // "lac" that is null in the JSON becomes Java null, while a null "address"
                        // becomes "".
                        e.setuId(o.optInt("uid"));
                        e.setTime(o.optLong("time"));
                        e.setLocal(o.isNull("lac") ? null : o.optString("lac"));
                        e.setAddress(o.isNull("address") ? "" : o.optString("address"));
                        list.add(e);
                    }
                }
                // The page is the reply's "page" if present, else the requested page, else 1; for
                // example, a request for page 3 answered without "page" gives Pair(3, list).
                return new android.util.Pair<Integer, List<com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry>>(
                        j.optInt("page", page == null ? 1 : page), list);
            }
        });
    }

    /** A leave message to me, or the reply to one of mine (push cid 0x66 {"msg"}). */
    public void handlePushLeaveMsg(RspParam rspParam) {
        JSONObject o = json(rspParam).optJSONObject("msg");
        ack(rspParam);
        if (o == null) {
            return;
        }
        com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity m = OrgJson.leaveMsg(o);
        // Pushed messages go through putPushed, not putLeaveMsg, and listeners hear NOTIFY rather
        // than UPDATE.
        local().putPushed(m);
        leaveMsgChanged(com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify.ChangeType.NOTIFY, m);
    }
}
