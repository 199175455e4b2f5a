package com.dravivan.sdklib.yueyunsdk.ent;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the enterprise module knows of the logged-in user, in memory, for the screens' synchronous
 * queries: my enterprises, their departments and each department's employees, the demands I
 * launched and those I am to approve (with their read state), and my frequent contacts. It is
 * filled by a sync (CID_SYNC) after each login and kept up to date by the replies and pushes; the
 * server stays the source of truth. Reads come from the UI thread and worker threads, writes from
 * the link's thread, hence the locking. Everything handed out is a copy.
 */
final class EntStore {
    private final Map<String, EntInfo> ents = new LinkedHashMap<>();
    /** entId -> deptId -> department */
    private final Map<String, Map<String, DepartmentEntity>> depts = new LinkedHashMap<>();
    /** entId + "/" + deptId -> employees */
    private final Map<String, List<UserEntity>> employees = new LinkedHashMap<>();
    private final Map<String, DemandHandlePushEntry> launched = new LinkedHashMap<>();
    private final Map<String, DemandHandlePushEntry> approve = new LinkedHashMap<>();
    private final List<EntUserInfo> contacts = new ArrayList<>();
    /** The user whose data this is; 0 before the first sync. */
    private int owner;

    private static final Comparator<DemandHandlePushEntry> NEWEST_FIRST = new Comparator<DemandHandlePushEntry>() {
        @Override
        public int compare(DemandHandlePushEntry a, DemandHandlePushEntry b) {
            return a.getLaunchTime() == b.getLaunchTime() ? 0 : a.getLaunchTime() > b.getLaunchTime() ? -1 : 1;
        }
    };

    private static String key(String entId, String deptId) {
        return entId + "/" + deptId;
    }

    synchronized int getOwner() {
        return owner;
    }

    synchronized void clear() {
        owner = 0;
        ents.clear();
        depts.clear();
        employees.clear();
        launched.clear();
        approve.clear();
        contacts.clear();
    }

    /** Replaces everything with a sync's result. members: entId, deptId and the user, per row. */
    synchronized void reset(int owner, List<EntInfo> entList, List<DepartmentEntity> deptList,
                            List<Object[]> members, List<DemandHandlePushEntry> launchedList,
                            List<DemandHandlePushEntry> approveList, List<EntUserInfo> contactList) {
        clear();
        this.owner = owner;
        setEnts(entList);
        for (DepartmentEntity d : deptList) {
            putDept(d);
        }
        for (Object[] m : members) {
            String k = key((String) m[0], (String) m[1]);
            List<UserEntity> list = employees.get(k);
            if (list == null) {
                list = new ArrayList<>();
                employees.put(k, list);
            }
            list.add((UserEntity) m[2]);
        }
        for (DemandHandlePushEntry d : launchedList) {
            launched.put(d.getDemandId(), d);
        }
        for (DemandHandlePushEntry d : approveList) {
            approve.put(d.getDemandId(), d);
        }
        contacts.addAll(contactList);
    }

    // ------------------------------------------------------------------ enterprises

    /** Replaces the enterprise list; what is known of enterprises no longer in it is dropped. */
    synchronized void setEnts(List<EntInfo> list) {
        ents.clear();
        for (EntInfo e : list) {
            ents.put(e.getEntId(), e);
        }
        dropOrphans();
    }

    synchronized void putEnt(EntInfo e) {
        if (e != null && e.getEntId() != null) {
            ents.put(e.getEntId(), e);
        }
    }

    /** Forgets the enterprise and all known of it; true when it was one of mine. */
    synchronized boolean removeEnt(String entId) {
        boolean was = ents.remove(entId) != null;
        dropOrphans();
        return was;
    }

    private void dropOrphans() {
        depts.keySet().retainAll(ents.keySet());
        for (Iterator<String> it = employees.keySet().iterator(); it.hasNext(); ) {
            String k = it.next();
            if (!ents.containsKey(k.substring(0, k.indexOf('/')))) {
                it.remove();
            }
        }
    }

    synchronized List<EntInfo> ents() {
        List<EntInfo> list = new ArrayList<>();
        for (EntInfo e : ents.values()) {
            list.add(e.copy());
        }
        return list;
    }

    synchronized int entCount() {
        return ents.size();
    }

    synchronized EntInfo ent(String entId) {
        EntInfo e = entId == null ? null : ents.get(entId);
        return e == null ? null : e.copy();
    }

    // ------------------------------------------------------------------ departments, employees

    synchronized void setDepts(String entId, List<DepartmentEntity> list) {
        Map<String, DepartmentEntity> m = new LinkedHashMap<>();
        for (DepartmentEntity d : list) {
            m.put(d.getDepartmentId(), d);
        }
        depts.put(entId, m);
        for (Iterator<String> it = employees.keySet().iterator(); it.hasNext(); ) {
            String k = it.next();
            if (k.startsWith(entId + "/") && !m.containsKey(k.substring(entId.length() + 1))) {
                it.remove();
            }
        }
    }

    synchronized void putDept(DepartmentEntity d) {
        Map<String, DepartmentEntity> m = depts.get(d.getEnterpriseId());
        if (m == null) {
            m = new LinkedHashMap<>();
            depts.put(d.getEnterpriseId(), m);
        }
        m.put(d.getDepartmentId(), d);
    }

