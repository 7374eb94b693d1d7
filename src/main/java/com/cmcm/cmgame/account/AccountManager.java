/*
 * Keeps the player's login state: a business token, user id and restore payload, held in memory as
 * a user info object and mirrored to persistent storage through CompatUtil. login() does nothing
 * when a token already exists; otherwise it runs an auth login when a restore payload is
 * available, either stored or held in memory from setRestorePayload, and a guest login when none
 * is. Both login paths post a JSON body to an ApiUrls address and, when ret is 0, hand the
 * response to updateLoginInfo, which stores the fields, notifies the game account callback and
 * requests a game token. refreshToken() posts at most once per calendar day, judged by a stored
 * timestamp. Getters read the in-memory user info first and fall back to storage, which is why
 * clearCache resets both.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;

import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.CompatUtil;
import com.cmcm.cmgame.utils.HttpClient;
import com.cmcm.cmgame.utils.SessionCleaner;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * 帐号管理器，一切预登陆步骤都在这里处理，业务方只要调用login方法，拿到token就行.
 */
public class AccountManager {

    /**
     * Tag shared by every log line in this class.
     */
    private static final String HTTP_CLIENT_TAG = "gamesdk_Request";
    /**
     * Storage keys for the account fields; updateLoginInfo writes this one and the next three, and
     * clearCache resets the same four.
     */
    private static final String BIZ_TOKEN_PREF_NAME = "key_biz_token_cache";
    private static final String USER_ID_PREF_NAME = "key_user_id_cache";
    private static final String RESTORE_PAYLOAD_PREF_NAME = "key_restore_payload_cache";
    private static final String ACCOUNT_IS_LOGIN_PREF_NAME = "key_account_is_login";
    /**
     * Time in millis of the last successful refresh; clearCache leaves it alone, so the once-a-day
     * limit carries across a logout.
     */
    private static final String LAST_REFRESH_TOKEN_PREF_NAME = "key_last_refresh_token";

    /**
     * Restore payload received before SDK init; resolveRestorePayload persists it on the next
     * login if storage has none.
     */
    private String tmpRestorePayload;
    /**
     * Set only by a successful updateLoginInfo; while it is null, the getters read the stored
     * values instead.
     */
    private UserInfoBean userInfo;
    /**
     * Guards reads and writes of userInfo and makes updateLoginInfo run one call at a time.
     */
    private final Object lock = new Object();

    /**
     * Loads a native library once, when the singleton is first built.
     */
    private AccountManager() {
        com.cmcm.cmgame.utils.NativeGameSdk.loadLibrary("native-gamesdk");
    }

    /**
     * The instance is created lazily on the first getInstance call, and class initialization makes
     * that creation happen once even across threads.
     */
    private static final class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 设置用户信息.
     */
    private void setUserInfo(UserInfoBean userInfoBean) {
        synchronized (lock) {
            this.userInfo = userInfoBean;
        }
    }

    private UserInfoBean getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    /**
     * Only delegates to GameTokenRequester; the account fields are not touched here.
     */
    public void syncAccountState() {
        GameTokenRequester.getGameToken();
    }

    /**
     * Afterwards hasToken returns false, so the next login goes to the network; the two cmcp keys
     * are reset too, the expire time to -1.
     */
    public void clearCache() {
        userInfo = null;

        // cleanup biz token disk cache.
        CompatUtil.putString(BIZ_TOKEN_PREF_NAME, "");
        // 0 is also the default getUid2 returns when nothing is stored.
        CompatUtil.putLong(USER_ID_PREF_NAME, 0L);
        // cleanup restore payLoad.
        CompatUtil.putString(RESTORE_PAYLOAD_PREF_NAME, "");
        // cleanup user is login PrefName.
        CompatUtil.putBoolean(ACCOUNT_IS_LOGIN_PREF_NAME, false);
        // cleanup cmcp cache.
        CompatUtil.putString("cmcp", "");
        CompatUtil.putLong("cmcp-expire-time", -1L);
    }

    /**
     * 登录.
     */
    public void login() {
        // A token from memory or storage counts, so a token stored by an earlier run skips login
        // entirely.
        if (getInstance().hasToken()) {
            // token已存在，本次可不调用登录接口.
            return;
        }

        // May persist the in-memory payload as a side effect.
        String restorePayLoad = resolveRestorePayload();
        if (!TextUtils.isEmpty(restorePayLoad)) {
            // 有复原参数，调鉴权登录.
            authLogin();
        } else {
            // 游客登录.
            getInstance().guestLogin();
        }
    }

