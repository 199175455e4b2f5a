package com.dravivan.sdklib.group.parse;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the group-change push (cid 6): {"g":groupId,"s":status,"u":[{"a":userId},...],"t":ms}.
 * status is one of GroupInfoChange's STATUS_*; u are the users the change is about (the members
 * that left, came or were removed, or all members of a new group).
 */
public final class GroupInfoChangeParser {

    private GroupInfoChangeParser() {
    }

    /**
     * The change the push states. The group id is "g", or the push's srcId (fiid) when "g" is
     * missing; the time is "t", or the push's timestamp. Returns null for an empty or malformed
     * body, or when no group id is found.
     */
    public static GroupInfoChange parse(RspParam rspParam) {
        String json = rspParam.getParam();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            int groupId = object.optInt("g", rspParam.getFiid());
            if (groupId == 0) {
                YLog.e("group change without group id: " + json);
                return null;
            }
            GroupInfoChange change = new GroupInfoChange();
            change.setGroupId(String.valueOf(groupId));
            change.setStatus(object.optInt("s"));
            change.setTimestamp(object.optLong("t", rspParam.getTimestamp()));
            JSONArray users = object.optJSONArray("u");
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    if (user != null && user.optInt("a") != 0) {
                        change.addUserId(user.optInt("a"));
                    }
                }
            }
            return change;
        } catch (JSONException e) {
            YLog.e(e);
            return null;
        }
    }
}
