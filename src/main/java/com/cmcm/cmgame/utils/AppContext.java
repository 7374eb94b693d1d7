/*
 * Static holder of the SDK's context, set by init. Its getters read app settings from CmGameSdk,
 * the user id from AccountManager and a per-install id from CompatUtil's preferences. init must
 * run before the preference-backed calls. Without a context CompatUtil neither reads nor stores,
 * so getClientIid would make a new id on every call.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.account.AccountManager;

import java.util.UUID;

/**
 * The SDK's application context and the values every request carries (app id, user id, install
 * id, server address).
 */
public class AppContext {

    /** The game centre's server; requests reach it through the app's HTTP setting. */
    private static final String BASE_URL = "https://xyx-sdk.example";

    private static final String CLIENT_IID_PREF_NAME = "key_client_iid";

    /**
     * Null until init runs; isSdkEnabled reads it as the set-up flag.
     */
    private static Context context;

    public static void init(Context appContext) {
        // The application context is preferred, so the static field does not keep an activity
        // alive; when getApplicationContext returns null the given context is kept as it is.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    /** True once the host app set the SDK up. */
    public static boolean isSdkEnabled() {
        return context != null;
    }

    public static String getAppId() {
        return CmGameSdk.getCmGameAppInfo().getAppId();
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static long getUid() {
        return AccountManager.getInstance().getUid2();
    }

    /**
     * A random id made on the first call and kept for this install.
     */
    public static String getClientIid() {
        String iid = CompatUtil.getString(CLIENT_IID_PREF_NAME, "");
        if (TextUtils.isEmpty(iid)) {
            // Removing the four dashes from the 36-character UUID text leaves 32 hex characters.
            iid = UUID.randomUUID().toString().replace("-", "");
            // Stored at once, so later calls read the same id back instead of making a new one.
            CompatUtil.putString(CLIENT_IID_PREF_NAME, iid);
        }
        return iid;
    }

    public static boolean isShowReward() {
        return CmGameSdk.getCmGameAppInfo().isShowReward();
    }

    public static boolean isShowVip() {
        return CmGameSdk.getCmGameAppInfo().isShowVip();
    }

    public static IGameAccountCallback getGameAccountCallback() {
        return CmGameSdk.getGameAccountCallback();
    }
}