    /**
     * 获取用户Id.
     */
    public long getUid2() {
        // Once a login has succeeded the in-memory user wins; otherwise the stored id, or 0 when
        // none was saved.
        if (getUserInfo() != null) {
            return getUserInfo().getUid();
        }
        return CompatUtil.getLong(USER_ID_PREF_NAME, 0L);
    }

    // 获取用户token.
    public String getToken2() {
        // Same order as getUid2, with an empty string as the stored default.
        if (getUserInfo() != null) {
            return getUserInfo().getToken();
        }
        return CompatUtil.getString(BIZ_TOKEN_PREF_NAME, "");
    }

    /**
     * 每天强制重新获取一次token.
     */
    public void refreshToken() {
        // A refresh needs an existing token, so login must have succeeded first.
        if (!hasToken()) {
            Logger.info(HTTP_CLIENT_TAG, "未登录，不需要刷新token");
            return;
        }

        // 0 means no refresh has been recorded yet, which skips the same-day check and refreshes
        // right away.
        long lastRefreshToken = CompatUtil.getLong(LAST_REFRESH_TOKEN_PREF_NAME, 0L);
        if (lastRefreshToken > 0) {
            if (AdEventTracker.isToday(lastRefreshToken)) {
                Logger.info(HTTP_CLIENT_TAG, "今天刷新token已完成");
                return;
            }
        }

        Logger.info(HTTP_CLIENT_TAG, "开始刷新token");

        // The timestamp is written only after a successful response, so a failed refresh is tried
        // again on the next call the same day.
        performRefreshToken();
    }

