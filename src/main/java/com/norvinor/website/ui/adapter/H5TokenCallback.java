/*
 * Handles the play-token reply requested by GiftDialogLayoutListener for an H5 game. Code 0 opens
 * H5GameActivity, passing the reply message along with the gift's app id, H5 game id, name and
 * icon. Code 130 shows a binding prompt whose accept button opens BindMobileActivity. Any other
 * code does nothing here.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;

import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.ui.activity.BindMobileActivity;
import com.norvinor.website.ui.activity.H5GameActivity;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.UiHelper;

import okhttp3.Response;

class H5TokenCallback extends ToastCallback<BaseEntity> {

    final GiftDialogLayoutListener layoutListener;

    H5TokenCallback(GiftDialogLayoutListener layoutListener,Context context){
        super(context);
        this.layoutListener = layoutListener;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> data) {
        BaseEntity entity = data.body();
        int code = entity.getCode();
        if (code == 0) {
            H5GameActivity.Companion.start(layoutListener.itemListener.adapter.getContext(), entity.getMessage(), layoutListener.itemListener.gift.getmAppId(), layoutListener.itemListener.gift.getH5GameId(), layoutListener.itemListener.gift.getName(), layoutListener.itemListener.gift.getIcon());
        }
        // The two checks are separate ifs, but one code cannot equal both 0 and 130, so at most
        // one branch runs.
        if (code == 130) {
            UiHelper.showDialogWithFlags(layoutListener.itemListener.adapter.getContext(),
                    "绑定提示",
                    entity.getMessage(),
                    "立即绑定", (dialog, which) -> {
                        Intent bindIntent = new Intent(layoutListener.itemListener.adapter.getContext(), BindMobileActivity.class);
                        bindIntent.putExtra("extra_ismobile", false);
                        layoutListener.itemListener.adapter.getContext().startActivity(bindIntent);
                    },"先不绑定",null,true,true);
        }
    }

    @Override
    public BaseEntity convertResponse(Response response) throws Throwable {
        BaseEntity entity = new BaseEntity();
        entity.parseResult(response.body().string());
        return entity;
    }
}
