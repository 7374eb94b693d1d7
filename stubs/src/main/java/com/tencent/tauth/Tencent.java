/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent; the open SDK is not on Maven Central), a plain stand-in:
 * no QQ app is called. Sign-in answers onCancel, as when the user backs out, unless a test has set
 * an identity with Tencent.setTestIdentity: then onComplete with it. The session: login, logout, token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import qq.sdk.connect.auth.QqToken;

public class Tencent {

    private static JSONObject sTestLogin;
    private static JSONObject sTestUserInfo;

    private final QqToken token;

    private Tencent(String appId) {
        token = new QqToken(appId);
    }

    /**
     * Every call builds a fresh instance with its own token and ignores the context, unlike the QQ
     * SDK, which reuses one shared instance.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * For tests: the answer of a login (with openid, access_token, expires_in) and of a profile
     * request; null for both: the user cancels.
     */
    public static synchronized void setTestIdentity(JSONObject login, JSONObject userInfo) {
        sTestLogin = login;
        sTestUserInfo = userInfo;
    }

    public static synchronized JSONObject testUserInfo() {
        return sTestUserInfo;
    }

    private static synchronized JSONObject testLogin() {
        return sTestLogin;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * The activity and scope are ignored, 0 is always returned, and the answer comes later on the
     * main looper.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject login = testLogin();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (login != null) {
                    listener.onComplete(login);
                } else {
                    listener.onCancel();
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.logout();
    }

    public QqToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** The login answer already came through the listener: nothing is left to handle here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