    private void guestLogin() {
        Logger.debug(HTTP_CLIENT_TAG, "get tourist account");

        String url = ApiUrls.TOURIST_LOGIN_URL;
        // Rejects an empty URL or one without an http or https scheme, for example when the base
        // URL is empty and the value starts with a slash; nothing is reported then.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.info(HTTP_CLIENT_TAG, "guestLogin error and url: " + url);
            return;
        }
        // The headers are computed from the exact body string that is posted.
        String rawBody = HttpClient.createRequestJson();
        Map<String, String> header = HttpClient.createHeaders(rawBody);
        RequestBody touristBody = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, rawBody);
        HttpClient.post(url, header, touristBody, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String resp) {
                // A response without the common section counts as malformed; the first report
                // argument is 1 for this guest flow, 2 for refresh and 4 for auth.
                LoginInfoBean loginInfoBean = new Gson().fromJson(resp, LoginInfoBean.class);
                if (loginInfoBean.getRespCommon() == null) {
                    Logger.warn(HTTP_CLIENT_TAG, "游客登录数据异常");
                    new ErrorReporter().report(1, 3, "请求异常");
                    return;
                }

                int ret = loginInfoBean.getRespCommon().getRet();
                if (ret == 0) {
                    Logger.info(HTTP_CLIENT_TAG, "游客登录成功");
                    // The token is not checked here; updateLoginInfo checks it itself and reports
                    // with the guest code.
                    updateLoginInfo(loginInfoBean);
                } else {
                    Logger.warn(HTTP_CLIENT_TAG, "游客登录失败，ret：" + ret);
                    new ErrorReporter().report(1, 1, "请求失败");
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                Logger.error(HTTP_CLIENT_TAG, "游客登录失败", ex);
                new ErrorReporter().report(1, 3, "请求异常");
            }
        });
    }

    private void performRefreshToken() {
        String url = ApiUrls.REFRESH_TOKEN_URL;
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.info(HTTP_CLIENT_TAG, "performRefreshToken error and url: " + url);
            return;
        }

        String rawBody = HttpClient.createRequestJson();
        Map<String, String> header = HttpClient.createHeaders(rawBody);
        RequestBody rawRequestBody = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, rawBody);
        HttpClient.post(url, header, rawRequestBody, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String resp) {
                // ret 0 with an empty token is reported as empty data and changes nothing.
                RefreshTokenBean refreshTokenBean = new Gson().fromJson(resp, RefreshTokenBean.class);

                if (refreshTokenBean.getRespCommon() == null) {
                    Logger.warn(HTTP_CLIENT_TAG, "刷新token数据异常");
                    new ErrorReporter().report(2, 1, "请求失败");
                    return;
                }

                int ret = refreshTokenBean.getRespCommon().getRet();
                if (ret == 0) {
                    if (TextUtils.isEmpty(refreshTokenBean.getRefreshToken())) {
                        // token为空.
                        new ErrorReporter().report(2, 2, "请求到的数据为空");
                    } else {
                        // 保存新的token.
                        Logger.info(HTTP_CLIENT_TAG, "刷新token成功");
                        // Updates the in-memory user, if present, and storage, so getToken2
                        // returns the new token either way.
                        saveToken(refreshTokenBean.getRefreshToken());

                        // 保存刷新token的时间戳.
                        CompatUtil.putLong(LAST_REFRESH_TOKEN_PREF_NAME, System.currentTimeMillis());

                        // An empty payload leaves the stored one as it is, and the callback fires
                        // only when a payload arrives.
                        if (!TextUtils.isEmpty(refreshTokenBean.getRestorePayload())) {
                            saveRestorePayload(refreshTokenBean.getRestorePayload());
                            // 回调给游戏侧.
                            IGameAccountCallback callback = AppContext.getGameAccountCallback();
                            if (callback != null) {
                                callback.onGameAccount(refreshTokenBean.getRestorePayload());
                            }
                        }
                    }
                } else {
                    Logger.warn(HTTP_CLIENT_TAG, "刷新token失败，ret：" + ret);
                    new ErrorReporter().report(2, 3, "请求异常");
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                Logger.error(HTTP_CLIENT_TAG, "请求刷新token接口异常了：", ex);
                new ErrorReporter().report(2, 3, "请求异常");
            }
        });
    }

    private void authLogin() {
        Logger.info(HTTP_CLIENT_TAG, "开始AuthLogin");
        String url = ApiUrls.AUTH_LOGIN_URL;

        // Same URL check as guestLogin.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.info(HTTP_CLIENT_TAG, "performAuthLogin error and url: " + url);
            return;
        }

        String rawBody = HttpClient.createRequestJson();
        Map<String, String> header = HttpClient.createHeaders(rawBody);
        RequestBody authBody = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, rawBody);
        HttpClient.post(url, header, authBody, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String resp) {
                LoginInfoBean loginInfoBean = new Gson().fromJson(resp, LoginInfoBean.class);
                if (loginInfoBean.getRespCommon() == null) {
                    Logger.warn(HTTP_CLIENT_TAG, "AuthLogin数据异常");
                    new ErrorReporter().report(4, 3, "请求异常");
                    return;
                }

                int ret = loginInfoBean.getRespCommon().getRet();
                if (ret == 0) {
                    Logger.info(HTTP_CLIENT_TAG, "AuthLogin成功");
                    // The token is checked here so an empty one is reported with the auth code 4
                    // and not the generic code 1 used in updateLoginInfo.
                    if (loginInfoBean.getUserInfo() == null
                            || TextUtils.isEmpty(loginInfoBean.getUserInfo().getToken())) {
                        Logger.info(HTTP_CLIENT_TAG, "performAuthLogin，token为空");
                        // token为空.
                        new ErrorReporter().report(4, 2, "请求到的数据为空");
                    } else {
                        updateLoginInfo(loginInfoBean);
                    }
                } else {
                    Logger.warn(HTTP_CLIENT_TAG, "AuthLogin失败，ret：" + ret);
                    new ErrorReporter().report(4, 1, "请求失败");
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                Logger.error(HTTP_CLIENT_TAG, "请求AuthLogin接口异常了：", ex);
                new ErrorReporter().report(4, 3, "请求异常");
            }
        });
    }

    public boolean hasToken() {
        String token = getToken2();
        return !TextUtils.isEmpty(token);
    }

    /**
     * The in-memory user is updated only if it exists; storage is always written.
     */
    private void saveToken(String token) {
        if (getUserInfo() != null) {
            getUserInfo().setToken(token);
        }
        CompatUtil.putString(BIZ_TOKEN_PREF_NAME, token);
    }

    /**
     * 获取复原参数，本地没有时使用内存中暂存的参数并将其保存.
     */
    private String resolveRestorePayload() {
        // A saved payload wins; the pre-init one is used only when nothing is saved, and is then
        // persisted so later calls find it in storage.
        String savedRestorePayLoad = getRestorePayload();
        Logger.info(HTTP_CLIENT_TAG, "getTrulyRestorePayload restorePayLoad: " + savedRestorePayLoad
                + " tmpRestorePayLoad: " + tmpRestorePayload);
        if (!TextUtils.isEmpty(savedRestorePayLoad)) {
            return savedRestorePayLoad;
        }

        if (!TextUtils.isEmpty(this.tmpRestorePayload)) {
            saveRestorePayload(this.tmpRestorePayload);
            return this.tmpRestorePayload;
        }

        // An empty result makes login fall back to guest login.
        return "";
    }

    /**
     * Memory first, then storage, with empty as the default.
     */
    public String getRestorePayload() {
        if (getUserInfo() != null) {
            return getUserInfo().getRestorePayLoad();
        }
        return CompatUtil.getString(RESTORE_PAYLOAD_PREF_NAME, "");
    }

    private void saveRestorePayload(String restorePayload) {
        if (getUserInfo() != null) {
            getUserInfo().setRestorePayLoad(restorePayload);
        }
        CompatUtil.putString(RESTORE_PAYLOAD_PREF_NAME, restorePayload);
    }

    public void setRestorePayload(Boolean initedSdk, String restorePayload) {
        // Empty input is ignored, so this cannot clear a payload.
        if (TextUtils.isEmpty(restorePayload)) {
            return;
        }

        Logger.info(HTTP_CLIENT_TAG, "setRestorePayload initedSDk: " + initedSdk + " restorePayload: " + restorePayload);

        if (initedSdk) {
            String savedRestorePayLoad = CompatUtil.getString(RESTORE_PAYLOAD_PREF_NAME, "");
            Logger.info(HTTP_CLIENT_TAG, "setRestorePayload initedSDk: " + true + " savedRestorePayLoad: " + savedRestorePayLoad);
            // Equal to the stored payload: nothing happens and the session stays; different: the
            // session is dropped and an auth login starts at once.
            if (!restorePayload.equals(savedRestorePayLoad)) {
                // restorePayload和之前存储的不一样，需要重新调登录.
                SessionCleaner.clear();
                clearCache();
                // Must follow clearCache, which empties the stored payload, or the new value would
                // be wiped before authLogin.
                saveRestorePayload(restorePayload);
                authLogin();
            }
        } else {
            // 还没有初始化SDK，先把参数存内存里，调login的时候再取出来存到本地.
            SessionCleaner.clear();
            clearCache();
            // Kept only in memory; clearCache above emptied the stored payload, so
            // resolveRestorePayload picks this one up at login.
            this.tmpRestorePayload = restorePayload;
        }
    }

    private void updateLoginInfo(LoginInfoBean loginInfoBean) {
        synchronized (lock) {
            UserInfoBean user = loginInfoBean.getUserInfo();
            // A missing user or empty token is reported and leaves every field as it was.
            if (user == null || user.getToken().isEmpty()) {
                Logger.warn(HTTP_CLIENT_TAG, "更新用户数据，token为空");
                new ErrorReporter().report(1, 2, "请求到的数据为空");
                return;
            }

            Logger.info(HTTP_CLIENT_TAG, "updateLoginInfo loginInfo: " + user.getRestorePayLoad());
            // Memory is set first, then the four stored fields from the same user object, all
            // inside the lock.
            setUserInfo(user);
            CompatUtil.putString(BIZ_TOKEN_PREF_NAME, user.getToken());
            CompatUtil.putLong(USER_ID_PREF_NAME, user.getUid());
            // Overwrites the stored payload even when the response carries an empty one.
            CompatUtil.putString(RESTORE_PAYLOAD_PREF_NAME, user.getRestorePayLoad());
            CompatUtil.putBoolean(ACCOUNT_IS_LOGIN_PREF_NAME, true);

            IGameAccountCallback callback = AppContext.getGameAccountCallback();

            // The callback is skipped when there is no payload or no registered callback; the game
            // token request below runs either way.
            if (!TextUtils.isEmpty(user.getRestorePayLoad()) && callback != null) {
                callback.onGameAccount(user.getRestorePayLoad());
            }

            // token拿到以后，去换gameToken.
            GameTokenRequester.requestGameToken();
        }
    }
}
