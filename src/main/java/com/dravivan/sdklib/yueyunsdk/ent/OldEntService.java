package com.dravivan.sdklib.yueyunsdk.ent;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;

import static com.dravivan.sdklib.yueyunsdk.ent.EntDefine.*;

/**
 * What is left of the older enterprise service: the "enterprise post", i.e. which enterprise I
 * belong to and the default org the home page shows. The org list screens listen to it with
 * {@link EntDefine#NOTIFY_ENT_POST} (553648167 = 0x21000027, the old service's numbers).
 * <p>
 * The old service's own mid, 33, is now the class module's on the wire, so its request travels
 * as mid 51 cid 0x27 ({@link EntProcess} hands the reply to {@link OldEntServiceProcess}); only
 * the function id its callers hear keeps the old number.
 */
public class OldEntService extends BaseService {
    private static final OldEntService instance = new OldEntService();

    private final BaseServiceShare share = new BaseServiceShare();

    private OldEntService() {
    }

    public static OldEntService getInstance() {
        return instance;
    }

    /** The wire mid of its request (51). */
    @Override
    public int getServiceId() {
        return MID_ENT;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    /**
     * Asks for my enterprise post: my first enterprise and the default org. The default org id is
     * stored where OrgService.getDefaultOrgId reads it (preferences SHARE_FILE_CURRENT_ENTERPRISE,
     * self id + "SHARE_DEFAULT_ORG_ID"), and the enterprise becomes the current one when none is
     * chosen yet. Then callBack (may be null) and the listeners of 553648167 hear it (data: the
     * EntInfo, or null when I have no enterprise).
     */
    public void reqEnterprisePost(INotifyCallBack callBack) {
        commonSend(CID_ENT_POST, "{}", callBack);
    }
}
