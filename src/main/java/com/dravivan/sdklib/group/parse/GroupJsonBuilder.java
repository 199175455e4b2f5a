/*
 * Static helpers that serialize group request bodies with org.json into compact single-letter
 * keys. Each method catches JSONException, logs it through YLog and returns the empty string, so
 * callers get "" instead of an exception when serialization fails.
 */
package com.dravivan.sdklib.group.parse;

import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json组装
 *
 */

public class GroupJsonBuilder {

    /**
     * Example: groupId "12", groupName "A" and userIds [5, 7] give an object with g=12, n="A" and
     * u=[{a:5},{a:7}]. groupId must be a numeric string, because parseInt throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public static String buildInviteJson(String groupId, String groupName, List<Integer> userIds) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("g", Integer.parseInt(groupId));
            object.put("n", groupName);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userIds.size(); i++) {
                JSONObject muser = new JSONObject();
                muser.put("a", userIds.get(i));
                jsonArray.put(muser);
            }
            object.put("u", jsonArray);
            json = object.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json;
    }

    public static String buildNameJson(String groupName) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("n", groupName);
            json = object.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json;
    }

    /**
     * Uses the same member array shape as the invite body but has no group id, since GroupService
     * uses it to create a group; getMembers must not return null.
     */
    public static String buildGroupJson(GroupEntity group) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("n", group.getGroupName());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < group.getMembers().size(); i++) {
                JSONObject muser = new JSONObject();
                muser.put("a", group.getMembers().get(i));
                jsonArray.put(muser);
            }
            object.put("u", jsonArray);
            json = object.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json;
    }

    /**
     * Writes one int under t; GroupService passes the id of the member to kick here.
     */
    public static String buildTypeJson(int type) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("t", type);
            json = object.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json;
    }
}
