package com.dravivan.sdklib.yueyunsdk.ent;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendancePunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandleEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandLaunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeAddEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeDelEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeSyncEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentAddEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentDelEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentSyncEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EnterpriseAuthEntity;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.ent.EntDefine.*;

/**
 * The enterprise module's request side (mid 51): the enterprises I work in, their departments and
 * employees, demands (leave, use, repayment, travel, report ...) and their approval, attendance
 * punches and monthly summaries, sign-ins, and my frequent contacts.
 * <p>
 * Requests go out with {@link #commonSend}; the reply reaches the callback as a UIData whose
 * function id is 51 << 24 | cid (see {@link EntDefine}), handled by {@link EntServiceProcess}.
 * The query methods answer at once from what is kept in memory ({@link EntStore}), which is
 * synced from the server after each login (or on first use, for a login kept from an earlier
 * run) and kept up to date by the replies and pushes.
 * <p>
 * The current enterprise is the one the screens keep in the preferences
 * {@link EntDefine#PREFS_CURRENT} (key self id + "SHARE_CURRENT_ENTERPRISE_ID"). After a sync of
 * the enterprise list this service points it at one of my enterprises when it names none of them
 * (and clears it when I have none), and refreshes its name and position; the listeners of
 * {@link EntDefine#NOTIFY_ENT_LIST} / {@link EntDefine#NOTIFY_ENT_CHANGE} then read it again.
 */
public class EntService extends BaseService {
    private static final EntService instance = new EntService();

    private final BaseServiceShare share = new BaseServiceShare();
    final EntStore store = new EntStore();
    private volatile boolean syncing;
    private volatile long syncStart;

