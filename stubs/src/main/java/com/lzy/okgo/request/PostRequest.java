/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.request.PostRequest: a POST, params sent as a form.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.RequestBody;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    private static final long serialVersionUID = -5498006406542440591L;

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder(requestBody).post(requestBody).build();
    }
}
