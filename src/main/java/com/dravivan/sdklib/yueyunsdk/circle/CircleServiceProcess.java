package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle module's reply side for collections: keeps {@link CircleService}'s list of my
 * collections and tells the change listeners.
 */
public class CircleServiceProcess extends BaseServiceProcess {
    private static final CircleServiceProcess instance = new CircleServiceProcess();

    private CircleServiceProcess() {
    }

    public static CircleServiceProcess getInstance() {
        return instance;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
    }

    @Override
    public int getServiceId() {
        return CircleService.MID_CIRCLE;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return CircleService.getInstance().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        String text = rspParam.getParam();
        if (text == null || text.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** {"collectId","url","title","logo","orgId","articleId","time"} */
    static CollectionEntity collection(JSONObject o) {
        CollectionEntity e = new CollectionEntity();
        e.setCollectId(o.optString("collectId", ""));
        e.setUrl(o.isNull("url") ? null : o.optString("url"));
        e.setTitle(o.optString("title", ""));
        e.setLogo(o.optString("logo", ""));
        e.setOrgId(o.isNull("orgId") ? null : o.optString("orgId"));
        e.setArticleId(o.isNull("articleId") ? null : o.optString("articleId"));
        e.setCollectTime(o.optLong("time"));
        return e;
    }

    public void handleCollections(final RspParam rspParam) {
        final Integer who = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<CollectionEntity> list = new ArrayList<>();
                JSONArray a = json(rspParam).optJSONArray("list");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            list.add(collection(o));
                        }
                    }
                }
                CircleService.getInstance().replaceCollections(who != null ? who : YueyunClient.getSelfId(), list);
                return list;
            }
        });
    }

    public void handleCollect(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = json(rspParam).optJSONObject("collection");
                if (o == null) {
                    return null;
                }
                CollectionEntity e = collection(o);
                CircleService.getInstance().putCollection(e);
                notifyUIObj(CircleService.NOTIFY_COLLECTION_CHANGE_OBJ,
                        new CollectionChangeNotify(CollectionChangeNotify.Type.ADD, e));
                return e;
            }
        });
    }

    public void handleDelCollection(final RspParam rspParam) {
        final String collectId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                CollectionEntity e = collectId == null ? null : CircleService.getInstance().removeCollection(collectId);
                if (e == null) {
                    e = new CollectionEntity();
                    e.setCollectId(collectId);
                }
                notifyUIObj(CircleService.NOTIFY_COLLECTION_CHANGE_OBJ,
                        new CollectionChangeNotify(CollectionChangeNotify.Type.DELETE, e));
                return null;
            }
        });
    }

    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }
}
