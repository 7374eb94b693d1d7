package com.norvinor.website.http;

import android.content.Context;

import com.norvinor.website.AppApplication;
import com.norvinor.website.R;
import com.norvinor.website.util.dialog.UiHelper;
import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 使用fastjson解析响应的回调，请求失败时提示错误
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    /**
     * The parse target is chosen in this order: type, then clazz, then the subclass's generic type
     * argument.
     */
    private Type type;
    private Class<T> clazz;
    /**
     * Toasts use the application context. The context passed to either constructor is not kept.
     */
    private Context context = AppApplication.getmApplicationContext();

    public JsonCallback() {
    }

    public JsonCallback(Context context) {
    }

    public JsonCallback(Context context, Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 解析网络返回的 response 对象,读取或解析失败时抛出异常,由 onError 提示
     */
    @Override
    public T convertResponse(Response response) throws Throwable {

        ResponseBody body = response.body();
        // An empty body gives null rather than an error.
        if (body == null) return null;
        T data = null;
        // A read or parse failure is thrown on, so the request ends in onError.
        try {
            if (type != null) {
                data = JSON.parseObject(body.string(), type);
            } else if (clazz != null) {
                data = JSON.parseObject(body.string(), clazz);
            } else {
                // Needs a subclass declared with a concrete type argument, e.g. new
                // JsonCallback<User>(ctx){}. Otherwise the cast fails and onError runs.
                Type genType = getClass().getGenericSuperclass();
                Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                data = JSON.parseObject(body.string(), type);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return data;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        // Code -1 selects the no-connection message. Any other failure shows the general
        // connection error.
        if (response.code() == -1) {
            UiHelper.showToast(context, context.getString(R.string.connect_not_error));
        } else {
            UiHelper.showToast(context, context.getString(R.string.connect_error));
        }
    }

}
