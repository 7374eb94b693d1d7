/*
 * Builds OkHttp requests on the client shared through OkGo and runs them in one of two ways.
 * Asynchronous calls hand their results to the main thread through one Handler. Synchronous calls
 * run on the caller's thread. request is the base of getJson and postJson, which add query
 * parameters and parse the answer with Gson; any failure there becomes null after a warning log.
 * Signed requests add X-Time and X-Sign headers built from the body and the current time in
 * seconds.
 */
package com.cmcm.cmgame.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.request.AppRequestParams;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP: JSON requests over the app's OkHttp client (which carries the app's server
 * setting), synchronous or with a callback on the main thread.
 */
public class HttpClient {

    private static final String TAG = "gamesdk_Request";

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both names refer to the same media type object.
     */
    public static final MediaType MEDIA_TYPE_JSON = JSON_MEDIA_TYPE;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread OkHttp
     * used.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(Throwable t);
    }

    private static OkHttpClient client() {
        // Fetched on every call, so every request here uses whatever settings and interceptors the
        // app gave the OkGo client.
        return OkGo.getInstance().getOkHttpClient();
    }

    /** The body every account request sends: the common request fields. */
    public static String createRequestJson() {
        // Puts AppRequestParams' JSON under one key, giving text of the form {"common":{...}}.
        return "{\"common\":" + new AppRequestParams().toJson() + "}";
    }

    /** Headers of a signed JSON request. */
    public static Map<String, String> createHeaders(String rawBody) {
        return buildSignHeader(rawBody);
    }

    /**
     * The signature header: the MD5 of the body with the request time.
     */
    public static Map<String, String> buildSignHeader(String body) {
        Map<String, String> headers = new HashMap<>();
        // Seconds since the epoch; the same string goes into the header and into the signed text,
        // so the two always match.
        String time = Long.toString(System.currentTimeMillis() / 1000);
        headers.put("X-Time", time);
        // Example: body {} at time 1700 signs the text {}1700; a null body signs the time alone.
        headers.put("X-Sign", md5((body == null ? "" : body) + time));
        return headers;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros so the hex is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this branch is not expected to
            // run.
            return "";
        }
    }

    private static Request.Builder builder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value of the same name instead of adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Posts the body; the callback hears the response text on the main thread, or the failure
     * (an HTTP error status counts as one).
     */
    public static void post(String url, Map<String, String> headers, RequestBody body, final HttpCallback callback) {
        // enqueue runs the call on OkHttp's dispatcher threads, so the caller is never blocked.
        client().newCall(builder(url, headers).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Connection errors, timeouts and cancellation arrive here.
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException named after it, for example "HTTP
                    // 500".
                    if (!response.isSuccessful()) {
                        deliverFailure(callback, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String text;
                    try {
                        // The body is read here on the background thread, because string() does
                        // network I/O.
                        text = response.body() == null ? "" : response.body().string();
                    } catch (IOException e) {
                        deliverFailure(callback, e);
                        return;
                    }
                    // Only the text already read goes to the main thread; the response is closed
                    // in finally right after posting.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(text);
                            }
                        }
                    });
                } finally {
                    // Closing on every path releases the connection; string() has already closed
                    // the body, and a second close does no harm.
                    response.close();
                }
            }
        });
    }

    private static void deliverFailure(final HttpCallback callback, final Throwable t) {
        // Logged at once on the network thread; the callback runs later on the main thread.
        Logger.warn(TAG, "request failed: " + t.getMessage());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    public static void postAsync(String url, RequestBody body, HttpCallback callback) {
        // No headers are passed, so no signature goes with this request.
        post(url, null, body, callback);
    }

    /**
     * Synchronous request: GET when body is null, else a JSON POST. Null on failure.
     */
    public static String request(String url, Map<String, String> headers, String body) {
        Request.Builder builder = builder(url, headers);
        // A null body keeps the builder's default GET, while an empty string still sends a POST
        // with an empty body.
        if (body != null) {
            builder.post(RequestBody.create(JSON_MEDIA_TYPE, body));
        }
        // execute blocks until the answer arrives, so callers must stay off the main thread;
        // try-with-resources closes the response on every path.
        try (Response response = client().newCall(builder.build()).execute()) {
            // An error status or missing body is logged with its status code and turned into null.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.warn(TAG, "request " + url + " failed: " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Logger.warn(TAG, "request " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * GET with the params as the query, the JSON answer read as the given type; null on failure.
     */
    public static <T> T getJson(String url, Map<String, Object> params, Class<T> type) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text null; addQueryParameter
                // percent-encodes both name and value.
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null body makes request send a GET.
        return parse(request(urlBuilder.build().toString(), null, null), type);
    }

    /**
     * POSTs the JSON (with the params as the query), the JSON answer read as the given type;
     * null on failure.
     */
    public static <T> T postJson(String url, Map<String, String> headers, Map<String, String> params,
                                 String json, Class<T> type) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // A null json is sent as an empty body, so the request stays a POST instead of becoming a
        // GET.
        return parse(request(urlBuilder.build().toString(), headers, json == null ? "" : json), type);
    }

    private static <T> T parse(String text, Class<T> type) {
        // Null or empty text, which request returns on any failure, skips parsing.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Malformed JSON throws here and is logged as a bad response, ending in null like any
            // other failure.
            return new Gson().fromJson(text, type);
        } catch (Exception e) {
            Logger.warn(TAG, "bad response: " + e.getMessage());
            return null;
        }
    }
}
