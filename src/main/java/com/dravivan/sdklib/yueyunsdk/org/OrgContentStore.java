package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the org screens know of org articles for the user logged in now (in memory): every
 * article seen in a list or a push, which of them were pushed to me (the home page's list) and
 * which of those I deleted there, the contents fetched for the detail screen, which I read and
 * which I praised. A store used by another user is emptied first ({@link #check}).
 */
final class OrgContentStore {
    private int owner;
    private boolean pushListAsked;
    private final Map<String, OrgArtical> articles = new LinkedHashMap<>();
    private final Set<String> pushed = new HashSet<>();
    private final Set<String> deleted = new HashSet<>();
    private final Set<String> read = new HashSet<>();
    private final Set<String> praised = new HashSet<>();
    private final Map<String, OrganizeContent> contents = new HashMap<>();

    /** Empties the store when it was another user's. */
    synchronized void check(int self) {
        if (self != owner) {
            owner = self;
            pushListAsked = false;
            articles.clear();
            pushed.clear();
            deleted.clear();
            read.clear();
            praised.clear();
            contents.clear();
        }
    }

    /** True the first time it is asked since the store became this user's. */
    synchronized boolean firstPushListAsk() {
        boolean first = !pushListAsked;
        pushListAsked = true;
        return first;
    }

    /** Keeps (or updates) an article; returns whether it was new. */
    synchronized boolean putArticle(OrgArtical a, boolean isPush) {
        if (a == null || a.getContentId() == null) {
            return false;
        }
        OrgArtical old = articles.get(a.getContentId());
        if (old != null) {
            a.setReaded(old.isReaded());
            a.setPraise(old.isPraise());
        }
        a.setReaded(a.isReaded() || read.contains(a.getContentId()));
        articles.put(a.getContentId(), a);
        boolean added = isPush && pushed.add(a.getContentId());
        return old == null || added;
    }

    synchronized OrgArtical getArticle(String contentId) {
        return contentId == null ? null : articles.get(contentId);
    }

    synchronized String contentIdOfUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        for (OrgArtical a : articles.values()) {
            if (url.equals(a.getUrl())) {
                return a.getContentId();
            }
        }
        return null;
    }

    private static final Comparator<OrgArtical> NEWEST_FIRST = new Comparator<OrgArtical>() {
        @Override
        public int compare(OrgArtical l, OrgArtical r) {
            return Long.compare(r.getPubTime(), l.getPubTime());
        }
    };

    /**
     * Up to count articles, newest first, published before {@code before} (0: any), of orgId
     * (null or empty: any org); onlyPushed keeps those pushed to me and not deleted.
     */
    synchronized List<OrgArtical> articles(String orgId, long before, int count, boolean onlyPushed) {
        List<OrgArtical> all = new ArrayList<>();
        for (OrgArtical a : articles.values()) {
            if (onlyPushed && (!pushed.contains(a.getContentId()) || deleted.contains(a.getContentId()))) {
                continue;
            }
            if (orgId != null && orgId.length() > 0 && !orgId.equals(a.getOrgId())) {
                continue;
            }
            if (before > 0 && a.getPubTime() >= before) {
                continue;
            }
            all.add(a);
        }
        Collections.sort(all, NEWEST_FIRST);
        return all.size() > count ? new ArrayList<>(all.subList(0, count)) : all;
    }

    synchronized void delete(String contentId) {
        if (contentId != null) {
            deleted.add(contentId);
        }
    }

    synchronized void setRead(String contentId) {
        if (contentId == null) {
            return;
        }
        read.add(contentId);
        OrgArtical a = articles.get(contentId);
        if (a != null) {
            a.setReaded(true);
        }
    }

    synchronized void setPraised(String contentId, boolean praise) {
        if (contentId == null) {
            return;
        }
        if (praise) {
            praised.add(contentId);
        } else {
            praised.remove(contentId);
        }
        OrgArtical a = articles.get(contentId);
        if (a != null) {
            a.setPraise(praise ? 1 : 0);
        }
    }

    synchronized boolean isPraised(String contentId) {
        return contentId != null && praised.contains(contentId);
    }

    synchronized void putContent(OrganizeContent c) {
        if (c != null && c.getContentId() != null) {
            contents.put(c.getContentId(), c);
        }
    }

    synchronized OrganizeContent getContent(String contentId) {
        return contentId == null ? null : contents.get(contentId);
    }
}
