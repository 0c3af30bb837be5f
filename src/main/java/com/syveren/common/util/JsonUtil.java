package com.syveren.common.util;

import com.google.gson.Gson;

/**
 * JSON to model with Gson.
 */
public class JsonUtil {

    public static <T> T getModelFromJSON(String json, Class<T> cls) {
        // A new Gson per call; a null or empty json string gives null.
        return new Gson().fromJson(json, cls);
    }
}
