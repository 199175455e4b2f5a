package com.dravivan.sdklib.yueyunsdk.property;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The property module's request side (mid 25, stubs/PROTOCOL.md "Property, mid 25"): my gold,
 * silver and copper coins and the records of how they came and went. Replies are handled by
 * {@link PropertyServiceProcess}.
 */
public class PropertyService extends BaseService {
    public static final int MID_PROPERTY = 25;
    /** My coins and a page of records (reply 419430401 = 0x19000001). */
    public static final int CID_MY_PROPERTY = 1;

    private static final PropertyService instance = new PropertyService();
    private final BaseServiceShare share = new BaseServiceShare();

    private PropertyService() {
    }

    public static PropertyService getInstance() {
        return instance;
    }

    public static int func(int cid) {
        return UIData.createDefaultFuncId(MID_PROPERTY, cid);
    }

    @Override
    public int getServiceId() {
        return MID_PROPERTY;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    /**
     * My coins and the {@link PropertyEntity#PAGE_SIZE} records older than timestamp (0: the
     * newest). Data: a PropertyEntity; null when a later page (timestamp &gt; 0) has no more
     * records, or on error.
     */
    public void reqMyProperty(long timestamp, INotifyCallBack callBack) {
        JSONObject json = new JSONObject();
        try {
            json.put("before", timestamp);
            json.put("count", PropertyEntity.PAGE_SIZE);
        } catch (JSONException e) {
            // plain keys
        }
        commonSend(CID_MY_PROPERTY, json.toString(), Long.valueOf(timestamp), callBack);
    }
}
