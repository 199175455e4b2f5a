/*
 * Static helpers that turn the friend module's JSON into UserEntity and FriendInvite objects,
 * passing text parsing and object building through to JsonUtil. user and invite each read one
 * object and return null when it is missing or its iid is 0. users and invites walk an array
 * through them and drop those nulls, so callers always get a list, which may be empty.
 */
package com.dravivan.sdklib.yueyunsdk.friend;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.FriendInvite;
import com.dravivan.sdklib.yueyunsdk.utils.JsonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the friend module's JSON (stubs/PROTOCOL.md "Friend, mid 19") into entities and builds
 * request bodies. A user travels as {"iid","name","phone","sex","signature","birthday","head"}.
 */
final class FriendJson {
    private FriendJson() {
    }

    static JSONObject parse(String text) {
        return JsonUtil.parse("friend", text);
    }

    /** {k1: v1, k2: v2, ...} as text; a Collection value becomes an array. */
    static String obj(Object... kv) {
        return JsonUtil.obj(kv);
    }

    private static String str(JSONObject o, String key) {
        // A missing key and a JSON null both give "", so a string field read here is never null.
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    static UserEntity user(JSONObject o) {
        // optInt gives 0 for a missing or non-numeric iid, so such an entry yields null rather
        // than a user with id 0.
        if (o == null || o.optInt("iid") == 0) {
            return null;
        }
        UserEntity u = new UserEntity();
        u.setUserId(o.optInt("iid"));
        u.setUserName(str(o, "name"));
        u.setCellPhone(str(o, "phone"));
        // A missing sex falls back to SEX_UNKNOWN, not to 0.
        u.setSex(o.optInt("sex", UserEntity.SEX_UNKNOWN));
        u.setSignature(str(o, "signature"));
        u.setBirthday(str(o, "birthday"));
        u.setHeadFileId(str(o, "head"));
        return u;
    }

    static List<UserEntity> users(JSONArray a) {
        List<UserEntity> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and user then
                // returns null, so such entries are skipped: [{"iid":5},{},7] yields one user.
                UserEntity u = user(a.optJSONObject(i));
                if (u != null) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    static FriendInvite invite(JSONObject o) {
        if (o == null || o.optInt("iid") == 0) {
            return null;
        }
        FriendInvite f = new FriendInvite();
        f.setUserId(o.optInt("iid"));
        f.setUserName(str(o, "name"));
        f.setMsg(str(o, "msg"));
        // time is 0 when the key is absent.
        f.setTime(o.optLong("time"));
        return f;
    }

    static List<FriendInvite> invites(JSONArray a) {
        List<FriendInvite> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                FriendInvite f = invite(a.optJSONObject(i));
                if (f != null) {
                    out.add(f);
                }
            }
        }
        return out;
    }
}
