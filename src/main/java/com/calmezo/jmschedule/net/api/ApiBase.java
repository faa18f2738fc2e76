package com.calmezo.jmschedule.net.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One backend request: its "todoList/<method>" name, its form parameters and how its answer's
 * data becomes what the caller casts.
 */
public abstract class ApiBase {

    private final String api;
    private final Map<String, String> params = new LinkedHashMap<>();

    protected ApiBase(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }

    public Map<String, String> getParams() {
        return params;
    }

    protected void put(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * Requests other than log-in carry the saved token.
     */
    public boolean needToken() {
        return true;
    }

    /**
     * Turns the answer's data, as fastjson parsed it, into the result; runs off the main thread.
     */
    public Object parse(Object data) {
        return data;
    }

    protected static <T> T toObject(Object data, Class<T> clazz) {
        return ((JSONObject) data).toJavaObject(clazz);
    }

    protected static <T> ArrayList<T> toList(Object data, Class<T> clazz) {
        return new ArrayList<>(((JSONArray) data).toJavaList(clazz));
    }
}
