/*
 * Handles the reply to the gift pre-check that GiftLoadAdapter.checkGift sends, and uses the reply
 * code to decide whether to claim the gift at once, ask the user first, or only show the server's
 * message.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;

import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.UiHelper;

import okhttp3.Response;

class CheckGiftCallback extends ToastCallback<BaseEntity>{

    final GiftLoadAdapter adapter;
    final int giftId;

    CheckGiftCallback(GiftLoadAdapter adapter,Context context,int giftId){
        super(context);
        this.adapter = adapter;
        this.giftId = giftId;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> data) {
        BaseEntity entity = data.body();
        int code = entity.getCode();
        // Code 0 claims without asking. Code 1 shows the server message with a confirm button
        // whose ReceiveConfirmListener makes the same exchangeGift call. Any other code only shows
        // the message with a single button.
        switch (code){
            case 0:
                adapter.exchangeGift(giftId);
                break;
            case 1:
                ReceiveConfirmListener receiveListener = new ReceiveConfirmListener(this);
                UiHelper.showDialog(adapter.getContext(),
                        "提示",
                        entity.getMessage(),
                        "领取",receiveListener,"取消",null);
                break;
            default:
                UiHelper.showDialog(adapter.getContext(),
                        "提示",
                        entity.getMessage(),
                        "确认");
        }
    }

    @Override
    public BaseEntity convertResponse(Response response) throws Throwable {
        BaseEntity entity = new BaseEntity();
        // The body is read once as a string and parsed into a fresh BaseEntity before onSuccess
        // receives it.
        entity.parseResult(response.body().string());
        return entity;
    }

}
