/*
 * Handles the server's answer to the claim check sent by requestGiftCodeMessage and decides
 * whether to fetch the gift code. It sets the activity's isMessageRequesting flag in onStart,
 * clears it in onFinish, and parses the body into a BaseEntity.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

class GiftMessageRequestCallback extends ToastCallback<BaseEntity> {
    final GiftDetailActivity activity;
    final int giftId;

    GiftMessageRequestCallback(GiftDetailActivity activity, Context context, int giftId) {
        super(context);
        this.activity = activity;
        this.giftId = giftId;
    }

    @Override
    public void onSuccess(Response<BaseEntity> response) {
        BaseEntity result = response.body();
        // Code 0 fetches the code at once; code 1 first shows the server message and fetches only
        // if the user taps 领取; any other code just shows the message with a single confirm button.
        switch (result.getCode()) {
            case 0:
                activity.requestGiftCode(giftId);
                break;
            case 1:
                // The listener gets this callback so it can reach both the activity and giftId
                // when tapped.
                DialogInterface.OnClickListener positiveButtonListener = new DialogConfirmListener(this);
                UiHelper.showDialog(activity.currentActivity,
                        "提示",
                        result.getMessage(),
                        "领取",
                        positiveButtonListener,
                        "取消",
                        null);
                break;
            default:
                UiHelper.showDialog(activity.currentActivity, "提示", result.getMessage(), "确认");
                break;
        }
    }

    @Override
    public void onFinish() {
        activity.isMessageRequesting = false;
    }

    @Override
    public void onStart(Request<BaseEntity, ? extends Request> request) {
        activity.isMessageRequesting = true;
    }

    @Override
    public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
        BaseEntity result = new BaseEntity();
        result.parseResult(response.body().string());
        return result;
    }
}
