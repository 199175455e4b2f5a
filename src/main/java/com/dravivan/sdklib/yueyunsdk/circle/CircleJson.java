/*
 * Turns circle replies into entities and entity files into request JSON. circle, file and comment
 * each return null for a null object or one without its id key. The list parsers circles and
 * comments skip those nulls, so a reply's bad entries drop out instead of failing the whole list.
 * Missing optional keys fall back to 0, false, an empty string or null, as each setter call shows.
 */
package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The circle module's objects as they travel (stubs/PROTOCOL.md, "Circle, mid 20"): a post is
 * {"circleId","tmpCircleId","userId","time","type","title","hasContent","files","linkUrl","logo",
 * "articleId","linkTitle","commentCount","praiseCount","praised"}, a file {"fileId","fileName",
 * "fileType","duration","picW","picH","fileSize"}, a comment {"commentId","circleId","userId",
 * "toUser","time","content","hasDetail"}.
 */
final class CircleJson {
    private CircleJson() {
    }

    static String optStr(JSONObject o, String key) {
        // isNull is checked first because optString would turn a JSON null into the text "null";
        // the result is null when o is null or the key is absent or null.
        return o == null || o.isNull(key) ? null : o.optString(key, null);
    }

    static CircleEntity circle(JSONObject o) {
        // Example: an array of three posts where one lacks circleId gives circles a list of two.
        if (o == null || optStr(o, "circleId") == null) {
            return null;
        }
        CircleEntity e = new CircleEntity();
        e.setCircleId(optStr(o, "circleId"));
        e.setTmpCircleId(optStr(o, "tmpCircleId"));
        e.setPubUserId(o.optInt("userId"));
        e.setPubTime(o.optLong("time"));
        // An absent type reads as TYPE_WORD and an absent title as an empty string; counts and
        // praised default to 0 and false.
        e.setType(o.optInt("type", CircleEntity.TYPE_WORD));
        e.setCircleTitle(o.optString("title", ""));
        e.setHasContent(o.optBoolean("hasContent"));
        List<FileParam> files = new ArrayList<>();
        JSONArray a = o.optJSONArray("files");
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                FileParam f = file(a.optJSONObject(i));
                if (f != null) {
                    files.add(f);
                }
            }
        }
        // The files list is always set, empty when the key is absent or no entry had a fileId.
        e.setAttaths(files);
        e.setLinkUrl(optStr(o, "linkUrl"));
        e.setPicLogo(optStr(o, "logo"));
        e.setContentId(optStr(o, "articleId"));
        e.setContentTitle(optStr(o, "linkTitle"));
        e.setCommentCount(o.optInt("commentCount"));
        e.setPariseCount(o.optInt("praiseCount"));
        e.setParisedByMe(o.optBoolean("praised"));
        return e;
    }

    static List<CircleEntity> circles(JSONArray a) {
        List<CircleEntity> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                CircleEntity e = circle(a.optJSONObject(i));
                if (e != null) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    static FileParam file(JSONObject o) {
        if (o == null || optStr(o, "fileId") == null) {
            return null;
        }
        FileParam f = new FileParam(optStr(o, "fileId"), optStr(o, "fileName"), o.optInt("fileType"));
        f.setDuration(o.optInt("duration"));
        f.setPicW(o.optInt("picW"));
        f.setPicH(o.optInt("picH"));
        f.setFileSize(o.optLong("fileSize"));
        // Every file read from a reply is marked UP_DONE.
        f.setUpStatus(FileParam.UP_DONE);
        return f;
    }

    /** The files as a request carries them (server ids, bare names). */
    static JSONArray files(List<FileParam> files) {
        JSONArray a = new JSONArray();
        if (files == null) {
            return a;
        }
        for (FileParam f : files) {
            // Null entries are skipped, so the array can be shorter than the list; a null list
            // gives an empty array.
            if (f == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            try {
                o.put("fileId", f.getFileId());
                // Only the name after the last path separator is sent, e.g. "/sdcard/pic/a.jpg" as
                // "a.jpg"; a null name goes out as JSON null, so the key is still present.
                o.put("fileName", f.getFileName() == null ? JSONObject.NULL : new File(f.getFileName()).getName());
                o.put("fileType", f.getFileType());
                o.put("duration", f.getDuration());
                o.put("picW", f.getPicW());
                o.put("picH", f.getPicH());
                o.put("fileSize", f.getFileSize());
            } catch (JSONException ignored) {
                // plain keys
            }
            a.put(o);
        }
        return a;
    }

    static ShareComment comment(JSONObject o) {
        if (o == null || optStr(o, "commentId") == null) {
            return null;
        }
        ShareComment c = new ShareComment();
        c.setCommentId(optStr(o, "commentId"));
        c.setCircleId(optStr(o, "circleId"));
        c.setUserId(o.optInt("userId"));
        c.setToUser(o.optInt("toUser"));
        c.setTimestamp(o.optLong("time"));
        // Content defaults to an empty string; an absent toUser or userId reads as 0.
        c.setContent(o.optString("content", ""));
        c.setHasDetail(o.optBoolean("hasDetail"));
        return c;
    }

    static List<ShareComment> comments(JSONArray a) {
        List<ShareComment> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                ShareComment c = comment(a.optJSONObject(i));
                if (c != null) {
                    out.add(c);
                }
            }
        }
        return out;
    }
}
