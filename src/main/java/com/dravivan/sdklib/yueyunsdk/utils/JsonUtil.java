package com.dravivan.sdklib.yueyunsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * The JSON the modules' request and reply bodies share: reading a body and building one.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** The body as an object; an empty object when it is empty or not JSON (logged with module). */
    public static JSONObject parse(String module, String text) {
        if (text == null || text.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            YLog.e(module + ": bad JSON: " + text);
            return new JSONObject();
        }
    }

    /** {k1: v1, k2: v2, ...} as text; null becomes JSON null and a Collection an array. */
    public static String obj(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                Object v = kv[i + 1];
                if (v instanceof Collection) {
                    v = new JSONArray((Collection<?>) v);
                }
                json.put((String) kv[i], v == null ? JSONObject.NULL : v);
            }
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json.toString();
    }
}
