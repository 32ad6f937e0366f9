/*
 * Wraps one shared Gson instance so that any parse failure returns null to the caller.
 */
package com.valrinor.weatherforecast2018.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to objects. Empty or invalid JSON gives null instead of throwing.
 */
public class GsonUtils {
    /**
     * Gson instances are thread-safe, so all calls share this one.
     */
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> type) {
        try {
            // The JSON literal null also yields null.
            return json == null || json.isEmpty() ? null : GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** A mutable list, or null. */
    public static <T> List<T> parseList(String json, Class<T> type) {
        try {
            if (json == null || json.isEmpty()) return null;
            // getParameterized builds the type ArrayList<type> at runtime, because a Class alone
            // cannot carry the element type; without it Gson would fill the list with maps.
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
