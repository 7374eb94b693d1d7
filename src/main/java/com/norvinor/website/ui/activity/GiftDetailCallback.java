/*
 * Handles the server reply for a gift request made from GiftDetailActivity. convertResponse turns
 * the raw OkHttp body into a BaseEntity through parseResult, and onSuccess then branches on its
 * code. Code 0 launches the H5 game with the returned message and the gift's app id, game id, name
 * and icon. Code 130 shows a dialog whose confirm button opens BindMobileActivity. Any other code
 * leaves onSuccess without action.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.UiHelper;
import com.lzy.okgo.model.Response;

class GiftDetailCallback extends ToastCallback<BaseEntity> {

    private final GiftDetailActivity activity;

    GiftDetailCallback(GiftDetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<BaseEntity> response) {
        BaseEntity entity = response.body();
        if (entity.getCode() == 0) {
            // activity.gift and activity.currentActivity are read when the reply arrives, not when
            // the request was sent, so both must still be set at that point.
            H5GameActivity.Companion.start(activity.currentActivity,
                    entity.getMessage(),
                    activity.gift.getmAppId(),
                    activity.gift.getH5GameId(),
                    activity.gift.getName(),
                    activity.gift.getIcon());
        }
        if (entity.getCode() == 130) {
            UiHelper.showDialogWithFlags(activity.currentActivity, "绑定提示", entity.getMessage(), "立即绑定", (dialog, which) -> {
                Intent intent = new Intent(activity.currentActivity, BindMobileActivity.class);
                intent.putExtra("extra_ismobile", false);
                activity.startActivity(intent);
            }, "先不绑定", null, true, true);
        }
    }

    @Override
    public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
        BaseEntity entity = new BaseEntity();
        entity.parseResult(response.body().string());
        return entity;
    }
}
