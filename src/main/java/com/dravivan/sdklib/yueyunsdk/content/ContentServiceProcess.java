/*
 * Turns the content module's replies and pushes into lists of ContentArtical. Every handler parses
 * the reply text through json and articles, so a missing, null or malformed body gives an empty
 * list rather than an error. Paged replies pass their list to the waiting callback through
 * commonHandle. Side effects go to ContentService: the first page of a feed and the type-0 list
 * are kept there. A recommendation push is acked, kept, turns hot push on and tells the
 * NOTIFY_RECOMMEND listeners.
 */
package com.dravivan.sdklib.yueyunsdk.content;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content module's reply side: pages of articles become ContentArtical lists (the newest page
 * of a feed is kept by the service), recommended articles that are pushed are kept and told to the
 * registRecommend listeners, and the "new recommended" red dot is set.
 */
public class ContentServiceProcess extends BaseServiceProcess {
    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static final ContentServiceProcess instance = new ContentServiceProcess();

    private ContentServiceProcess() {
    }

    public static ContentServiceProcess getInstance() {
        return instance;
    }

    private ContentService service() {
        return ContentService.getInstance();
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        // Nothing is fetched at this point, so the module reports itself synced straight away.
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return ContentService.MID_CONTENT;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        // Returns ContentService's share, so the request side and this reply side work on the same
        // shared object.
        return service().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        try {
            // A null param is read as an empty object, and text that is not a JSON object falls to
            // the catch, so callers always get an object.
            return new JSONObject(rspParam.getParam() == null ? "{}" : rspParam.getParam());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * {"contentId","title","logo","url","label","photoCount","orgID","schoolID","schoolName",
     * "contentPubTime","pubTime","isHasDetail","isHotspot","stickType","nextContentList","nativeTime"}
     */
    static ContentArtical artical(JSONObject o) {
        ContentArtical a = new ContentArtical();
        // contentId is the only field left null when absent; the other text fields default to the
        // empty string.
        a.setContentId(o.optString("contentId", null));
        a.setTitle(o.optString("title", ""));
        a.setLogo(o.optString("logo", ""));
        a.setUrl(o.optString("url", ""));
        a.setLabel(o.optString("label", ""));
        a.setPhotoCount(o.optString("photoCount", ""));
        // JSON null is checked first because optString would give the text "null" for it.
        a.setOrgID(o.isNull("orgID") ? "" : o.optString("orgID", ""));
        a.setSchoolID(o.optInt("schoolID"));
        a.setSchoolName(o.optString("schoolName", ""));
        a.setContentPubTime(o.optLong("contentPubTime"));
        a.setPubTime(o.optLong("pubTime"));
        // An absent isHasDetail counts as 1, while the other numbers default to 0.
        a.setIsHasDetail(o.optInt("isHasDetail", 1));
        a.setIsHotspot(o.optInt("isHotspot"));
        a.setStickType(o.optInt("stickType"));
        a.setNextContentList(o.optInt("nextContentList"));
        a.setNativeTime(o.optLong("nativeTime"));
        return a;
    }

    static List<ContentArtical> articles(JSONObject json) {
        List<ContentArtical> list = new ArrayList<>();
        // With no articles array the list stays empty, and entries that are not objects are
        // skipped.
        JSONArray a = json.optJSONArray("articles");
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

    public void handleArticles(final RspParam rspParam) {
        // This is the parameter kept with the request. Element 0 is cast to int and passed on as
        // the feed, and element 1 decides whether this is the first page.
        final long[] asked = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<ContentArtical> list = articles(json(rspParam));
                // Only a page asked with element 1 at zero or below is kept. For example, {3, 0}
                // keeps the list as feed 3's first page, while {3, 5000} is only returned.
                if (asked != null && asked[1] <= 0) {
                    service().keepFirstPage((int) asked[0], list);
                }
                return list;
            }
        });
    }

    public void handleHandContent(final RspParam rspParam) {
        final Integer type = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<ContentArtical> list = articles(json(rspParam));
                // Only type 0 replaces the kept recommendations; other types, or a request with no
                // kept type, are only returned.
                if (type != null && type == 0) {
                    service().keepRecommends(list);
                }
                return list;
            }
        });
    }

    /** Push: recommended articles came. */
    public void handlePushRecommend(RspParam rspParam) {
        List<ContentArtical> list = articles(json(rspParam));
        // The ack comes before the empty check, so even an empty push is acknowledged.
        ack(rspParam);
        if (list.isEmpty()) {
            return;
        }
        service().keepRecommends(list);
        service().configHotPush(true);
        // Listeners get an ADD notice carrying null data.
        notifyUIObj(ContentService.NOTIFY_RECOMMEND, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, null));
    }

    /** Replies that carry a list and nothing more (the feed's top articles). */
    public void handleList(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                return articles(json(rspParam));
            }
        });
    }
}
