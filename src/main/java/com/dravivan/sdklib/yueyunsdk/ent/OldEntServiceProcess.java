/*
 * Handles the reply to OldEntService's enterprise-post request. It builds an EntInfo when the
 * reply names an enterprise, and writes the default org and, if none is set, the current
 * enterprise into the current-enterprise preferences. The EntInfo, or null when no enterprise is
 * named, goes out under NOTIFY_ENT_POST. The class shares OldEntService's BaseServiceShare, but
 * its getServiceId returns MID_OLD_ENT while the request goes out with MID_ENT.
 */
package com.dravivan.sdklib.yueyunsdk.ent;

import android.content.SharedPreferences;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;

import org.json.JSONObject;

import static com.dravivan.sdklib.yueyunsdk.ent.EntDefine.*;

/**
 * The reply side of {@link OldEntService}: its replies come in on mid 51 (cid 0x27) and reach its
 * callbacks and listeners with the old function id 553648167.
 */
public class OldEntServiceProcess extends BaseServiceProcess {
    private static final OldEntServiceProcess instance = new OldEntServiceProcess();

    private OldEntServiceProcess() {
    }

    public static OldEntServiceProcess getInstance() {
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
        return MID_OLD_ENT;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return OldEntService.getInstance().getServiceShare();
    }

    /** {"entId","entName","latitude","longitude","manager","defaultOrgId"} (entId "" when none). */
    public void handleEnterprisePost(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = EntJson.parse(rspParam.getParam());
                int self = YueyunClient.getSelfId();
                SharedPreferences p = EntService.prefs(PREFS_CURRENT);
                EntInfo e = null;
                if (EntJson.str(j, "entId").length() > 0) {
                    e = new EntInfo();
                    e.setEntId(EntJson.str(j, "entId"));
                    e.setEntName(EntJson.str(j, "entName"));
                    // Missing coordinates become 0, and the doubles are narrowed to float to match
                    // the preference type.
                    e.setLatitude((float) j.optDouble("latitude", 0));
                    e.setLongitude((float) j.optDouble("longitude", 0));
                    e.setIsManager(j.optBoolean("manager") ? 1 : 0);
                }
                // Every key is prefixed with the self id, so nothing is written without
                // preferences or when the self id is 0.
                if (p != null && self != 0) {
                    SharedPreferences.Editor ed = p.edit();
                    String org = EntJson.str(j, "defaultOrgId");
                    if (org.length() > 0) {
                        ed.putString(self + KEY_DEFAULT_ORG, org);
                    }
                    // An existing choice is kept. For example, if user 1001 already has "e2" as
                    // the current enterprise and the post names "e5", the current enterprise stays
                    // "e2" and only the default org changes.
                    if (e != null && p.getString(self + KEY_CURRENT_ID, "").length() == 0) {
                        ed.putString(self + KEY_CURRENT_ID, e.getEntId())
                                .putString(self + KEY_CURRENT_NAME, e.getEntName())
                                .putFloat(self + KEY_LATITUDE, e.getLatitude())
                                .putFloat(self + KEY_LONGITUDE, e.getLongitude());
                    }
                    // committed before the listeners re-read the preferences
                    ed.commit();
                }
                return e;
            }

            // This overrides the function id, so callbacks and listeners hear the reply as
            // NOTIFY_ENT_POST.
            @Override
            public Integer getFuncId() {
                return NOTIFY_ENT_POST;
            }
        });
    }
}
