/*
 * Turns the org module's parsed JSON into entity objects through static readers, which the service
 * processes call after parse. The list readers return an empty list for a null array and skip
 * elements that are not objects, except strings, which keeps every element. Text fields go through
 * str, so a missing key or JSON null comes back as "". A leave message splits its text into a
 * title and a content, and its reply decides whether it counts as answered.
 */
package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.org.entities.ApplyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgBean;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.utils.JsonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the org module's JSON (stubs/PROTOCOL.md "Org, mid 22") into entities, and builds
 * request bodies.
 */
final class OrgJson {
    private OrgJson() {
    }

    /**
     * Callers such as handleContentDetail chain optJSONObject straight onto this result.
     */
    static JSONObject parse(String text) {
        return JsonUtil.parse("org", text);
    }

    /** {k1: v1, k2: v2, ...} as text. */
    static String obj(Object... kv) {
        return JsonUtil.obj(kv);
    }

    /**
     * isNull is true both for a missing key and for JSON null. Plain optString would turn a JSON
     * null into the text "null".
     */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    /**
     * A null input returns null, so orgs can drop array slots that are not objects.
     */
    static OrgEntity org(JSONObject o) {
        if (o == null) {
            return null;
        }
        OrgEntity e = new OrgEntity();
        e.setOrgId(str(o, "orgId"));
        e.setOrgName(str(o, "name"));
        e.setLogoId(str(o, "logo"));
        e.setSubject(str(o, "subject"));
        e.setAuth(str(o, "auth"));
        e.setCreater(o.optInt("creator"));
        e.setType(o.optInt("type"));
        e.setSubCount(o.optInt("subCount"));
        e.setMemberCount(o.optInt("memberCount"));
        e.setCreateTime(o.optLong("createTime"));
        return e;
    }

    static List<OrgEntity> orgs(JSONArray a) {
        List<OrgEntity> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                OrgEntity e = org(a.optJSONObject(i));
                if (e != null) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /**
     * Every slot is kept and turned into its text, so the list has the array's length.
     */
    static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                list.add(a.optString(i));
            }
        }
        return list;
    }

    /**
     * o must not be null. members checks this before each call.
     */
    static OrgMemberEntry member(String orgId, JSONObject o) {
        OrgMemberEntry m = new OrgMemberEntry(orgId, o.optInt("userId"), str(o, "name"));
        m.setCreator(o.optBoolean("creator"));
        m.setJoinTime(o.optLong("joinTime"));
        return m;
    }

    static List<OrgMemberEntry> members(String orgId, JSONArray a) {
        List<OrgMemberEntry> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    list.add(member(orgId, o));
                }
            }
        }
        return list;
    }

    /**
     * There is no null check, so callers pass a real object: handlePubContent tests for null first
     * and articals skips null slots. hasDetail defaults to 1 when absent.
     */
    static OrgArtical artical(JSONObject o) {
        OrgArtical a = new OrgArtical();
        a.setContentId(str(o, "contentId"));
        a.setOrgId(str(o, "orgId"));
        a.setTitle(str(o, "title"));
        a.setLogo(str(o, "logo"));
        a.setUrl(str(o, "url"));
        a.setPubTime(o.optLong("pubTime"));
        a.setIsHasDetail(o.optInt("hasDetail", 1));
        a.setPublisherId(o.optInt("publisher"));
        a.setContentType(o.optInt("style")); // 1 published here, 3 a link article
        return a;
    }

    static List<OrgArtical> articals(JSONArray a) {
        List<OrgArtical> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    list.add(artical(o));
                }
            }
        }
        return list;
    }

    /**
     * A null object, such as a leave message with no "reply", gives null. leaveMsg relies on that
     * to mark the message as unanswered.
     */
    private static LeaveMsgBean leaveBean(JSONObject o) {
        if (o == null) {
            return null;
        }
        LeaveMsgBean b = new LeaveMsgBean();
        String text = str(o, "text");
        // the screens show the title and then the content: the content is the text after the title
        String title = text.length() > 30 ? text.substring(0, 30) : text;
        b.setMsgTitle(title);
        // The content is what follows the title. For a 45-char text the title is chars 0 to 29 and
        // the content the last 15. A 20-char text is all title, with "" as content.
        b.setMsgContent(text.substring(title.length()));
        b.setTxtFileId(str(o, "txtFileId"));
        // Only a non-empty txtFileId marks the bean as having a detail; str guarantees the value
        // is not null.
        b.setHasDetail(b.getTxtFileId().length() > 0);
        b.setTime(o.optLong("time"));
        JSONArray files = o.optJSONArray("files");
        // Each file id becomes an attachment named id + ".jpg" with type 1. Without "files",
        // setAttachs is not called at all.
        if (files != null) {
            List<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam> attachs = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                String id = files.optString(i);
                attachs.add(new com.dravivan.sdklib.yueyunsdk.common.entities.FileParam(id, id + ".jpg", 1));
            }
            b.setAttachs(attachs);
        }
        return b;
    }

    static OrgLeaveMsgEntity leaveMsg(JSONObject o) {
        OrgLeaveMsgEntity m = new OrgLeaveMsgEntity();
        m.setMsgId(str(o, "msgId"));
        m.setOrgId(str(o, "orgId"));
        m.setPubUserId(o.optInt("from"));
        m.setTargetUserId(o.optInt("to"));
        m.setPubTime(o.optLong("time"));
        m.setSendBean(leaveBean(o.optJSONObject("send")));
        m.setReplyBean(leaveBean(o.optJSONObject("reply")));
        // The message counts as replied exactly when a "reply" object was read. Its last handled
        // time is then the reply's time, otherwise the publish time.
        m.setReplyed(m.getReplyBean() != null);
        m.setLastHandleTime(m.getReplyBean() != null ? m.getReplyBean().getTime() : m.getPubTime());
        m.setReaded(o.optBoolean("read"));
        return m;
    }

    static List<OrgLeaveMsgEntity> leaveMsgs(JSONArray a) {
        List<OrgLeaveMsgEntity> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    list.add(leaveMsg(o));
                }
            }
        }
        return list;
    }

    /**
     * The join notice's fields fill an ApplyEntry, which is wrapped with the notice's own id and
     * time. Missing numbers read as 0 and missing text as "".
     */
    static NotifyEntry notice(JSONObject o) {
        ApplyEntry apply = new ApplyEntry();
        apply.setType(o.optInt("type"));
        apply.setOrgId(str(o, "orgId"));
        apply.setOrgName(str(o, "orgName"));
        apply.setUserId(o.optInt("userId"));
        apply.setUserName(str(o, "userName"));
        apply.setFromUserId(o.optInt("fromUserId"));
        apply.setFromName(str(o, "fromName"));
        apply.setReason(str(o, "reason"));
        return new NotifyEntry(o.optInt("id"), o.optLong("time"), apply);
    }
}
