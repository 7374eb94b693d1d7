package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had: a plain JDK HTTP server on this machine that
 * answers the calls the app's jobs make (paths /v99/Area/Name.aspx, most with an Act parameter)
 * from its own {@link Store}, in the JSON the app's parsers read. The app reaches it through the
 * OkGo stand-in, which sends every request's scheme, host and port to the URL in the system
 * property {@code stub.server}. Start: {@link #start(int)} in-process, or {@link #main} alone.
 */
public class StubServer {

    /** Answers one call; params hold the query and the form body. */
    public interface Handler {
        Object handle(Map<String, String> params, Store store);
    }

    /** The params key under which a handler finds the caller's IP address. */
    public static final String REMOTE_ADDRESS = ":remote";

    /** The params keys under which a handler finds the called path (as routed) and the Range header. */
    public static final String PATH = ":path";
    public static final String RANGE = ":range";

    /** Before a multipart file field's name: the params key of that file's bytes (as ISO-8859-1 text). */
    public static final String FILE = ":file:";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Api.register(this);
    }

    /** Starts the server on the given port of 127.0.0.1 (0 takes a free one) with the seed store. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, Store.seeded());
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Routes "Area/Name.aspx" (any Act) or "Area/Name.aspx#Act" (one Act) to a handler; "Area/*"
     * takes every path under Area, at any depth, that has no route of its own (files, pages).
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params);
        }
        // The caller's address, for calls that answer with it (a name no form field has).
        params.put(REMOTE_ADDRESS, exchange.getRemoteAddress().getAddress().getHostAddress());
        String path = exchange.getRequestURI().getPath();
        int v = path.indexOf("/v99/");
        String key = v >= 0 ? path.substring(v + 5) : path.substring(1);
        // The server reads its fields whatever their case: some calls send "act".
        Handler handler = routes.get(key + "#" + (params.containsKey("Act") ? params.get("Act") : params.get("act")));
        if (handler == null) {
            handler = routes.get(key);
        }
        for (String parent = key; handler == null && parent.lastIndexOf('/') > 0; ) {
            parent = parent.substring(0, parent.lastIndexOf('/'));
            handler = routes.get(parent + "/*");
        }
        params.put(PATH, key);
        if (exchange.getRequestHeaders().getFirst("Range") != null) {
            params.put(RANGE, exchange.getRequestHeaders().getFirst("Range"));
        }
        synchronized (store) {
            store.receive(params);
        }
        Object answer;
        int status = 200;
        if (handler == null) {
            status = 404;
            answer = Store.result(404, "no such call: " + key + " Act=" + params.get("Act"));
        } else {
            synchronized (store) {
                answer = handler.handle(params, store);
            }
            // A download's asked Range is answered as a part, as HTTP servers do.
            if (answer instanceof byte[] && params.containsKey(RANGE)) {
                status = 206;
            }
        }
        byte[] out = (answer instanceof byte[]) ? (byte[]) answer
                : (answer instanceof String ? (String) answer
                        // One stored object may stand twice in an answer (an app in two blocks):
                        // written out each time, never as a fastjson "$ref".
                        : JSONObject.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : answer instanceof String && ((String) answer).startsWith("<!DOCTYPE html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    /** A multipart form's fields; a file field's value is the file's name, its bytes under FILE + field. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.indexOf("filename=\"");
            boolean isFile = file >= 0 && file < split;
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String value = isFile ? part.substring(file + 10, part.indexOf('"', file + 10)) : content;
            if (isFile) {
                into.put(FILE + key, content);
            }
            into.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Runs the server alone: {@code java ... com.norvinor.stubserver.StubServer [port]}. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub.server=" + server.baseUrl());
    }
}
