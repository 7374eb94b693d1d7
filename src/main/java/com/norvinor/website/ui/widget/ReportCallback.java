/*
 * Handles the reply to a report request sent from a MessagePop, toasting the server's message on
 * success and a failure text on an error or empty body, always through the popup's context.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;

import com.norvinor.website.data.entity.BaseJsonEntity;
import com.norvinor.website.http.JsonCallback;
import com.norvinor.website.util.dialog.UiHelper;
import com.lzy.okgo.model.Response;

class ReportCallback extends JsonCallback<BaseJsonEntity> {
    final MessagePop popup;

    ReportCallback(MessagePop pop, Context context, Class clazz) {
        super(context, clazz);
        this.popup = pop;
    }

    @Override
    public void onError(Response<BaseJsonEntity> response) {
        // The base error handling runs first, then the failure toast.
        super.onError(response);
        UiHelper.showToast(popup.context, "举报失败");
    }

    @Override
    public void onSuccess(Response<BaseJsonEntity> response) {
        BaseJsonEntity baseJsonEntity = response.body();
        // A null body counts as failure.
        UiHelper.showToast(popup.context, baseJsonEntity == null ? "举报失败" : baseJsonEntity.getMessage());
    }
}
