package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the org module knows of the logged-in user's orgs, in memory: the orgs seen (mine and any
 * opened), which ones I subscribe to and which I am a member of, and the join notices waiting for
 * my answer. It is filled by a sync (CID_SYNC_ORGS) after each login and kept up to date by the
 * replies and pushes; the server stays the source of truth. Reads and writes come from the UI
 * thread and the link's thread, hence the locking.
 */
final class OrgStore {
    private final Map<String, OrgEntity> orgs = new LinkedHashMap<>();
    private final Set<String> subed = new LinkedHashSet<>();
    private final Set<String> joined = new LinkedHashSet<>();
    private final Map<String, NotifyEntry> notices = new LinkedHashMap<>();
    /** Member ids per org, as far as pages of the member list and member pushes told. */
    private final Map<String, Set<Integer>> members = new LinkedHashMap<>();
    /** The user whose lists these are; 0 before the first sync. */
    private int owner;

    synchronized int getOwner() {
        return owner;
    }

    /** Replaces everything with a sync's result. */
    synchronized void reset(int owner, List<OrgEntity> orgList, List<String> subIds, List<String> joinIds,
                            List<NotifyEntry> noticeList) {
        this.owner = owner;
        orgs.clear();
        subed.clear();
        joined.clear();
        notices.clear();
        members.clear();
        for (OrgEntity e : orgList) {
            orgs.put(e.getOrgId(), e);
        }
        subed.addAll(subIds);
        joined.addAll(joinIds);
        for (NotifyEntry n : noticeList) {
            putNotice(n);
        }
    }

    /** Forgets everything and who it was for (a login or logout). */
    synchronized void clear() {
        reset(0, new ArrayList<OrgEntity>(), new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<NotifyEntry>());
    }

    synchronized void putOrg(OrgEntity e) {
        if (e != null && e.getOrgId() != null) {
            OrgEntity old = orgs.get(e.getOrgId());
            if (old != null) {
                e.setUnReadCount(old.getUnReadCount());
                e.setSortIndex(old.getSortIndex());
            }
            orgs.put(e.getOrgId(), e);
        }
    }

    synchronized OrgEntity getOrg(String orgId) {
        OrgEntity e = orgId == null ? null : orgs.get(orgId);
        return e == null ? null : e.copy();
    }

    synchronized boolean hasOrg(String orgId) {
        return orgId != null && orgs.containsKey(orgId);
    }

    /** Removes the org and my relations to it; true when it was one of mine. */
    synchronized boolean removeOrg(String orgId) {
        orgs.remove(orgId);
        members.remove(orgId);
        notices.remove(orgId);
        boolean a = subed.remove(orgId);
        boolean b = joined.remove(orgId);
        return a || b;
    }

    synchronized boolean isSubed(String orgId) {
        return subed.contains(orgId);
    }

    synchronized boolean isJoined(String orgId) {
        return joined.contains(orgId);
    }

    /** Sets both relations; true when either changed. */
    synchronized boolean setRelation(String orgId, boolean sub, boolean member) {
        boolean changed = (subed.contains(orgId) != sub) || (joined.contains(orgId) != member);
        if (sub) {
            subed.add(orgId);
        } else {
            subed.remove(orgId);
        }
        if (member) {
            joined.add(orgId);
        } else {
            joined.remove(orgId);
        }
        return changed;
    }

    synchronized List<OrgEntity> subedOrgs() {
        return copies(subed);
    }

    synchronized List<OrgEntity> joinedOrgs() {
        return copies(joined);
    }

    /** The orgs I subscribe to or belong to, each once. */
    synchronized List<OrgEntity> validOrgs() {
        Set<String> ids = new LinkedHashSet<>(joined);
        ids.addAll(subed);
        return copies(ids);
    }

    private List<OrgEntity> copies(Set<String> ids) {
        List<OrgEntity> list = new ArrayList<>();
        for (String id : ids) {
            OrgEntity e = orgs.get(id);
            if (e != null) {
                list.add(e.copy());
            }
        }
        return list;
    }

    /** Adds member ids learnt from a page of the member list (page 1 starts afresh). */
    synchronized void putMembers(String orgId, List<Integer> ids, boolean firstPage) {
        Set<Integer> set = members.get(orgId);
        if (set == null || firstPage) {
            set = new LinkedHashSet<>();
            members.put(orgId, set);
        }
        set.addAll(ids);
    }

    synchronized void memberChanged(String orgId, int userId, boolean present) {
        Set<Integer> set = members.get(orgId);
        if (set == null) {
            return;
        }
        if (present) {
            set.add(userId);
        } else {
            set.remove(userId);
        }
    }

    synchronized List<Integer> memberIds(String orgId) {
        Set<Integer> set = members.get(orgId);
        return set == null ? new ArrayList<Integer>() : new ArrayList<>(set);
    }

    /** One waiting notice per org: a newer one replaces an older one. */
    synchronized void putNotice(NotifyEntry n) {
        if (n != null && n.getApplyEntry() != null) {
            notices.put(n.getApplyEntry().getOrgId(), n);
        }
    }

    synchronized NotifyEntry getNotice(String orgId) {
        return orgId == null ? null : notices.get(orgId);
    }

    synchronized void removeNotice(int noticeId) {
        for (Map.Entry<String, NotifyEntry> e : notices.entrySet()) {
            if (e.getValue().getId() == noticeId) {
                notices.remove(e.getKey());
                return;
            }
        }
    }
}
