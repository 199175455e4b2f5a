/*
 * Handles the enterprise module's replies and pushes and keeps the shared EntStore and the
 * preferences in step with them. Each reply handler first calls getParam with the reply's message
 * id to get the request's context: an owner id, an entId, id arrays, a page or the entry that was
 * sent. It then gives commonHandle a RspHandle whose onSuccess parses the body with EntJson,
 * updates the store or preferences, and returns the value the caller's callback receives. Each
 * push handler parses the body, calls ack, changes the store and passes copy() results to
 * notifyUI. The sync reply rebuilds the whole store in one reset, while the other replies change
 * one list or entry.
 */
package com.dravivan.sdklib.yueyunsdk.ent;

import android.content.SharedPreferences;
import android.util.Pair;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendancePunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandleEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;
import com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.ent.EntDefine.*;

/**
 * The enterprise module's reply side: turns each reply into what its request's callback gets,
 * keeps {@link EntStore} (and the current-enterprise and auth preferences) up to date, and hands
 * pushes to the listeners. Called by {@link EntProcess} on the link's thread; every handler reads
 * its RspParam before returning.
 */
public class EntServiceProcess extends BaseServiceProcess {
    private static final EntServiceProcess instance = new EntServiceProcess();

    private EntServiceProcess() {
    }

    public static EntServiceProcess getInstance() {
        return instance;
    }

    private static EntService service() {
        return EntService.getInstance();
    }

    /**
     * The store is owned by EntService and fetched on every call, so this class always writes
     * whatever store EntService currently holds.
     */
    private static EntStore store() {
        return service().store;
    }

    @Override
    public void onStatusChanged() {
    }

    /**
     * No request goes out from here: the module is reported as synced at once, and the store is
     * filled when the CID_SYNC reply reaches handleSync.
     */
    @Override
    protected void syncModuleData() {
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return MID_ENT;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return service().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        return EntJson.parse(rspParam.getParam());
    }

    /** The enterprise list changed: check the current one, then tell the listeners. */
    private void entsChanged(Object data) {
        service().checkCurrentEnterprise();
        notifyUI(NOTIFY_ENT_CHANGE, data);
    }

    // ------------------------------------------------------------------ replies

