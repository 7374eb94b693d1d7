/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.request.GetRequest: a GET with the params as query string.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;

import okhttp3.RequestBody;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    private static final long serialVersionUID = 5183148376939488434L;

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        okhttp3.Request.Builder requestBuilder = appendHeaders(new okhttp3.Request.Builder());
        url = params.urlParamsMap.isEmpty() ? baseUrl : HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        return requestBuilder.get().url(targetUrl(url)).tag(tag).build();
    }
}
