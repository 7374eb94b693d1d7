/*
 * Obtains and caches a game token for the cmcp channel by exchanging the account token held by
 * AccountManager. getGameToken returns the stored value at once and, when that value is missing or
 * more than an hour old, starts requestGameToken in the background, so a caller may get null or an
 * older token on that call. A successful response is saved to the "cmcp" and "cmcp-expire-time"
 * preferences and stamps lastTokenTime. Failures go through retryGameToken, which counts attempts
 * in shared static state.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.bean.ResponseBean;
import com.cmcm.cmgame.bean.TokenGetBean;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.CompatUtil;
import com.cmcm.cmgame.utils.HttpClient;
import com.cmcm.cmgame.utils.JsonUtils;
import com.cmcm.cmgame.utils.ThreadHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 负责游戏token的请求工作。 */
public class GameTokenRequester {

    /** 获取game token失败时的重试次数 */
    private static int refreshRetryCount = 0;
    /** 记录游戏token请求时间 */
    private static long lastTokenTime;

    /**
     * 请求cmcp的 game token
     */
    public static void requestGameToken() {
        // The stored token and expiry are read only for the debug log below; the request does not
        // depend on them.
        String gameToken = CompatUtil.getString("cmcp", "");
        long startExpireTime = CompatUtil.getLong("cmcp-expire-time", -1);
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        final String token = AccountManager.getInstance().getToken2();
        // True when the stored expiry is more than 30 days after now; for example, expiry at now
        // plus 40 days gives true. With the default of -1 it is always false.
        boolean isTempGameToken = startExpireTime - 30 * 24 * 3600 > currentTimeSecond;
        // Without an account token there is nothing to exchange, so the method only logs and
        // returns.
        if (TextUtils.isEmpty(token)) {
            Logger.debug("gamesdk_token", "requestH5GameToken token is null and isTempGameToken: "
                    + isTempGameToken + " savedGameToken: " + maskSecret(gameToken));
            return;
        }
        final boolean isTempToken = isTempGameToken;
        // 异步获取登录信息
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {

                // 请求url
                TokenGetBean tokenGetBean = new TokenGetBean();
                // The body asks for the cmcp channel only, which is the key read from the response
                // map below.
                tokenGetBean.setApp_id(CmGameSdk.getCmGameAppInfo().getAppId());
                tokenGetBean.setToken(token);
                List<String> fromList = new ArrayList<>();
                fromList.add("cmcp");
                tokenGetBean.setChannel_id(fromList);

                String request = JsonUtils.toJson(tokenGetBean);
                String url = PayUrls.getTokenUrl();

                try {
                    Logger.debug("gamesdk_token", "getTokenUrl: " + url +
                            " request params: " + maskSecret(request));
                    String response = HttpClient.request(url, null, request);
                    // The response is parsed as a map from channel name to token data.
                    ResponseBean<Map<String, GameTokenBean>> responseBean =
                            JsonUtils.fromJson(new TypeToken<ResponseBean<Map<String, GameTokenBean>>>() {
                            }, response);
                    //解析登录信息
                    if (responseBean != null && responseBean.isSuccess()) {
                        Map<String, GameTokenBean> data = responseBean.getData();
                        GameTokenBean cmcpData = data == null ? null : data.get("cmcp");
                        if (cmcpData != null) {
                            String game_token = cmcpData.getGame_token();
                            long expire_time = cmcpData.getExpire_time();
                            Logger.debug("gamesdk_token", "saveGameTokenToLocal isTempGameToken: " + isTempToken
                                    + " game_token: " + maskSecret(game_token) + " expire_time: " + expire_time
                                    + " response: " + maskSecret(response));
                            saveGameToken(cmcpData);
                            // lastTokenTime is stamped only on success, so isTokenStale keeps
                            // reporting stale after failures.
                            lastTokenTime = System.currentTimeMillis();
                        } else {
                            //解析错误
                            Logger.debug("gamesdk_token", "initGameAccountInfo fail response: " + response);
                            new ErrorReporter().report(3, 2, "请求到的数据为空");
                            // Every failure path retries and reports error type 3, with sub-code 2
                            // here and 1 and 3 in the branches below.
                            retryGameToken();
                        }
                    } else {
                        Logger.debug("gamesdk_token", "initGameAccountInfo fail2 response: " + response);
                        retryGameToken();
                        new ErrorReporter().report(3, 1, "请求失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
                    retryGameToken();
                    new ErrorReporter().report(3, 3, "请求异常");
                }
            }

            @Override
            public String getName() {
                return "initGameAccountInfo";
            }
        });
    }

    //多久刷新一次token
    private static boolean isTokenStale() {
        // Stale when no token has been obtained in this process (lastTokenTime is still 0) or more
        // than one hour has passed; for example, 59 minutes gives false and 61 minutes gives true.
        long current = System.currentTimeMillis();
        if (lastTokenTime == 0L) {
            return true;
        }
        if (current - lastTokenTime <= TimeUnit.HOURS.toMillis(1)) {
            return false;
        } else {
            return true;
        }
    }

    private static void retryGameToken() {
        // Allows three further requests after failures; on the next failure the counter goes back
        // to 0 and no request is made. Each retry schedules a new background task through
        // requestGameToken rather than running the request on this thread.
        if (refreshRetryCount < 3) {
            refreshRetryCount++;
            requestGameToken();
        } else {
            refreshRetryCount = 0;
        }
    }

    /**
     * @return 本地保存的game token，必要时重新请求
     */
    public static String getGameToken() {
        // Without an account token it starts login and returns null, so the caller has to ask
        // again later.
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken2())) {
            AccountManager.getInstance().login();
            return null;
        }
        String gameToken = CompatUtil.getString("cmcp", null);
        long gameTokenExpireTime = CompatUtil.getLong("cmcp-expire-time", 0);
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        Logger.debug("gamesdk_token", "getGameToken isLogin: "
                + AccountManager.getInstance().hasToken()
                + " gameToken: " + maskSecret(gameToken)
                + " expireTime: " + gameTokenExpireTime
                + " curTimeSecs: " + currentTimeSecond);
        // The request only refreshes storage for later calls; this call still returns the value
        // read above, which may be null.
        if (TextUtils.isEmpty(gameToken) || isTokenStale()) {
            requestGameToken();
        }
        return gameToken;
    }

    /**
     * 保存游戏的key
     */
    private static void saveGameToken(GameTokenBean cmcpData) {
        // A null bean leaves both stored values unchanged.
        if (cmcpData == null) {
            return;
        }
        CompatUtil.putString("cmcp", cmcpData.getGame_token());
        CompatUtil.putLong("cmcp-expire-time", cmcpData.getExpire_time());
    }

    // 日志中不输出token明文
    private static String maskSecret(String value) {
        // Null or empty values are logged as they are, so a log shows whether a value exists
        // without revealing its content.
        return TextUtils.isEmpty(value) ? value : "***";
    }
}
