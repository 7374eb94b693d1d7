package com.norvinor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
    private final java.util.LinkedList<Map<String, String>> received = new java.util.LinkedList<>();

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
        Store store = new Store(data);
        store.fileFields("apps", "AppId", "app_details");
        store.fileFields("emu_games", "Id", "emu_details");
        return store;
    }

    /** Moves onto each game of a list the file its detail names, as FileLink, FileSize and MD5: every answer, its detail too, carries them. */
    private void fileFields(String list, String id, String details) {
        for (Object entry : list(list)) {
            JSONObject game = (JSONObject) entry;
            JSONObject detail = object(details).getJSONObject(game.getString(id));
            if (detail != null) {
                game.put("File", detail.remove("File"));
                DetailApi.fileFields(this, game);
            }
        }
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + name)) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A seeded object (config, update ...). */
    public synchronized JSONObject object(String name) {
        JSONObject value = data.getJSONObject(name);
        if (value == null) {
            value = new JSONObject();
            data.put(name, value);
        }
        return value;
    }

    /** A seeded or posted list (games, boards, topics ...), created empty when absent. */
    public synchronized JSONArray list(String name) {
        JSONArray value = data.getJSONArray(name);
        if (value == null) {
            value = new JSONArray();
            data.put(name, value);
        }
        return value;
    }

    /** Adds one to a named counter and returns the new count. */
    public synchronized int count(String name) {
        int value = counters.getOrDefault(name, 0) + 1;
        counters.put(name, value);
        return value;
    }

    public synchronized int counter(String name) {
        return counters.getOrDefault(name, 0);
    }

    /** Keeps the parameters of a call as the server received it (the last 50 calls). */
    public synchronized void receive(Map<String, String> params) {
        received.add(new LinkedHashMap<>(params));
        if (received.size() > 50) {
            received.removeFirst();
        }
    }

    /** The parameters of the last call the server received (path under ":path"); null before any. */
    public synchronized Map<String, String> lastRequest() {
        return received.peekLast();
    }

    /** The first entry of a list whose field, read as text, equals the value; null when none. */
    public synchronized JSONObject find(String list, String field, Object value) {
        for (Object entry : list(list)) {
            JSONObject object = (JSONObject) entry;
            if (value != null && String.valueOf(value).equals(object.getString(field))) {
                return object;
            }
        }
        return null;
    }

    /** A whole-number parameter, or the fallback when it is absent or not a number. */
    public static int number(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A page-number parameter (counts from 1): 1 when it is absent, not a number or below 1. */
    static int page(Map<String, String> params, String name) {
        return Math.max(number(params, name, 1), 1);
    }

    /** Whether a text is absent or only blanks. */
    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Entries (page - 1) * size to page * size of a list (page counts from 1). */
    public static JSONArray page(JSONArray all, int page, int size) {
        JSONArray slice = new JSONArray();
        for (int i = Math.max(page - 1, 0) * size; i < all.size() && slice.size() < size; i++) {
            slice.add(all.get(i));
        }
        return slice;
    }

    /** The envelope of a paged list: Code 0, PageIndex, PageSize, RowCount (all rows) and Data. */
    public static JSONObject paged(JSONArray all, int page, int size) {
        JSONObject result = result(0, "ok");
        result.put("PageIndex", page);
        result.put("PageSize", size);
        result.put("RowCount", all.size());
        result.put("Data", page(all, page, size));
        return result;
    }

    /** The envelope every answer has: Code (0 = success) and Message. */
    public static JSONObject result(int code, String message) {
        JSONObject result = new JSONObject(true);
        result.put("Code", code);
        result.put("Message", message);
        return result;
    }
}
