package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared files this device moved (uploads it started, downloads it made), kept in memory for
 * the logged-in user and keyed by initial file id (for downloads the real id). Rows are copies, so
 * callers' objects are not changed behind their backs.
 */
final class OrgShareFileStore {
    private final Map<String, ShareFile> rows = new LinkedHashMap<>();
    private int owner;

    synchronized void check(int selfId) {
        if (owner != selfId) {
            rows.clear();
            owner = selfId;
        }
    }

    synchronized void clear() {
        rows.clear();
    }

    private static String keyOf(ShareFile f) {
        return f.getInitFileId() != null ? f.getInitFileId() : f.getRealFileId();
    }

    private static ShareFile copy(ShareFile f) {
        Object c = f.clone();
        return c instanceof ShareFile ? (ShareFile) c : f;
    }

    synchronized void insert(ShareFile f) {
        String key = keyOf(f);
        if (key != null) {
            rows.put(key, copy(f));
        }
    }

    /** Drops the row with this real id (or initial id). */
    synchronized void deleteByRealId(String realId) {
        if (realId == null) return;
        rows.remove(realId);
        for (java.util.Iterator<ShareFile> it = rows.values().iterator(); it.hasNext(); ) {
            if (realId.equals(it.next().getRealFileId())) it.remove();
        }
    }

    synchronized void updateStatusByRealId(String realId, int status) {
        if (realId == null) return;
        for (ShareFile f : rows.values()) {
            if (realId.equals(f.getRealFileId()) || realId.equals(f.getInitFileId())) f.setStatus(status);
        }
    }

    synchronized void updateStatusByInitId(String initId, int status) {
        ShareFile f = initId == null ? null : rows.get(initId);
        if (f != null) f.setStatus(status);
    }

    /** Stores the real id (and status) the mirror carries on the row of its initial id. */
    synchronized void updateRealId(ShareFile mirror) {
        ShareFile f = mirror.getInitFileId() == null ? null : rows.get(mirror.getInitFileId());
        if (f != null) {
            f.setRealFileId(mirror.getRealFileId());
            f.setStatus(mirror.getStatus());
        } else {
            insert(mirror);
        }
    }

    synchronized ShareFile byRealId(String realId) {
        if (realId == null) return null;
        for (ShareFile f : rows.values()) {
            if (realId.equals(f.getRealFileId())) return copy(f);
        }
        return null;
    }

    synchronized List<ShareFile> byDir(String dirId) {
        List<ShareFile> out = new ArrayList<>();
        for (ShareFile f : rows.values()) {
            if (dirId != null && dirId.equals(f.getDirId())) out.add(copy(f));
        }
        return out;
    }

    /** Uploads into the folder that failed, or never got the server's confirmation. */
    synchronized List<ShareFile> upFailuresByDir(String dirId, int selfId) {
        List<ShareFile> out = new ArrayList<>();
        for (ShareFile f : rows.values()) {
            if (dirId != null && dirId.equals(f.getDirId()) && f.getUploader() == selfId
                    && (f.getStatus() == ShareFile.STATUS_FAILED || f.getStatus() == ShareFile.STATUS_SENT
                    || f.getStatus() == ShareFile.STATUS_GOT_ID)
                    && f.getInitFileId() != null && !f.getInitFileId().equals(f.getRealFileId())) {
                out.add(copy(f));
            }
        }
        return out;
    }
}
