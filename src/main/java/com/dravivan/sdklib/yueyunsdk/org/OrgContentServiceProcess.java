package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.org.OrgDefine.*;

/**
 * The org module's replies about article contents (detail, praise, report, the articles pushed
 * to me): kept in {@link OrgContentStore}. It shares {@link OrgService}'s callbacks and listeners;
 * {@link OrgProcess} routes these cids here.
 */
public class OrgContentServiceProcess extends BaseServiceProcess {
    private static final OrgContentServiceProcess instance = new OrgContentServiceProcess();

    /** The function id the (old) content detail screen expects for a content-detail reply. */
    public static final int FUNC_CONTENT_DETAIL = 369098750;

    private OrgContentServiceProcess() {
    }

    public static OrgContentServiceProcess getInstance() {
        return instance;
    }

    private static OrgContentStore contents() {
        return OrgService.getInstance().contents;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
    }

    @Override
    public int getServiceId() {
        return MID_ORG;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return OrgService.getInstance().getServiceShare();
    }

    /** Articles seen in a list: kept so the detail screens know them. */
    void keepArticles(List<OrgArtical> list) {
        contents().check(YueyunClient.getSelfId());
        for (OrgArtical a : list) {
            contents().putArticle(a, false);
        }
    }

    /** A pushed article: kept for the home page's list. */
    void keepPushed(OrgArtical a) {
        contents().check(YueyunClient.getSelfId());
        contents().putArticle(a, true);
    }

    /**
     * {"content":{"contentId","orgId","orgName","title","text","logo","url","pubTime","publisher",
     * "style","files":[{"fileId","fileType","duration"}]}}: kept; the callback gets the text.
     */
    public void handleContentDetail(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = OrgJson.parse(rspParam.getParam()).optJSONObject("content");
                if (o == null) {
                    return "";
                }
                OrganizeContent c = new OrganizeContent();
                c.setContentId(o.optString("contentId"));
                c.setOrgnizeId(o.optString("orgId"));
                c.setOrgnizeName(o.optString("orgName", ""));
                c.setName(o.optString("title", ""));
                String text = o.optString("text", "");
                c.setContent(text);
                c.setAddtion("");
                c.setfContent("");
                c.setCoverId(o.optString("logo", ""));
                c.setLinkUrl(o.optString("url", ""));
                c.setTimeStamp(o.optLong("pubTime"));
                c.setPublishUserId(o.optInt("publisher"));
                c.setStyle(o.optInt("style"));
                JSONArray files = o.optJSONArray("files");
                if (files != null) {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject f = files.optJSONObject(i);
                        if (f != null) {
                            FileParam p = new FileParam(f.optString("fileId"), null, f.optInt("fileType", 1));
                            p.setDuration(f.optInt("duration"));
                            c.getAttachs().add(p);
                        }
                    }
                }
                contents().check(YueyunClient.getSelfId());
                contents().putContent(c);
                return text;
            }

            @Override
            public Integer getFuncId() {
                return FUNC_CONTENT_DETAIL;
            }
        });
    }

    /**
     * {"article"}: the article I published, kept (it records me as its publisher). It is told under
     * the function id its request holds: FUNC_PUB_ORG_CONTENT for a document (reqPubOrgContent),
     * FUNC_PUB_ORG_ARTICLE for an article (reqNewPubOrgnizationContent).
     */
    public void handlePubContent(final RspParam rspParam) {
        final Object param = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = OrgJson.parse(rspParam.getParam()).optJSONObject("article");
                if (o == null) {
                    return null;
                }
                OrgArtical a = OrgJson.artical(o);
                contents().check(YueyunClient.getSelfId());
                contents().putArticle(a, false);
                return a;
            }

            @Override
            public Integer getFuncId() {
                return param instanceof Integer ? (Integer) param : null;
            }
        });
    }

    /** {"contentId","praised"}: my praise of the content now. */
    public void handleContentPraise(final RspParam rspParam) {
        final String fid = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = OrgJson.parse(rspParam.getParam());
                contents().setPraised(j.optString("contentId", fid), j.optBoolean("praised"));
                return null;
            }
        });
    }

    /** {"articles":[article]}: the newest articles of the orgs I subscribe to. */
    public void handlePushArticles(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<OrgArtical> list = OrgJson.articals(OrgJson.parse(rspParam.getParam()).optJSONArray("articles"));
                contents().check(YueyunClient.getSelfId());
                boolean changed = false;
                for (OrgArtical a : list) {
                    changed |= contents().putArticle(a, true);
                }
                if (changed) {
                    // the home page reloads its list on this notice (no data)
                    notifyUI(NOTIFY_ORG_SYNC_COMPLETE);
                }
                return list;
            }
        });
    }
}
