package com.norvinor.website.http;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

/**
 * Implements every callback method as a no-op, so a subclass only overrides the ones it needs.
 */
public class DefaultCallback<T> implements Callback<T> {
    @Override
    public void onFinish() {

    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        // Assumes a failed response always carries an exception. It is printed and nothing else
        // happens.
        Throwable exception = response.getException();
        exception.printStackTrace();
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {

    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {

    }

    @Override
    public void onCacheSuccess(com.lzy.okgo.model.Response<T> response) {

    }

    @Override
    public void uploadProgress(Progress progress) {
    }

    @Override
    public void downloadProgress(Progress progress) {

    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // Conversion always yields null, so this callback on its own never produces parsed data.
        return null;
    }
}
