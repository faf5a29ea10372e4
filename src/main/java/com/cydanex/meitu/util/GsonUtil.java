package com.cydanex.meitu.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. fromJson takes either JSON text or an object Gson already parsed (a map or list
 * out of a Map&lt;String, Object&gt;), which is re-read as the wanted type.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(Object json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(Object json, Type type) {
        if (json instanceof String) {
            return gson.fromJson((String) json, type);
        }
        return gson.fromJson(gson.toJsonTree(json), type);
    }
}
