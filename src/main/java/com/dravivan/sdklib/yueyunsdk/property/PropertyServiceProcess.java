/*
 * Turns property-module replies into results for waiting callers. handleMyProperty reads the JSON
 * body into a PropertyEntity with coin counts and records and hands it on through commonHandle.
 * The timestamp saved with the request is looked up by message id to tell a first page from a
 * later one. The single instance takes its service id and share from PropertyService, so both
 * sides use one BaseServiceShare.
 */
package com.dravivan.sdklib.yueyunsdk.property;

import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyEntity;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The property module's reply side: a page of my assets becomes a PropertyEntity.
 */
public class PropertyServiceProcess extends BaseServiceProcess {
    private static final PropertyServiceProcess instance = new PropertyServiceProcess();

    private PropertyServiceProcess() {
    }

    public static PropertyServiceProcess getInstance() {
        return instance;
    }

    /**
     * The module keeps no state of its own, so a status change needs no work here.
     */
    @Override
    public void onStatusChanged() {
    }

    /**
     * There is no module data to fetch, so the sync is reported finished at once.
     */
    @Override
    protected void syncModuleData() {
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return PropertyService.MID_PROPERTY;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return PropertyService.getInstance().getServiceShare();
    }

    /** {"gold","silver","copper","records":[{"id","type","count","desc","time"}]} */
    public void handleMyProperty(final RspParam rspParam) {
        // The timestamp that reqMyProperty passed to commonSend, found by the reply's message id;
        // it is read outside the success handler and may be null.
        final Long before = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject json;
                try {
                    // A null body and bad JSON both become an empty object, so every count comes
                    // out 0 instead of failing.
                    json = new JSONObject(rspParam.getParam() == null ? "{}" : rspParam.getParam());
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                PropertyEntity entity = new PropertyEntity();
                entity.setGoldCount(json.optInt("gold"));
                entity.setSceatCount(json.optInt("silver"));
                entity.setKlenieMuenzeCount(json.optInt("copper"));
                ArrayList<PropertyInfo> infos = new ArrayList<>();
                JSONArray records = json.optJSONArray("records");
                if (records != null) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject o = records.optJSONObject(i);
                        // Array entries that are not objects are skipped and never become records.
                        if (o == null) {
                            continue;
                        }
                        PropertyInfo info = new PropertyInfo();
                        info.setId(o.optString("id"));
                        info.setType(o.optInt("type"));
                        info.setCount(o.optInt("count"));
                        info.setDesc(o.optString("desc", ""));
                        info.setTime(o.optLong("time"));
                        infos.add(info);
                    }
                }
                entity.setInfoArrayList(infos);
                // Example: before 0 with no records still returns the entity with its coins;
                // before 5000 with no records returns null, which ends paging.
                if (infos.isEmpty() && before != null && before > 0) {
                    return null; // no more pages
                }
                return entity;
            }
        });
    }

    /** Replies of unknown commands: only their code. */
    public void handlePlain(RspParam rspParam) {
        commonHandle(rspParam);
    }
}
