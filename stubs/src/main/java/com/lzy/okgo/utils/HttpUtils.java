/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.utils.HttpUtils: URL and body building, file names of
 * downloads, main-thread delivery, and the "stub.server" setting (scheme, host and port replaced,
 * path and query kept).
 */
package com.lzy.okgo.utils;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /** The system property naming the server that takes every request, e.g. http://127.0.0.1:8123 */
    public static final String STUB_SERVER_PROPERTY = "stub.server";

    /** The url with scheme, host and port of the stub.server setting, or the url itself when unset. */
    public static HttpUrl toStubServer(HttpUrl url) {
        String server = System.getProperty(STUB_SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) return url;
        HttpUrl target = HttpUrl.parse(server.trim());
        if (target == null) return url;
        if (url.scheme().equals(target.scheme()) && url.host().equals(target.host()) && url.port() == target.port()) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /** Appends the url params to the url as a query string. */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) sb.append("&");
            else sb.append("?");
            for (Map.Entry<String, List<String>> urlParams : params.entrySet()) {
                List<String> urlValues = urlParams.getValue();
                for (String value : urlValues) {
                    String urlValue = URLEncoder.encode(value, "UTF-8");
                    sb.append(urlParams.getKey()).append("=").append(urlValue).append("&");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // OkGo logs this failure and returns the url unchanged. UTF-8 is always supported, so
            // this branch does not run in either.
            throw new IllegalStateException(e);
        }
    }

    /**
     * OkGo's version also takes the okhttp request builder, sets the headers on it, and catches a
     * failure from a bad header name or value. This stub returns only the header builder, so
     * okhttp's IllegalArgumentException for such a header reaches the caller.
     */
    public static okhttp3.Headers.Builder appendHeaders(HttpHeaders headers) {
        okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
        if (headers.headersMap.isEmpty()) return builder;
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /** A form body, or a multipart body when files are present or multipart is forced. */
    public static RequestBody generateMultipartRequestBody(HttpParams params, boolean isMultipart) {
        if (params.fileParamsMap.isEmpty() && !isMultipart) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.urlParamsMap.keySet()) {
                List<String> urlValues = params.urlParamsMap.get(key);
                for (String value : urlValues) {
                    bodyBuilder.add(key, value);
                }
            }
            return bodyBuilder.build();
        } else {
            MultipartBody.Builder multipartBodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!params.urlParamsMap.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                    for (String value : entry.getValue()) {
                        multipartBodybuilder.addFormDataPart(entry.getKey(), value);
                    }
                }
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper fileWrapper : entry.getValue()) {
                    RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                    multipartBodybuilder.addFormDataPart(entry.getKey(), fileWrapper.fileName, fileBody);
                }
            }
            return multipartBodybuilder.build();
        }
    }

    /** The file name of a download: Content-Disposition's filename, else the url's last segment. */
    public static String getNetFileName(Response response, String url) {
        String fileName = getHeaderFileName(response);
        if (TextUtils.isEmpty(fileName)) fileName = getUrlFileName(url);
        if (TextUtils.isEmpty(fileName)) fileName = "unknownfile_" + System.currentTimeMillis();
        // OkGo catches only UnsupportedEncodingException here, so a malformed escape such as a
        // trailing '%' throws there. This stub keeps the undecoded name instead.
        try {
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the name as given
        }
        return fileName;
    }

    private static String getHeaderFileName(Response response) {
        String dispositionHeader = response.header("Content-Disposition");
        if (dispositionHeader != null) {
            String key = "filename=";
            int index = dispositionHeader.indexOf(key);
            if (index != -1) {
                String fileName = dispositionHeader.substring(index + key.length());
                fileName = fileName.replaceAll("\"", "").trim();
                int end = fileName.indexOf(';');
                if (end != -1) fileName = fileName.substring(0, end);
                return fileName;
            }
        }
        return null;
    }

    private static String getUrlFileName(String url) {
        if (url == null) return null;
        String filename = null;
        String[] strings = url.split("/");
        for (String string : strings) {
            if (string.contains("?")) {
                int endIndex = string.indexOf("?");
                if (endIndex != -1) {
                    filename = string.substring(0, endIndex);
                    return filename;
                }
            }
        }
        if (strings.length > 0) filename = strings[strings.length - 1];
        return filename;
    }

    public static MediaType guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        fileName = fileName.replace("#", "");
        String contentType = fileNameMap.getContentTypeFor(fileName);
        if (contentType == null) return HttpParams.MEDIA_TYPE_STREAM;
        return MediaType.parse(contentType);
    }

    /** Runs the runnable on the main looper, as every OkGo callback is delivered. */
    public static void runOnUiThread(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
