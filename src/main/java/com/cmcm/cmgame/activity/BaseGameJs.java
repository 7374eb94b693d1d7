/*
 * Methods exposed to page JavaScript through WebView's JavascriptInterface. Each call reads
 * current state from AppContext, AccountManager, DeviceInfoHolder or CmGameSdk and returns a
 * primitive or a JSON string built by JsonUtils, and openGameById starts a game. No state is kept
 * between calls, so every answer reflects the values at the time of the call.
 */
package com.cmcm.cmgame.activity;

import android.webkit.JavascriptInterface;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.DeviceInfoHolder;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseGameJs {

    @JavascriptInterface
    public String getAppId() {
        return AppContext.getAppId();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // A fresh bean is built on each call from the current uid and account token, so a changed
        // token shows up on the next call.
        UserInfoBean user = new UserInfoBean();
        user.setUid(AppContext.getUid());
        user.setToken(AccountManager.getInstance().getToken2());
        return JsonUtils.toJson(user);
    }

    @JavascriptInterface
    public String getVersionCode() {
        // Fixed string, independent of any runtime value.
        return "3.0";
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        Set<Map.Entry<String, Object>> data = DeviceInfoHolder.create(AppContext.getContext()).valueSet();
        // The entries are copied into a plain HashMap, so the JSON is built from a map with the
        // same keys and values.
        Map<String, Object> resultMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : data) {
            resultMap.put(entry.getKey(), entry.getValue());
        }
        return JsonUtils.toJson(resultMap);
    }

    @JavascriptInterface
    public boolean isShowReward() {
        return AppContext.isShowReward();
    }

    @JavascriptInterface
    public boolean isShowVip() {
        return AppContext.isShowVip();
    }

    @JavascriptInterface
    public String getGameList() {
        List<String> gameIdList = new ArrayList<>();
        List<GameInfo> list = CmGameSdk.getGameInfoList();
        // A null game list yields an empty JSON array instead of an error.
        if (list != null) {
            for (GameInfo gameInfo : list) {
                gameIdList.add(gameInfo.getGameId());
            }
        }
        return JsonUtils.toJson(gameIdList);
    }

    @JavascriptInterface
    public String getGameNameByID(String gameId) {
        GameInfo gameInfo = CmGameSdk.getGameInfoByGameId(gameId);
        if (gameInfo != null) {
            return gameInfo.getName();
        } else {
            // An unknown id gives an empty string instead of null.
            return "";
        }
    }

    @JavascriptInterface
    public void openGameById(String gameId) {
        CmGameSdk.startH5Game(gameId);
    }
}
