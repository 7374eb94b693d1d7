package com.norvinor.website.http;

import android.content.Context;

import com.norvinor.website.data.entity.BaseBodyEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

/**
 * 请求工厂
 */
public class RequestFactory {
    /**
     * GET requests get no common parameters, unlike the POST builders below.
     */
    public static <T> GetRequest<T> getRequest(String url, Context context) {
        GetRequest<T> request = new GetRequest<>(url);
        request.tag(context);
        return request;
    }

    public static <T> PostRequest<T> postRequest(String url, Context context) {
        PostRequest<T> request = new PostRequest<>(url);
        request.tag(context);
        // 添加公共参数
        request.params("Serial", DeviceUtils2.getSerial());
        // Serial and VersionCode are added to every POST built by this factory.
        request.params("VersionCode", DensityUtils.getVersionCode(context));
        return request;
    }

    /**
     * Same as postRequest, but typed so the response parses into BaseBodyEntity<T>. Note that
     * context comes first here.
     */
    public static <T> PostRequest<BaseBodyEntity<T>> postEntityRequest(Context context, String url) {
        PostRequest<BaseBodyEntity<T>> request = new PostRequest<>(url);
        request.tag(context);
        // 添加公共参数
        request.params("Serial", DeviceUtils2.getSerial());
        request.params("VersionCode", DensityUtils.getVersionCode(context));
        return request;
    }
}
