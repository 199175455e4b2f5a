package com.dravivan.commonlibs.helper;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The text body of a published article: the items in order, as a JSON text uploaded as the
 * article's first attachment (type 7), and read back into an OrganizeContent's attachments.
 * <p>
 * Body: {"items":[{"index","type","word","fileId","duration","picW","picH","thumbId","titleId"}],
 * "extra": text}; an empty article gives "".
 */
public final class TempleteContentHelper {
    private TempleteContentHelper() {
    }

    /** The body text of items (and extra text, may be null); "" when there is neither. */
    public static String getTempleteContentTxtBody(List<OrgPublishFileParam> items, String extra) {
        if ((items == null || items.isEmpty()) && (extra == null || extra.length() == 0)) {
            return "";
        }
        JSONObject body = new JSONObject();
        JSONArray a = new JSONArray();
        try {
            if (items != null) {
                for (OrgPublishFileParam p : items) {
                    JSONObject o = new JSONObject();
                    o.put("index", p.getIndex());
                    o.put("type", p.getFileType());
                    o.put("word", p.getWord() == null ? "" : p.getWord());
                    o.put("fileId", p.getFileId() == null ? "" : p.getFileId());
                    o.put("duration", p.getDuration());
                    o.put("picW", p.getPicW());
                    o.put("picH", p.getPicH());
                    if (p.getVideoThumbFileParam() != null) {
                        o.put("thumbId", p.getVideoThumbFileParam().getFileId());
                    }
                    if (p.getTitleId() != null) {
                        o.put("titleId", p.getTitleId());
                    }
                    a.put(o);
                }
            }
            body.put("items", a);
            if (extra != null) {
                body.put("extra", extra);
            }
        } catch (JSONException e) {
            YLog.e(e);
        }
        return body.toString();
    }

    /**
     * Replaces content's attachments with the items of a body text (the text body itself is
     * dropped); extra text goes to addtion. A text that is not a body leaves content as it was
     * apart from its text becoming the content's text.
     */
    public static void parserTempleteTxtContent(String txt, OrganizeContent content) {
        if (txt == null || content == null) {
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(txt);
        } catch (JSONException e) {
            content.setContent(txt);
            return;
        }
        List<FileParam> files = new ArrayList<>();
        JSONArray a = body.optJSONArray("items");
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                OrgPublishFileParam p = new OrgPublishFileParam();
                p.setIndex(o.optInt("index", i));
                p.setFileType(o.optInt("type"));
                p.setWord(o.optString("word", ""));
                p.setFileId(o.optString("fileId", ""));
                p.setDuration(o.optInt("duration"));
                p.setPicW(o.optInt("picW"));
                p.setPicH(o.optInt("picH"));
                if (o.has("thumbId")) {
                    p.setVideoThumbFileParam(new FileParam(o.optString("thumbId"), null, 1));
                }
                if (o.has("titleId")) {
                    p.setTitleId(o.optString("titleId"));
                }
                files.add(p);
            }
        }
        content.setAttachs(files);
        if (body.has("extra")) {
            content.setAddtion(body.optString("extra"));
        }
    }
}
