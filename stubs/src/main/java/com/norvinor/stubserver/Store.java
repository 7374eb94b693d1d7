package com.norvinor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server stand-in's data: starts from the seed file (what only the server's operators make:
 * games, boards, articles, gifts, goods, honours, the app config) and keeps what the app posts,
 * so that it is what the app later lists. Lives as long as the server.
 */
public class Store {

    private final JSONObject data;
    private final Map<String, Integer> counters = new LinkedHashMap<>();

    private Store(JSONObject data) {
        this.data = data;
    }

    /**
     * A store holding a fresh copy of the seed files: {@code /stubserver/seeds.txt} names them, one
     * a line (one per part of the app); their top-level entries are merged.
     */
    public static Store seeded() throws IOException {
        JSONObject data = new JSONObject(true);
        for (String name : read("seeds.txt").split("\\s+")) {
            if (!name.isEmpty()) {
                data.putAll(JSON.parseObject(read(name)));
            }
        }
        return new Store(data);
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + name)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A seeded object (config, update ...). */
    public JSONObject object(String name) {
        JSONObject value = data.getJSONObject(name);
        if (value == null) {
            value = new JSONObject();
            data.put(name, value);
        }
        return value;
    }

    /** A seeded or posted list (games, boards, topics ...), created empty when absent. */
    public JSONArray list(String name) {
        JSONArray value = data.getJSONArray(name);
        if (value == null) {
            value = new JSONArray();
            data.put(name, value);
        }
        return value;
    }

    /** Adds one to a named counter and returns the new count. */
    public int count(String name) {
        int value = counters.getOrDefault(name, 0) + 1;
        counters.put(name, value);
        return value;
    }

    public int counter(String name) {
        return counters.getOrDefault(name, 0);
    }

    /** The envelope every answer has: Code (0 = success) and Message. */
    public static JSONObject result(int code, String message) {
        JSONObject result = new JSONObject(true);
        result.put("Code", code);
        result.put("Message", message);
        return result;
    }
}
