package com.norvinor.website.http;

import android.content.Context;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import com.norvinor.website.R;
import com.norvinor.website.util.dialog.UiHelper;

/**
 * On request failure, shows a toast using the context given at construction.
 */
public abstract class ToastCallback<T> extends AbsCallback<T> {
    private Context context;

    public ToastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // -1 selects the no-connection message; every other code selects the generic error.
        if (response.code() == -1){
            UiHelper.showToast(context, context.getString(R.string.connect_not_error));
        }else{
            UiHelper.showToast(context, context.getString(R.string.connect_error));
        }
    }
}
