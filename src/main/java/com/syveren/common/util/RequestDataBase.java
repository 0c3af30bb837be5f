package com.syveren.common.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a POST request; HttpUtil sends them as one JSON object.
 */
public class RequestDataBase {

    /**
     * Keeps put order in the JSON. Putting a key again replaces its value and keeps its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    /** The callers pass their Context; the parameters need none. */
    public RequestDataBase(Context context) {
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        // The live map, not a copy: changes made through it reach the request.
        return params;
    }
}