    private EntService() {
        // A login (reply of mid 18 cid 1) starts a sync of the new user's data; a logout forgets.
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                store.clear();
                syncEnterprise(null);
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                store.clear();
            }
        });
    }

    public static EntService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_ENT;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    private static int selfId() {
        return YueyunClient.getSelfId();
    }

    // ------------------------------------------------------------------ sync

    /**
     * Fetches everything of mine (enterprises, departments and employees, demands, frequent
     * contacts) and replaces what is known; then the listeners of NOTIFY_ENT_LIST,
     * NOTIFY_ENT_CHANGE, NOTIFY_DEMAND_NEW and NOTIFY_DEMAND_HANDLED hear of it. callBack (may be
     * null) gets the reply (855638017, no data).
     */
    public void syncEnterprise(final INotifyCallBack callBack) {
        syncing = true;
        syncStart = System.currentTimeMillis();
        commonSend(CID_SYNC, "{}", Integer.valueOf(selfId()), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                syncing = false;
                if (callBack != null) {
                    callBack.notifyCallBack(data);
                }
            }
        });
    }

    /** Whether the data still has to be synced for the user logged in now. */
    public boolean isSyncNeeded() {
        int self = selfId();
        return self != 0 && store.getOwner() != self;
    }

    /** Starts a sync when one is due and none is running (one unanswered for 30 s counts as lost). */
    private void ensureSynced() {
        if (isSyncNeeded()) {
            if (store.getOwner() != 0) {
                store.clear();
            }
            if (!syncing || System.currentTimeMillis() - syncStart > 30000) {
                syncEnterprise(null);
            }
        }
    }

    // ------------------------------------------------------------------ enterprises

    /** Adds my enterprises into list. */
    public void queryEnterprises(List<EntInfo> list) {
        ensureSynced();
        list.addAll(store.ents());
    }

    public int queryEnterpriseCount() {
        ensureSynced();
        return store.entCount();
    }

    /** The enterprise as known here (a copy), or null. */
    public EntInfo queryEnterprise(String entId) {
        ensureSynced();
        return store.ent(entId);
    }

    public boolean isManager(String entId) {
        EntInfo e = store.ent(entId);
        return e != null && e.isManager();
    }

    /**
     * Fetches my enterprise list again (855638041; data: List of EntInfo). Its listeners hear the
     * same, after the current enterprise in the preferences was checked.
     */
    public void reqGetEntInfos(INotifyCallBack callBack) {
        commonSend(CID_ENT_LIST, "{}", callBack);
    }

    /**
     * The current enterprise of the user (the screens' preference), or, when none is chosen, the
     * first of mine; "" when I have none.
     */
    public String getEnterpriseId(int userId) {
        SharedPreferences p = prefs(PREFS_CURRENT);
        String id = p == null ? "" : p.getString(userId + KEY_CURRENT_ID, "");
        if (id != null && id.length() > 0) {
            return id;
        }
        if (userId == selfId()) {
            List<EntInfo> ents = store.ents();
            if (!ents.isEmpty()) {
                return ents.get(0).getEntId();
            }
        }
        return "";
    }

    static SharedPreferences prefs(String name) {
        Context c = YueyunClient.getAppContext();
        return c == null ? null : c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Points the current-enterprise preferences at one of my enterprises: the chosen one when it
     * is still mine (its name and position refreshed), else the first, else none.
     */
    void checkCurrentEnterprise() {
        checkCurrentEnterprise(store.ents());
    }

    /** As checkCurrentEnterprise, against the list given (before it is stored). */
    void checkCurrentEnterprise(List<EntInfo> ents) {
        int self = selfId();
        SharedPreferences p = prefs(PREFS_CURRENT);
        if (self == 0 || p == null) {
            return;
        }
        String cur = p.getString(self + KEY_CURRENT_ID, "");
        EntInfo e = null;
        for (EntInfo x : ents) {
            if (x.getEntId().equals(cur)) {
                e = x;
            }
        }
        if (e == null) {
            e = ents.isEmpty() ? null : ents.get(0);
        }
        SharedPreferences.Editor ed = p.edit();
        if (e == null) {
            ed.remove(self + KEY_CURRENT_ID).remove(self + KEY_CURRENT_NAME).remove(self + KEY_LATITUDE)
                    .remove(self + KEY_LONGITUDE).remove(self + KEY_DEPT_SYNCTIME);
        } else {
            ed.putString(self + KEY_CURRENT_ID, e.getEntId())
                    .putString(self + KEY_CURRENT_NAME, e.getEntName())
                    .putFloat(self + KEY_LATITUDE, e.getLatitude())
                    .putFloat(self + KEY_LONGITUDE, e.getLongitude())
                    .putLong(self + KEY_DEPT_SYNCTIME, e.getDepartmentSyncTime());
        }
        ed.apply();
    }

    // ------------------------------------------------------------------ departments and employees

    /** Adds the enterprise's departments into list (as of the last sync). */
    public void queryDepartments(List<DepartmentEntity> list, String entId) {
        ensureSynced();
        list.addAll(store.depts(entId));
    }

    /** Adds the employees of the department into list (id, name, phone). */
    public void queryEmployees(List<UserEntity> list, String entId, String deptId) {
        ensureSynced();
        list.addAll(store.employees(entId, deptId));
    }

    /**
     * A manager's authentication (855638019; data: the key). On success the key and the time are
     * kept in the preferences {@link EntDefine#PREFS_AUTH} that the department screens read
     * (self id + "_SHARE_AUTHORITY_KEY_" / "_SHARE_AUTHORITY_TIME_" + enterprise id).
     */
    public void reqEnterpriseAuth(EnterpriseAuthEntity auth, INotifyCallBack callBack) {
        commonSend(CID_AUTH, EntJson.obj("entId", auth.getEnterpriseId(), "userName", auth.getUserName(),
                "password", auth.getPassword()), auth.getEnterpriseId(), callBack);
    }

    /** The enterprise's departments (855638020; data: List of DepartmentEntity), stored. */
    public void reqSyncDepartments(DepartmentSyncEntity req, INotifyCallBack callBack) {
        commonSend(CID_DEPT_SYNC, EntJson.obj("entId", req.getEnterpriseId(), "syncTime", req.getSyncTime()),
                req.getEnterpriseId(), callBack);
    }

    /** Adds a department (855638024; data: the DepartmentEntity). Needs an auth key. */
    public void reqAddDepartment(DepartmentAddEntity req, INotifyCallBack callBack) {
        commonSend(CID_DEPT_ADD, EntJson.obj("entId", req.getEnterpriseId(), "name", req.getDepartmentName(),
                "key", req.getKey()), req.getEnterpriseId(), callBack);
    }

    /** Deletes a department and its employee list (855638025). Needs an auth key. */
    public void reqDelDepartment(DepartmentDelEntity req, INotifyCallBack callBack) {
        commonSend(CID_DEPT_DEL, EntJson.obj("entId", req.getEnterpriseId(), "deptId", req.getDepartmentId(),
                "key", req.getKey()), new String[]{req.getEnterpriseId(), req.getDepartmentId()}, callBack);
    }

    /** The department's employees (855638027; data: List of UserEntity), stored. */
    public void reqSyncEmployees(DepartEmployeeSyncEntity req, INotifyCallBack callBack) {
        commonSend(CID_EMP_SYNC, EntJson.obj("entId", req.getEnterpriseId(), "deptId", req.getDepartmentId(),
                "syncTime", req.getSyncTime()), new String[]{req.getEnterpriseId(), req.getDepartmentId()}, callBack);
    }

    /** Puts a user into a department (855638030; data: the UserEntity). Needs an auth key. */
    public void reqAddEmployee(DepartEmployeeAddEntity req, INotifyCallBack callBack) {
        commonSend(CID_EMP_ADD, EntJson.obj("entId", req.getEnterpriseId(), "deptId", req.getDepartmentId(),
                "userId", req.getEmployeeId(), "key", req.getKey()),
                new String[]{req.getEnterpriseId(), req.getDepartmentId()}, callBack);
    }

    /** Takes a user out of a department (855638033). Needs an auth key; not myself. */
    public void reqDelEmployee(DepartEmployeeDelEntity req, INotifyCallBack callBack) {
        commonSend(CID_EMP_DEL, EntJson.obj("entId", req.getEnterpriseId(), "deptId", req.getDepartmentId(),
                "userId", req.getEmployeeId(), "key", req.getKey()),
                new Object[]{req.getEnterpriseId(), req.getDepartmentId(), req.getEmployeeId()}, callBack);
    }

    /**
     * Users whose name or account contains key, or whose account is phone (855638042; data: List
     * of UserEntity). Either may be empty.
     */
    public void reqSearchUserInfo(String key, String phone, INotifyCallBack callBack) {
        commonSend(CID_SEARCH_USER, EntJson.obj("key", key == null ? "" : key, "phone", phone == null ? "" : phone),
                callBack);
    }

    // ------------------------------------------------------------------ frequent contacts

    /** My frequent contacts as known here (worker threads may call this). */
    public List<EntUserInfo> queryFrequentContacts() {
        ensureSynced();
        return store.contacts();
    }

    /** Fetches my frequent contacts again (855638022; data: List of EntUserInfo). */
    public void reqFrequentContacts(INotifyCallBack callBack) {
        commonSend(CID_FREQUENT_CONTACTS, "{}", callBack);
    }

    // ------------------------------------------------------------------ attendance and sign-ins

    /**
     * Punches in (type 1) or out (type 2) (855638023; data: the AttendancePunchEntry with the
     * server's time and punchStatus 0 normal, 1 late, 2 left early).
     */
    public void reqAttendancePunch(AttendancePunchEntry punch, INotifyCallBack callBack) {
        commonSend(CID_PUNCH, EntJson.obj("entId", punch.getEnterPriseId(), "type", punch.getPunchType(),
                "latitude", (double) punch.getLatitude(), "longitude", (double) punch.getLongitude(),
                "deviceId", punch.getDeviceId()), punch, callBack);
    }

    /**
     * One page (20) of the month's attendance of everyone in the enterprise, or of one person
     * (userId != 0) (855638026; data: List of AttendanceSummaryEntry, null when the page is empty).
     */
    public void reqAttendanceSummary(AttendanceSummaryEntry req, INotifyCallBack callBack) {
        commonSend(CID_ATTENDANCE_SUMMARY, EntJson.obj("entId", req.getEnterPriseId(),
                "yearMonth", req.getYearAndMonth(), "userId", req.getUserId(), "page", Math.max(1, req.getPage())),
                req, callBack);
    }

    /** Signs in at the enterprise (855638034; data: the server's message). lac is "lat,lng". */
    public void reqSign(String entId, String lac, String address, INotifyCallBack callBack) {
        commonSend(CID_SIGN, EntJson.obj("entId", entId, "lac", lac, "address", address), callBack);
    }

    /**
     * One page (20, from 1, newest first) of the enterprise's sign-ins on date ("yyyyMMdd"; ""
     * today) (855638036; data: Pair of the page and a List of org SignEntry).
     */
    public void reqGetSignList(String date, String entId, int page, INotifyCallBack callBack) {
        commonSend(CID_SIGN_LIST, EntJson.obj("entId", entId, "date", date == null ? "" : date, "page", page),
                Integer.valueOf(page), callBack);
    }

    /** As reqGetSignList, only one person's sign-ins (855638037). */
    public void reqGetUserSignList(String date, String entId, int userId, int page, INotifyCallBack callBack) {
        commonSend(CID_USER_SIGN_LIST, EntJson.obj("entId", entId, "date", date == null ? "" : date,
                "userId", userId, "page", page), Integer.valueOf(page), callBack);
    }

    // ------------------------------------------------------------------ demands

    /**
     * Launches a demand (855638028; data: the DemandHandlePushEntry as stored). The approver is
     * pushed it; the "I launched" listeners (NOTIFY_DEMAND_HANDLED) hear of it.
     */
    public void reqLaunchDemand(DemandLaunchEntry req, INotifyCallBack callBack) {
        String body;
        try {
            org.json.JSONObject o = new org.json.JSONObject();
            o.put("entId", req.getEnterPriseId());
            o.put("type", req.getDemandType());
            o.put("desc", req.getDesc() == null ? "" : req.getDesc());
            o.put("handler", req.getHandlerId());
            o.put("startTime", req.getStartTime());
            o.put("endTime", req.getEndTime());
            o.put("amount", req.getAmount() == null ? "" : req.getAmount());
            o.put("files", EntJson.files(req.getFiles()));
            body = o.toString();
        } catch (org.json.JSONException e) {
            body = "{}";
        }
        commonSend(CID_DEMAND_LAUNCH, body, callBack);
    }

    /**
     * Answers a demand I am to approve: handleResult 1 agree, 2 reject, 3 send back (855638031;
     * data: the DemandHandleEntry with handleTime). The launcher is pushed the result.
     */
    public void reqDemandHandle(DemandHandleEntry entry, INotifyCallBack callBack) {
        commonSend(CID_DEMAND_HANDLE, EntJson.obj("entId", entry.getEnterPriseId(), "demandId", entry.getHandleId(),
                "result", entry.getHandleResult()), entry, callBack);
    }

    /**
     * Adds the demands I launched into list: status 0 those not handled yet, 1 the handled ones;
     * newest first; only the enterprise's (all when entId is empty). Worker threads may call this.
     */
    public void queryILaunched(List<DemandHandlePushEntry> list, int status, String entId) {
        ensureSynced();
        list.addAll(store.launched(status, entId));
    }

    /** Adds the demands I am to approve into list: status 0 waiting, 1 answered; newest first. */
    public void queryIApprove(List<DemandHandlePushEntry> list, int status, String entId) {
        ensureSynced();
        list.addAll(store.approve(status, entId));
    }

    /** The demand (mine or to approve) as known here, or null. */
    public DemandHandlePushEntry queryDemandById(String demandId) {
        DemandHandlePushEntry d = store.approveDemand(demandId);
        return d != null ? d : store.launchedDemand(demandId);
    }

    /** The demand's attachments (an empty list when there are none or it is not known). */
    public List<FileParam> queryDemandAttathsById(String demandId) {
        DemandHandlePushEntry d = queryDemandById(demandId);
        return d == null ? new ArrayList<FileParam>() : new ArrayList<>(d.getFiles());
    }

    /** Demands of the enterprise waiting for my approval that I have not opened. */
    public int queryNotReadCount(String entId) {
        ensureSynced();
        return store.notReadCount(entId);
    }

    /** Demands I launched in the enterprise that were handled since I last opened them. */
    public int queryHandleNotReadCount(String entId) {
        ensureSynced();
        return store.handleNotReadCount(entId);
    }

    /**
     * Marks a demand I am to approve as opened (here and on the server); NOTIFY_DEMAND_NEW
     * follows a change.
     */
    public void updateIsRead(String demandId) {
        if (store.setRead(false, demandId, 1)) {
            commonSend(CID_DEMAND_READ, EntJson.obj("demandId", demandId, "side", "approve", "read", true), null);
            EntServiceProcess.getInstance().notifyUI(NOTIFY_DEMAND_NEW, null);
        }
    }

    /**
     * Sets the read state (1 read, 0 not) of a demand I launched (here and on the server);
     * NOTIFY_DEMAND_HANDLED follows a change.
     */
    public void updateIsRead(String demandId, int isRead) {
        if (store.setRead(true, demandId, isRead)) {
            commonSend(CID_DEMAND_READ, EntJson.obj("demandId", demandId, "side", "launch", "read", isRead == 1),
                    null);
            EntServiceProcess.getInstance().notifyUI(NOTIFY_DEMAND_HANDLED, null);
        }
    }

    /** Removes the demand from both of my lists (here and, for me, on the server). */
    public void delDemandById(String demandId) {
        boolean[] gone = store.removeDemand(demandId, true, true);
        if (gone[0] || gone[1]) {
            commonSend(CID_DEMAND_DEL, EntJson.obj("demandId", demandId, "side", "all"), null);
            notifyRemoved(gone);
        }
    }

    /** Removes a demand from the list of those I launched only. */
    public void delDemandPushById(String demandId) {
        boolean[] gone = store.removeDemand(demandId, true, false);
        if (gone[0]) {
            commonSend(CID_DEMAND_DEL, EntJson.obj("demandId", demandId, "side", "launch"), null);
            notifyRemoved(gone);
        }
    }

    private void notifyRemoved(boolean[] gone) {
        if (gone[0]) {
            EntServiceProcess.getInstance().notifyUI(NOTIFY_DEMAND_HANDLED, null);
        }
        if (gone[1]) {
            EntServiceProcess.getInstance().notifyUI(NOTIFY_DEMAND_NEW, null);
        }
    }
}
