package com.norvinor.website.http;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

/**
 * Implements every callback method as a no-op, so a subclass only overrides the ones it needs.
 */
public class DefaultCallback<T> implements c.d.a.c.b_2<T> {
    @Override
    public void onFinish() {

    }

    @Override
    public void a(com.lzy.okgo.model.a<T> response) {
        // Assumes a failed response always carries an exception. It is printed and nothing else
        // happens.
        Throwable exception = response.c();
        exception.printStackTrace();
    }

    @Override
    public void a(Request<T, ? extends Request> request) {

    }

    @Override
    public void b(com.lzy.okgo.model.a<T> response) {

    }

    @Override
    public void c(com.lzy.okgo.model.a<T> response) {

    }

    @Override
    public void a(Progress progress) {
    }

    @Override
    public void b(Progress progress) {

    }

    @Override
    public T a(Response response) throws Throwable {
        // Conversion always yields null, so this callback on its own never produces parsed data.
        return null;
    }
}
