package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The circle module's request side (mid 20), as far as the article screens need it: my
 * collections (collect an article by its link, delete a collection, which link is collected).
 * My collections are fetched after each login and kept in memory; changes reach the
 * collection-change listeners. Replies are handled by {@link CircleServiceProcess}.
 */
public class CircleService extends BaseService {
    public static final int MID_CIRCLE = 20;
    public static final int CID_COLLECT = 8;          // reply 335544328
    public static final int CID_DEL_COLLECTION = 9;   // reply 335544329
    public static final int CID_COLLECTIONS = 10;     // all my collections
    /** Listener id of registCollectionChangeNotify (CollectionChangeNotify objects). */
    static final int NOTIFY_COLLECTION_CHANGE_OBJ = (MID_CIRCLE << 24) | (CID_COLLECT << 8);

    private static final CircleService instance = new CircleService();

    private final BaseServiceShare share = new BaseServiceShare();
    /** collect id -> my collection, newest last; owner: the user they belong to. */
    private final Map<String, CollectionEntity> collections = new LinkedHashMap<>();
    private int owner;

    private CircleService() {
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                resetFor(YueyunClient.getSelfId());
                syncCollections();
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                clear();
            }
        });
    }

    public static CircleService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_CIRCLE;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    static String obj(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                json.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            }
        } catch (JSONException e) {
            // keys are plain strings
        }
        return json.toString();
    }

    private synchronized void clear() {
        resetFor(0);
    }

    private synchronized void resetFor(int who) {
        collections.clear();
        owner = who;
    }

    /** Fetches all my collections, replacing what is known (a login kept from an earlier run asks on first use). */
    public void syncCollections() {
        commonSend(CID_COLLECTIONS, "{}", Integer.valueOf(YueyunClient.getSelfId()), null);
    }

    synchronized void replaceCollections(int who, List<CollectionEntity> list) {
        collections.clear();
        for (CollectionEntity e : list) {
            collections.put(e.getCollectId(), e);
        }
        owner = who;
    }

    synchronized void putCollection(CollectionEntity e) {
        collections.put(e.getCollectId(), e);
    }

    synchronized CollectionEntity removeCollection(String collectId) {
        return collections.remove(collectId);
    }

    /** Hears CollectionChangeNotify: a collection of mine was added or deleted. */
    public void registCollectionChangeNotify(INotifyCallBack<CollectionChangeNotify> callBack) {
        registNotifier(NOTIFY_COLLECTION_CHANGE_OBJ, callBack);
    }

    public void unRegistCollectionChangeNotify(INotifyCallBack<CollectionChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_COLLECTION_CHANGE_OBJ, callBack);
    }

    /** Collects the link (335544328; data: the new CollectionEntity); then ADD is told. */
    public void reqCollectShare(String title, String logo, String linkUrl, String orgId, String contentId,
                                INotifyCallBack callBack) {
        commonSend(CID_COLLECT, obj("title", title, "logo", logo, "url", linkUrl, "orgId", orgId,
                "articleId", contentId), null, callBack);
    }

    /** Deletes my collection (335544329); then DELETE is told. */
    public void reqDelCollection(String collectId, INotifyCallBack callBack) {
        commonSend(CID_DEL_COLLECTION, obj("collectId", collectId), collectId, callBack);
    }

    /** The id of my collection of this link, or null when the link is not collected. */
    public synchronized String queryCollectIdByUrl(String linkUrl) {
        int self = YueyunClient.getSelfId();
        if (self != 0 && owner != self) {
            collections.clear();
            owner = self;
            syncCollections();
            return null;
        }
        if (linkUrl == null) {
            return null;
        }
        for (CollectionEntity e : collections.values()) {
            if (linkUrl.equals(e.getUrl())) {
                return e.getCollectId();
            }
        }
        return null;
    }

    /** My collections as known here, newest last. */
    public synchronized List<CollectionEntity> queryCollections() {
        return new ArrayList<>(collections.values());
    }
}
