/*
 * Fills the shared request JSON with app, device, account and timing fields and returns it as a
 * string.
 */
package com.cmcm.cmgame.request;

import android.content.Context;

import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.AppInfoUtils;
import com.cmcm.cmgame.utils.DeviceUtils;

import java.util.Random;

public class AppRequestParams extends RequestParams {
    private static final String MSDK_ACCESS_KEY = "YOUR_ACCESS_KEY";

    @Override
    public String toJson() {
        Context context = AppContext.getContext();
        // Each call writes into the same inherited object; Gson replaces a member with the same
        // name, so repeated calls refresh the values.
        params.addProperty("app_id", AppContext.getAppId());
        params.addProperty("device_id", DeviceUtils.getAndroidId(context));
        params.addProperty("client_ver", Integer.toString(AppInfoUtils.getVersionCode(context)));
        params.addProperty("client_cn", "");
        params.addProperty("client_iid", AppContext.getClientIid());
        params.addProperty("token", AccountManager.getInstance().getToken2());
        params.addProperty("uid", Long.toString(AppContext.getUid()));
        params.addProperty("restore_payload", AccountManager.getInstance().getRestorePayload());
        // Seconds since the epoch, as a decimal string.
        params.addProperty("echo_token", Long.toString(System.currentTimeMillis() / 1000));
        params.addProperty("access_key", MSDK_ACCESS_KEY);
        params.addProperty("request_id", createRequestId());
        return params.toString();
    }

    /**
     * Joins the current milliseconds in hex with a random non-negative int in hex, e.g. 1000 ms
     * and 255 give 3e8-ff.
     */
    private String createRequestId() {
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(System.currentTimeMillis()));
        sb.append("-");
        sb.append(Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE)));
        return sb.toString();
    }

}