    public void handleSync(final RspParam rspParam) {
        // A null owner, meaning no context was found for this message id, is treated as the
        // current user, and the reply is applied.
        final Integer owner = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (owner != null && owner.intValue() != YueyunClient.getSelfId()) {
                    // asked for a user who is no longer logged in: the new user's sync follows
                    return null;
                }
                JSONObject j = json(rspParam);
                // Each row is built as {entId, deptId, user}, the layout EntStore.reset expects.
                // For example {"entId":"e1","deptId":"d1",...} becomes {"e1","d1",user}. Elements
                // that are not JSON objects are skipped.
                List<Object[]> members = new ArrayList<>();
                JSONArray a = j.optJSONArray("members");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            members.add(new Object[]{EntJson.str(o, "entId"), EntJson.str(o, "deptId"), EntJson.user(o)});
                        }
                    }
                }
                List<EntInfo> ents = EntJson.ents(j.optJSONArray("ents"));
                // the preferences first: whoever sees the new list finds the current one set
                service().checkCurrentEnterprise(ents);
                // reset clears everything first, so anything missing from this reply is gone
                // afterwards. The owner is the self id at the time the reply is handled.
                store().reset(YueyunClient.getSelfId(), ents,
                        EntJson.depts(j.optJSONArray("depts"), null), members,
                        EntJson.demands(j.optJSONArray("launched")), EntJson.demands(j.optJSONArray("approve")),
                        EntJson.contacts(j.optJSONArray("contacts")));
                notifyUI(NOTIFY_ENT_LIST, store().ents());
                // The change and demand notifications carry null rather than one item, so
                // listeners have to re-query the store for the whole new state.
                notifyUI(NOTIFY_ENT_CHANGE, null);
                notifyUI(NOTIFY_DEMAND_NEW, null);
                notifyUI(NOTIFY_DEMAND_HANDLED, null);
                return null;
            }
        });
    }

    public void handleEntList(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<EntInfo> ents = EntJson.ents(json(rspParam).optJSONArray("ents"));
                // This follows the same order as the sync: the current-enterprise preferences are
                // checked before the store is replaced.
                service().checkCurrentEnterprise(ents);
                store().setEnts(ents);
                // the listeners of this reply's id (855638041) hear it with the list
                return store().ents();
            }
        });
    }

    public void handleAuth(final RspParam rspParam) {
        final String entId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                String key = EntJson.str(json(rspParam), "key");
                int self = YueyunClient.getSelfId();
                SharedPreferences p = EntService.prefs(PREFS_AUTH);
                // Keys are self id + KEY_AUTH_KEY/KEY_AUTH_TIME + entId, so every user keeps a
                // separate key and time for each enterprise. With no preferences or no entId
                // nothing is stored, but the key still reaches the callback.
                if (p != null && entId != null) {
                    p.edit().putString(self + KEY_AUTH_KEY + entId, key)
                            .putLong(self + KEY_AUTH_TIME + entId, DateUtil.currentTime()).apply();
                }
                return key;
            }
        });
    }

    public void handleDeptSync(final RspParam rspParam) {
        final String entId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                List<DepartmentEntity> list = EntJson.depts(j.optJSONArray("depts"), entId);
                // Without an entId the parsed list is only returned. setDepts also drops the
                // employee lists of departments missing from the new list.
                if (entId != null) {
                    store().setDepts(entId, list);
                    // ent() hands out a copy, so the new sync time reaches the store only through
                    // the putEnt that follows.
                    EntInfo e = store().ent(entId);
                    if (e != null && j.has("syncTime")) {
                        e.setDepartmentSyncTime(j.optLong("syncTime"));
                        store().putEnt(e);
                    }
                }
                return list;
            }
        });
    }

    public void handleDeptAdd(final RspParam rspParam) {
        final String entId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // putDept files the department under its own enterprise id, and an existing
                // department with the same id is replaced.
                DepartmentEntity d = EntJson.dept(json(rspParam).optJSONObject("dept"), entId);
                if (d != null) {
                    store().putDept(d);
                }
                return d;
            }
        });
    }

    public void handleDeptDel(final RspParam rspParam) {
        // ids holds {entId, deptId}. With no context the store is left as it is, and the callback
        // still gets null.
        final String[] ids = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (ids != null) {
                    store().removeDept(ids[0], ids[1]);
                }
                return null;
            }
        });
    }

    public void handleEmpSync(final RspParam rspParam) {
        final String[] ids = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<UserEntity> list = EntJson.users(json(rspParam).optJSONArray("employees"));
                if (ids != null) {
                    // Replaces that department's whole employee list with a copy of the parsed
                    // list.
                    store().setEmployees(ids[0], ids[1], list);
                }
                return list;
            }
        });
    }

    public void handleEmpAdd(final RspParam rspParam) {
        final String[] ids = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = json(rspParam).optJSONObject("employee");
                UserEntity u = o == null ? null : EntJson.user(o);
                // addEmployee ignores a user whose id is already listed, so a repeated reply
                // leaves one entry. The callback gets the user either way.
                if (u != null && ids != null) {
                    store().addEmployee(ids[0], ids[1], u);
                }
                return u;
            }
        });
    }

    public void handleEmpDel(final RspParam rspParam) {
        // ids holds {entId, deptId, Integer userId}. ids[2] must not be null, because unboxing it
        // into the int parameter would throw.
        final Object[] ids = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (ids != null) {
                    store().removeEmployee((String) ids[0], (String) ids[1], (Integer) ids[2]);
                }
                return null;
            }
        });
    }

    public void handleSearchUser(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                return EntJson.users(json(rspParam).optJSONArray("users"));
            }

            // On failure the callback gets an empty list instead of the default, so callers can
            // iterate the result without a null check.
            @Override
            public Object onFailure() {
                return new ArrayList<UserEntity>();
            }
        });
    }

    public void handleFrequentContacts(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<EntUserInfo> list = EntJson.contacts(json(rspParam).optJSONArray("contacts"));
                // The reply replaces the whole frequent-contact list; no notification is sent
                // here.
                store().setContacts(list);
                return list;
            }
        });
    }

    public void handlePunch(final RspParam rspParam) {
        final AttendancePunchEntry sent = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = json(rspParam).optJSONObject("punch");
                // The entry sent with the request is passed along with the reply's punch object. A
                // reply without "punch" gives null.
                return o == null ? null : EntJson.punch(o, sent);
            }
        });
    }

    public void handleSummary(final RspParam rspParam) {
        final AttendanceSummaryEntry req = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // With no request context, the summaries are built with a null enterprise, month 0
                // and page 0.
                List<AttendanceSummaryEntry> list = EntJson.summaries(json(rspParam).optJSONArray("list"),
                        req == null ? null : req.getEnterPriseId(), req == null ? 0 : req.getYearAndMonth(),
                        req == null ? 0 : req.getPage());
                // the screen takes null for "no more pages"
                return list.isEmpty() ? null : list;
            }
        });
    }

    public void handleSign(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                return EntJson.str(json(rspParam), "msg");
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
                // The page is the reply's "page", else the requested page, else 1. For example,
                // requesting page 3 and getting a reply with no "page" yields Pair(3, signs).
                return new Pair<Integer, List<SignEntry>>(j.optInt("page", page == null ? 1 : page),
                        EntJson.signs(j.optJSONArray("signs")));
            }
        });
    }

    public void handleDemandLaunch(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                DemandHandlePushEntry d = EntJson.demand(json(rspParam).optJSONObject("demand"));
                if (d != null) {
                    d.setIsRead(1);
                    store().putLaunched(d);
                    notifyUI(NOTIFY_DEMAND_HANDLED, d.copy());
                }
                return d;
            }
        });
    }

    public void handleDemandHandle(final RspParam rspParam) {
        final DemandHandleEntry sent = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                DemandHandlePushEntry d = EntJson.demand(json(rspParam).optJSONObject("demand"));
                // The result starts from what was sent, and its fields are overwritten by the
                // reply's demand when one is present. If the reply has no "demand", the callback
                // still gets the request's enterprise, handle id and result.
                DemandHandleEntry out = new DemandHandleEntry();
                if (sent != null) {
                    out.setEnterPriseId(sent.getEnterPriseId());
                    out.setHandleId(sent.getHandleId());
                    out.setHandleResult(sent.getHandleResult());
                }
                if (d != null) {
                    d.setIsRead(1);
                    store().putApprove(d);
                    out.setHandleId(d.getDemandId());
                    out.setEnterPriseId(d.getEnterPriseId());
                    out.setHandleResult(d.getHandleResult());
                    out.setHandleTime(d.getHandleTime());
                    notifyUI(NOTIFY_DEMAND_NEW, d.copy());
                }
                return out;
            }
        });
    }

    /** Replies that carry nothing but their code (read marks, deletions). */
    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }

    // ------------------------------------------------------------------ pushes

    /** {"type":"add"|"update"|"remove","ent"}: my enterprises changed; a full sync follows. */
    public void handlePushEntChange(RspParam rspParam) {
        // The body is parsed before ack, and the push is acknowledged even when it holds no usable
        // enterprise.
        JSONObject j = json(rspParam);
        ack(rspParam);
        EntInfo e = EntJson.ent(j.optJSONObject("ent"));
        if (e == null) {
            return;
        }
        // Any type other than "remove" is stored as an add or update. removeEnt also drops the
        // enterprise's departments and employee lists.
        if ("remove".equals(j.optString("type"))) {
            store().removeEnt(e.getEntId());
        } else {
            store().putEnt(e);
        }
        // Each listener call gets its own copy. entsChanged then checks the current enterprise and
        // raises NOTIFY_ENT_CHANGE, and syncEnterprise(null) asks for the full state.
        notifyUI(NOTIFY_ENT_PUSH, e.copy());
        entsChanged(e.copy());
        service().syncEnterprise(null);
    }

    public void handlePushContact(RspParam rspParam) {
        EntUserInfo c = EntJson.contact(json(rspParam).optJSONObject("contact"));
        ack(rspParam);
        // Listeners hear only about contacts that are new. A contact that is already known, by
        // equals, is replaced without a notification.
        if (c != null && store().putContact(c)) {
            notifyUI(NOTIFY_FREQUENT_CONTACT, c);
        }
    }

    /** {"demand"}: a demand for me to approve. */
    public void handlePushDemandNew(RspParam rspParam) {
        DemandHandlePushEntry d = EntJson.demand(json(rspParam).optJSONObject("demand"));
        ack(rspParam);
        // Unlike the reply paths, a pushed demand keeps the read state it came with.
        if (d != null) {
            store().putApprove(d);
            notifyUI(NOTIFY_DEMAND_NEW, d.copy());
        }
    }

    /** {"demand"}: a demand I launched was handled. */
    public void handlePushDemandHandled(RspParam rspParam) {
        DemandHandlePushEntry d = EntJson.demand(json(rspParam).optJSONObject("demand"));
        ack(rspParam);
        if (d != null) {
            store().putLaunched(d);
            notifyUI(NOTIFY_DEMAND_HANDLED, d.copy());
        }
    }
}
