/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.request.base.Request: builds one HTTP request (url, params,
 * headers, tag) and runs it over okhttp. execute(callback) calls back as OkGo does: onStart on the
 * main looper, convertResponse on the okhttp worker thread, then onSuccess or onError and onFinish
 * on the main looper (404 and 5xx are errors; a cancelled call gets no callback; a timeout is
 * retried retryCount times). execute() runs it synchronously. Requests go to the stub.server
 * setting when it is set (see OkGo).
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> implements Serializable {
    private static final long serialVersionUID = -7174118653689916252L;

    protected String url;
    protected String baseUrl;
    protected transient OkHttpClient client;
    protected transient Object tag;
    protected int retryCount;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    protected transient okhttp3.Request mRequest;
    protected transient Callback<T> callback;
    protected transient Converter<T> converter;
    protected transient ProgressRequestBody.UploadInterceptor uploadInterceptor;

    private transient volatile boolean canceled;
    private transient Call rawCall;
    private transient int currentRetryCount;

    /**
     * Unlike OkGo, whose constructor also adds default Accept-Language and User-Agent headers and
     * takes cache mode and cache time from OkGo, this stub copies only the common params, the
     * common headers and the retry count.
     */
    public Request(String url) {
        this.url = url;
        baseUrl = url;
        OkGo go = OkGo.getInstance();
        if (go.getCommonParams() != null) params(go.getCommonParams());
        if (go.getCommonHeaders() != null) headers(go.getCommonHeaders());
        retryCount = go.getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must > 0");
        this.retryCount = retryCount;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeHeader(String key) {
        headers.remove(key);
        return (R) this;
    }

    public R removeAllHeaders() {
        headers.clear();
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, char value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R addUrlParams(String key, List<String> values) {
        params.putUrlParams(key, values);
        return (R) this;
    }

    public R removeParam(String key) {
        params.remove(key);
        return (R) this;
    }

    public R removeAllParams() {
        params.clear();
        return (R) this;
    }

    public R uploadInterceptor(ProgressRequestBody.UploadInterceptor uploadInterceptor) {
        this.uploadInterceptor = uploadInterceptor;
        return (R) this;
    }

    /** The first value of a url param, or null. */
    public String getUrlParam(String key) {
        List<String> values = params.urlParamsMap.get(key);
        if (values != null && values.size() > 0) return values.get(0);
        return null;
    }

    public HttpParams.FileWrapper getFileParam(String key) {
        List<HttpParams.FileWrapper> values = params.fileParamsMap.get(key);
        if (values != null && values.size() > 0) return values.get(0);
        return null;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Object getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public okhttp3.Request getRequest() {
        return mRequest;
    }

    public Converter<T> getConverter() {
        if (converter == null) converter = callback;
        if (converter == null) throw new NullPointerException("converter == null, do you forget to call Request#converter(Converter<T>) ?");
        return converter;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    public abstract String getMethod();

    protected abstract RequestBody generateRequestBody();

    public abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /** The url of the built request, sent to the stub.server setting when set. */
    protected HttpUrl targetUrl(String builtUrl) {
        HttpUrl httpUrl = HttpUrl.parse(builtUrl);
        if (httpUrl == null) throw new IllegalArgumentException("unexpected url: " + builtUrl);
        return HttpUtils.toStubServer(httpUrl);
    }

    /** Builds the okhttp call; an upload body reports uploadProgress to the callback. */
    public Call getRawCall() {
        RequestBody requestBody = generateRequestBody();
        if (requestBody != null) {
            ProgressRequestBody<T> progressRequestBody = new ProgressRequestBody<>(requestBody, callback);
            progressRequestBody.setInterceptor(uploadInterceptor);
            mRequest = generateRequest(progressRequestBody);
        } else {
            mRequest = generateRequest(null);
        }
        if (client == null) client = OkGo.getInstance().getOkHttpClient();
        return client.newCall(mRequest);
    }

    /** Runs the request on this thread and returns okhttp's response. */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /** Runs the request on okhttp's threads, calling back on the main looper. */
    public void execute(Callback<T> callback) {
        if (callback == null) throw new NullPointerException("callback can not be null");
        this.callback = callback;
        if (converter == null) converter = callback;
        // OkGo runs execute(callback) through an adapted call and the request's cache policy; this
        // stub always goes straight to the network and never reads or writes a cache.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request.this.callback.onStart(Request.this);
                try {
                    rawCall = getRawCall();
                    if (canceled) rawCall.cancel();
                } catch (Throwable e) {
                    Response<T> error = Response.error(false, rawCall, null, e);
                    Request.this.callback.onError(error);
                    Request.this.callback.onFinish();
                    return;
                }
                rawCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException && currentRetryCount < retryCount) {
                            currentRetryCount++;
                            rawCall = getRawCall();
                            if (canceled) rawCall.cancel();
                            else rawCall.enqueue(this);
                        } else if (!call.isCanceled()) {
                            deliverError(Response.<T>error(false, call, null, e));
                        }
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        int responseCode = response.code();
                        if (responseCode == 404 || responseCode >= 500) {
                            deliverError(Response.<T>error(false, call, response, HttpException.NET_ERROR()));
                            return;
                        }
                        try {
                            T body = getConverter().convertResponse(response);
                            deliverSuccess(Response.success(false, body, call, response));
                        } catch (Throwable throwable) {
                            deliverError(Response.<T>error(false, call, response, throwable));
                        }
                    }
                });
            }
        });
    }

    private void deliverSuccess(final Response<T> success) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) return;
                callback.onSuccess(success);
                callback.onFinish();
            }
        });
    }

    private void deliverError(final Response<T> error) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) return;
                callback.onError(error);
                callback.onFinish();
            }
        });
    }

    /** Cancels this request: it then gets no further callback. */
    public void cancel() {
        canceled = true;
        if (rawCall != null) rawCall.cancel();
    }

    public boolean isCanceled() {
        return canceled || (rawCall != null && rawCall.isCanceled());
    }

    protected okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder requestBuilder) {
        okhttp3.Headers.Builder headerBuilder = HttpUtils.appendHeaders(headers);
        requestBuilder.headers(headerBuilder.build());
        return requestBuilder;
    }

}
