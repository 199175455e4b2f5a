/*
 * Turns server JSON into group entities. Both methods are static synchronized, so they share the
 * class lock and never run at the same time. Missing fields fall back to opt defaults of 0 or an
 * empty string, and empty or malformed input leaves the result null.
 */
package com.dravivan.sdklib.group.parse;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 */
public class GroupJsonParser {

    /**
     * Writes the sponsor id and name into the given group and appends parsed members to the list
     * without clearing it. Returns the ints under p and b as a pair, or null when json is empty or
     * is not valid JSON.
     */
    public synchronized static Pair<Integer, Integer> parseGroupMembers(String json, GroupEntity group, List<GroupUserEntity> members) {
        Pair<Integer, Integer> state = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                group.setSponsorId(object.optInt("i"));
                group.setGroupName(object.optString("n"));
                state = new Pair<>(object.optInt("p"), object.optInt("b"));

                JSONArray jsonArray = object.optJSONArray("u");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject muserJson = jsonArray.optJSONObject(i);
                        GroupUserEntity user = new GroupUserEntity();
                        user.setUserId(muserJson.optInt("a"));
                        user.setUserName(muserJson.optString("b"));
                        members.add(user);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * The numeric d field becomes the string group id, so a missing d yields "0" instead of null.
     */
    public synchronized static GroupEntity parseGroup(String param) {
        GroupEntity entity = null;
        try {
            if (!TextUtils.isEmpty(param)) {
                JSONObject object = new JSONObject(param);
                entity = new GroupEntity();
                entity.setGroupId(object.optInt("d") + "");
                entity.setGroupName(object.optString("n"));
                entity.setSponsorId(object.optInt("i"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
