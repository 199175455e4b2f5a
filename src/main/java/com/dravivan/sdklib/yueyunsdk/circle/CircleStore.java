package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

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
 * The circle module's local store, for the user logged in now (in memory; a new user starts
 * empty): every post this device has heard of (the feed's, albums', pushed ones, and my posts
 * still being sent), comments by id, and whether there is something new not yet seen (the red
 * point). Readers get copies. Written by replies on the link's thread and by the service, read
 * from any thread, hence the locking.
 */
final class CircleStore {
    private static final CircleStore instance = new CircleStore();

    private final Map<String, CircleEntity> posts = new LinkedHashMap<>();
    private final Map<String, ShareComment> comments = new HashMap<>();
    /** Posts whose detail content / comments whose addition has been asked for and not come. */
    private final Set<String> contentAsked = new HashSet<>();
    private final Set<String> additionAsked = new HashSet<>();
    private boolean redPoint;
    private int owner;

    private CircleStore() {
    }

    static CircleStore get() {
        return instance;
    }

    /** Forgets everything; who is the user the store now belongs to (0: nobody). */
    synchronized void resetFor(int who) {
        posts.clear();
        comments.clear();
        contentAsked.clear();
        additionAsked.clear();
        redPoint = false;
        owner = who;
    }

    /** Starts afresh when the user logged in is not the one the store was filled for. */
    private void checkOwner() {
        int self = YueyunClient.getSelfId();
        if (self != owner) {
            resetFor(self);
        }
    }

    private static final Comparator<CircleEntity> NEWEST_FIRST = new Comparator<CircleEntity>() {
        @Override
        public int compare(CircleEntity a, CircleEntity b) {
            return Long.compare(b.getPubTime(), a.getPubTime());
        }
    };

    // ------------------------------------------------------------------ posts

    synchronized CircleEntity get(String circleId) {
        checkOwner();
        CircleEntity e = circleId == null ? null : posts.get(circleId);
        return e == null ? null : e.copy();
    }

    synchronized boolean has(String circleId) {
        checkOwner();
        return circleId != null && posts.containsKey(circleId);
    }

    /**
     * Keeps the server's copy of a post and returns a copy of what is kept: text already fetched
     * (the detail content) and local paths of files are kept when the new copy lacks them.
     */
    synchronized CircleEntity put(CircleEntity e) {
        checkOwner();
        CircleEntity old = posts.get(e.getCircleId());
        if (old == null && e.getTmpCircleId() != null) {
            old = posts.remove(e.getTmpCircleId());
        }
        CircleEntity kept = e.copy();
        if (old != null) {
            if (kept.getDetailContent() == null && old.getDetailContent() != null) {
                kept.setDetailContent(old.getDetailContent());
            }
            if (kept.getTmpCircleId() == null) {
                kept.setTmpCircleId(old.getTmpCircleId());
            }
            for (FileParam f : kept.getAttaths()) {
                for (FileParam o : old.getAttaths()) {
                    if (f.getFileId() != null && f.getFileId().equals(o.getFileId()) && f.getPath() == null) {
                        f.setPath(o.getPath());
                    }
                }
            }
        }
        posts.put(kept.getCircleId(), kept);
        return kept.copy();
    }

    synchronized List<CircleEntity> putAll(List<CircleEntity> list) {
        List<CircleEntity> out = new ArrayList<>();
        for (CircleEntity e : list) {
            out.add(put(e));
        }
        return out;
    }

    synchronized CircleEntity remove(String circleId) {
        checkOwner();
        CircleEntity e = circleId == null ? null : posts.remove(circleId);
        if (e != null) {
            List<String> gone = new ArrayList<>();
            for (ShareComment c : comments.values()) {
                if (circleId.equals(c.getCircleId())) {
                    gone.add(c.getCommentId());
                }
            }
            for (String id : gone) {
                comments.remove(id);
            }
        }
        return e == null ? null : e.copy();
    }

    /** Sets the detail content of a post; the post as kept now, or null when it is not here. */
    synchronized CircleEntity setDetail(String circleId, String content) {
        checkOwner();
        contentAsked.remove(circleId);
        CircleEntity e = posts.get(circleId);
        if (e == null) {
            return null;
        }
        e.setDetailContent(content == null ? "" : content);
        return e.copy();
    }

    /** true the first time a post's content is asked for (until it comes or the ask fails). */
    synchronized boolean askContent(String circleId) {
        checkOwner();
        return contentAsked.add(circleId);
    }

    synchronized void contentFailed(String circleId) {
        contentAsked.remove(circleId);
    }

    /** The posts, newest first, older than before (0: any), of the authors accepted, at most count. */
    synchronized List<CircleEntity> page(long before, int count, Set<Integer> authors, Integer author) {
        checkOwner();
        List<CircleEntity> all = new ArrayList<>();
        for (CircleEntity e : posts.values()) {
            if (author != null && e.getPubUserId() != author) {
                continue;
            }
            if (authors != null && !authors.contains(e.getPubUserId())) {
                continue;
            }
            if (before > 0 && e.getPubTime() >= before) {
                continue;
            }
            all.add(e.copy());
        }
        Collections.sort(all, NEWEST_FIRST);
        return all.size() > count ? new ArrayList<>(all.subList(0, count)) : all;
    }

    /** The posts that carry this file (to redraw them once it is here). */
    synchronized List<CircleEntity> withFile(String fileId) {
        checkOwner();
        List<CircleEntity> out = new ArrayList<>();
        for (CircleEntity e : posts.values()) {
            boolean has = fileId.equals(e.getPicLogo()) || fileId.equals(e.getFileContentId());
            for (FileParam f : e.getAttaths()) {
                has |= fileId.equals(f.getFileId());
            }
            if (has) {
                out.add(e.copy());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ comments

    synchronized ShareComment putComment(ShareComment c) {
        checkOwner();
        ShareComment old = comments.get(c.getCommentId());
        ShareComment kept = c.copy();
        if (old != null && kept.getAddtion() == null) {
            kept.setAddtion(old.getAddtion());
        }
        comments.put(kept.getCommentId(), kept);
        return kept.copy();
    }

    synchronized List<ShareComment> putComments(List<ShareComment> list) {
        List<ShareComment> out = new ArrayList<>();
        for (ShareComment c : list) {
            out.add(putComment(c));
        }
        return out;
    }

    synchronized ShareComment getComment(String commentId) {
        checkOwner();
        ShareComment c = commentId == null ? null : comments.get(commentId);
        return c == null ? null : c.copy();
    }

    synchronized ShareComment removeComment(String commentId) {
        checkOwner();
        ShareComment c = commentId == null ? null : comments.remove(commentId);
        return c == null ? null : c.copy();
    }

    synchronized ShareComment setAddition(String commentId, String addition) {
        checkOwner();
        additionAsked.remove(commentId);
        ShareComment c = comments.get(commentId);
        if (c == null) {
            return null;
        }
        c.setAddtion(addition == null ? "" : addition);
        return c.copy();
    }

    synchronized boolean askAddition(String commentId) {
        checkOwner();
        return additionAsked.add(commentId);
    }

    synchronized void additionFailed(String commentId) {
        additionAsked.remove(commentId);
    }

    // ------------------------------------------------------------------ red point

    synchronized boolean hasRedPoint() {
        checkOwner();
        return redPoint;
    }

    synchronized void setRedPoint(boolean on) {
        checkOwner();
        redPoint = on;
    }
}
