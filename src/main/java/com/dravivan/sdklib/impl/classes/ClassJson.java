package com.dravivan.sdklib.impl.classes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON of the class module. Entities travel and are stored with their field names as keys
 * (stubs/PROTOCOL.md, "Class, mid 33"), so one Gson reads replies and keeps local rows.
 */
public final class ClassJson {
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private ClassJson() {
    }

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** The object, or null for empty or broken text. */
    public static <T> T fromJson(String text, Class<T> type) {
        JsonObject o = object(text);
        return o == null ? null : fromJson(o, type);
    }

    public static <T> T fromJson(JsonElement e, Class<T> type) {
        try {
            return e == null || e.isJsonNull() ? null : GSON.fromJson(e, type);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The text as an object, or null when it is empty or not an object. */
    public static JsonObject object(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The array under key (of the object text) as a list; empty when there is none. */
    public static <T> List<T> list(String text, String key, Class<T> type) {
        JsonObject o = object(text);
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return new ArrayList<>();
        }
        try {
            Type listType = TypeToken.getParameterized(List.class, type).getType();
            List<T> out = GSON.fromJson(o.get(key), listType);
            if (out == null) {
                return new ArrayList<>();
            }
            out.removeIf(x -> x == null);
            return out;
        } catch (RuntimeException ex) {
            return new ArrayList<>();
        }
    }

    public static int optInt(String text, String key, int fallback) {
        JsonObject o = object(text);
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    public static long optLong(String text, String key, long fallback) {
        JsonObject o = object(text);
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    public static String optString(String text, String key, String fallback) {
        JsonObject o = object(text);
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /** A deep copy through JSON (entities are plain data). */
    public static <T> T copy(T o, Class<T> type) {
        return o == null ? null : GSON.fromJson(GSON.toJson(o), type);
    }
}
