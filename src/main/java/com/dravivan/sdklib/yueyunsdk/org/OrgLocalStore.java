package com.dravivan.sdklib.yueyunsdk.org;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the org module keeps on this device besides OrgStore: the logged-in user's article drafts
 * (in SharedPreferences "org_article_drafts", one JSON array per user, kept across runs), and in
 * memory the leave messages seen (by id), the pushed ones (newest first) and their unread count.
 */
final class OrgLocalStore {
    private static final String PREFS = "org_article_drafts";

    private final Map<String, OrgLeaveMsgEntity> leaveMsgs = new LinkedHashMap<>();
    private final List<OrgLeaveMsgEntity> pushed = new ArrayList<>();
    private int unreadPushed;
    /** Whether "received leave messages" has something not yet looked at (set by a push). */
    volatile boolean leaveMsgRedTitle;

    // ------------------------------------------------------------------ drafts

    private static SharedPreferences prefs() {
        Context c = YueyunClient.getAppContext();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key() {
        return "drafts_" + YueyunClient.getSelfId();
    }

    private static JSONObject toJson(DraftEntity d) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", d.getDraftId());
        o.put("title", d.getTitle() == null ? "" : d.getTitle());
        o.put("cover", d.getCoverPath() == null ? "" : d.getCoverPath());
        o.put("theme", d.getTheme());
        o.put("date", d.getDate());
        o.put("status", d.getStatus());
        o.put("json", d.getJsonContent() == null ? "[]" : d.getJsonContent());
        return o;
    }

    private static DraftEntity fromJson(JSONObject o) {
        DraftEntity d = new DraftEntity();
        d.setDraftId(o.optInt("id", -1));
        d.setTitle(o.optString("title"));
        d.setCoverPath(o.optString("cover"));
        d.setTheme(o.optInt("theme"));
        d.setDate(o.optLong("date"));
        d.setStatus(o.optInt("status"));
        d.setJsonContent(o.optString("json", "[]"));
        return d;
    }

    /** The drafts, newest saved first. */
    synchronized List<DraftEntity> drafts() {
        List<DraftEntity> list = new ArrayList<>();
        SharedPreferences p = prefs();
        if (p == null) {
            return list;
        }
        try {
            JSONArray a = new JSONArray(p.getString(key(), "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    list.add(fromJson(o));
                }
            }
        } catch (JSONException e) {
            YLog.e(e);
        }
        java.util.Collections.sort(list, new java.util.Comparator<DraftEntity>() {
            @Override
            public int compare(DraftEntity a, DraftEntity b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return list;
    }

    private void save(List<DraftEntity> list) {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        JSONArray a = new JSONArray();
        try {
            for (DraftEntity d : list) {
                a.put(toJson(d));
            }
        } catch (JSONException e) {
            YLog.e(e);
        }
        p.edit().putString(key(), a.toString()).apply();
    }

    /** Stores a new draft; its new id (from 1). */
    synchronized int insertDraft(DraftEntity d) {
        List<DraftEntity> list = drafts();
        int id = 1;
        for (DraftEntity x : list) {
            id = Math.max(id, x.getDraftId() + 1);
        }
        DraftEntity c = d.copy();
        c.setDraftId(id);
        list.add(c);
        save(list);
        return id;
    }

    /** Replaces the draft of d's id; one not stored (any more) is stored anew under that id. */
    synchronized void updateDraft(DraftEntity d) {
        List<DraftEntity> list = drafts();
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDraftId() == d.getDraftId()) {
                list.set(i, d.copy());
                found = true;
            }
        }
        if (!found) {
            list.add(d.copy());
        }
        save(list);
    }

    synchronized void deleteDraft(int id) {
        List<DraftEntity> list = drafts();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getDraftId() == id) {
                list.remove(i);
            }
        }
        save(list);
    }

    // ------------------------------------------------------------------ leave messages

    synchronized void putLeaveMsg(OrgLeaveMsgEntity m) {
        if (m != null && m.getMsgId() != null) {
            leaveMsgs.put(m.getMsgId(), m);
        }
    }

    synchronized OrgLeaveMsgEntity leaveMsg(String msgId) {
        return msgId == null ? null : leaveMsgs.get(msgId);
    }

    /** Every message known here that has this text file id (sent or reply). */
    synchronized List<OrgLeaveMsgEntity> leaveMsgsWithTxt(String fileId) {
        List<OrgLeaveMsgEntity> out = new ArrayList<>();
        for (OrgLeaveMsgEntity m : leaveMsgs.values()) {
            if ((m.getSendBean() != null && fileId.equals(m.getSendBean().getTxtFileId()))
                    || (m.getReplyBean() != null && fileId.equals(m.getReplyBean().getTxtFileId()))) {
                out.add(m);
            }
        }
        return out;
    }

    /** A pushed message goes on top (replacing an older copy of it). */
    synchronized void putPushed(OrgLeaveMsgEntity m) {
        pushed.remove(m);
        pushed.add(0, m);
        unreadPushed++;
        leaveMsgRedTitle = true;
        putLeaveMsg(m);
    }

    /** Up to count pushed messages older than before (0: the newest). */
    synchronized List<OrgLeaveMsgEntity> pushed(long before, int count) {
        List<OrgLeaveMsgEntity> out = new ArrayList<>();
        for (OrgLeaveMsgEntity m : pushed) {
            if (out.size() >= count) {
                break;
            }
            if (before <= 0 || m.getPubTime() < before) {
                out.add(m);
            }
        }
        return out;
    }

    synchronized int unreadPushed() {
        return unreadPushed;
    }

    synchronized void clearUnreadPushed() {
        unreadPushed = 0;
    }

    synchronized void clear() {
        leaveMsgs.clear();
        pushed.clear();
        unreadPushed = 0;
    }
}