    synchronized void removeDept(String entId, String deptId) {
        Map<String, DepartmentEntity> m = depts.get(entId);
        if (m != null) {
            m.remove(deptId);
        }
        employees.remove(key(entId, deptId));
    }

    synchronized List<DepartmentEntity> depts(String entId) {
        List<DepartmentEntity> list = new ArrayList<>();
        Map<String, DepartmentEntity> m = entId == null ? null : depts.get(entId);
        if (m != null) {
            for (DepartmentEntity d : m.values()) {
                DepartmentEntity c = new DepartmentEntity();
                c.setEnterpriseId(d.getEnterpriseId());
                c.setDepartmentId(d.getDepartmentId());
                c.setDepartmentName(d.getDepartmentName());
                list.add(c);
            }
        }
        return list;
    }

    synchronized void setEmployees(String entId, String deptId, List<UserEntity> list) {
        employees.put(key(entId, deptId), new ArrayList<>(list));
    }

    synchronized void addEmployee(String entId, String deptId, UserEntity u) {
        List<UserEntity> list = employees.get(key(entId, deptId));
        if (list == null) {
            list = new ArrayList<>();
            employees.put(key(entId, deptId), list);
        }
        for (UserEntity x : list) {
            if (x.getUserId() == u.getUserId()) {
                return;
            }
        }
        list.add(u);
    }

    synchronized void removeEmployee(String entId, String deptId, int userId) {
        List<UserEntity> list = employees.get(key(entId, deptId));
        if (list != null) {
            for (Iterator<UserEntity> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getUserId() == userId) {
                    it.remove();
                }
            }
        }
    }

    synchronized List<UserEntity> employees(String entId, String deptId) {
        List<UserEntity> out = new ArrayList<>();
        List<UserEntity> list = employees.get(key(entId, deptId));
        if (list != null) {
            for (UserEntity u : list) {
                UserEntity c = new UserEntity();
                c.setUserId(u.getUserId());
                c.setUserName(u.getUserName());
                c.setCellPhone(u.getCellPhone());
                out.add(c);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ demands

    /** Adds or replaces one demand I launched. */
    synchronized void putLaunched(DemandHandlePushEntry d) {
        launched.put(d.getDemandId(), d);
    }

    /** Adds or replaces one demand I am to approve. */
    synchronized void putApprove(DemandHandlePushEntry d) {
        approve.put(d.getDemandId(), d);
    }

    synchronized DemandHandlePushEntry launchedDemand(String demandId) {
        DemandHandlePushEntry d = demandId == null ? null : launched.get(demandId);
        return d == null ? null : d.copy();
    }

    synchronized DemandHandlePushEntry approveDemand(String demandId) {
        DemandHandlePushEntry d = demandId == null ? null : approve.get(demandId);
        return d == null ? null : d.copy();
    }

    /** status 0: not yet handled, 1: handled; newest first. */
    private static List<DemandHandlePushEntry> select(Map<String, DemandHandlePushEntry> from, int status,
                                                      String entId) {
        List<DemandHandlePushEntry> list = new ArrayList<>();
        for (DemandHandlePushEntry d : from.values()) {
            if ((entId == null || entId.length() == 0 || entId.equals(d.getEnterPriseId()))
                    && d.isHandled() == (status != 0)) {
                list.add(d.copy());
            }
        }
        // equal times: the one stored last first
        Collections.reverse(list);
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    synchronized List<DemandHandlePushEntry> launched(int status, String entId) {
        return select(launched, status, entId);
    }

    synchronized List<DemandHandlePushEntry> approve(int status, String entId) {
        return select(approve, status, entId);
    }

    /** Sets the read state on my side of the demand; true when it changed. */
    synchronized boolean setRead(boolean launchedSide, String demandId, int isRead) {
        DemandHandlePushEntry d = (launchedSide ? launched : approve).get(demandId);
        if (d == null || d.getIsRead() == isRead) {
            return false;
        }
        d.setIsRead(isRead);
        return true;
    }

    /** Removes the demand from the lists named; returns {launched removed, approve removed}. */
    synchronized boolean[] removeDemand(String demandId, boolean fromLaunched, boolean fromApprove) {
        return new boolean[]{fromLaunched && launched.remove(demandId) != null,
                fromApprove && approve.remove(demandId) != null};
    }

    /** Demands waiting for my approval that I have not opened. */
    synchronized int notReadCount(String entId) {
        int n = 0;
        for (DemandHandlePushEntry d : approve.values()) {
            if (entId != null && entId.equals(d.getEnterPriseId()) && !d.isHandled() && d.getIsRead() == 0) {
                n++;
            }
        }
        return n;
    }

    /** Demands of mine handled since I last looked at them. */
    synchronized int handleNotReadCount(String entId) {
        int n = 0;
        for (DemandHandlePushEntry d : launched.values()) {
            if (entId != null && entId.equals(d.getEnterPriseId()) && d.isHandled() && d.getIsRead() == 0) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ frequent contacts

    synchronized void setContacts(List<EntUserInfo> list) {
        contacts.clear();
        contacts.addAll(list);
    }

    /** Adds (or refreshes) one contact; true when it was new. */
    synchronized boolean putContact(EntUserInfo c) {
        int i = contacts.indexOf(c);
        if (i >= 0) {
            contacts.set(i, c);
            return false;
        }
        contacts.add(c);
        return true;
    }

    synchronized List<EntUserInfo> contacts() {
        return new ArrayList<>(contacts);
    }
}
