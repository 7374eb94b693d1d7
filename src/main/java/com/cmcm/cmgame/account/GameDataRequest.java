/*
 * Fetches game configuration from the server on background tasks, caches it, and sends play
 * reports. refreshGameList starts two fetches, game info and classify tabs, which share a static
 * two-count latch. Each fetch counts the latch down in its finally block, so the waiting task
 * resumes whether that fetch succeeded, failed or threw. A fetch stores server data through
 * GameDataStore, and as a JSON file in the cache directory, only when its Gson form differs from
 * the local copy; it then sets a shared flag. The waiter sends a local broadcast if either flag is
 * set or the caller forced it. Ad config and related games are fetched and stored in a similar
 * way, while the two report methods post JSON and store nothing.
 */
package com.cmcm.cmgame.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cmcm.cmgame.request.AppRequestParams;
import com.cmcm.cmgame.ad.GameDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.response.ClassifyTabsResponse;
import com.cmcm.cmgame.gamedata.response.RelatedGamesResponse;
import com.cmcm.cmgame.gamedata.response.SdkInfoResponse;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.CompatUtil;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.FileStore;
import com.cmcm.cmgame.utils.HttpClient;
import com.cmcm.cmgame.utils.PathUtils;
import com.cmcm.cmgame.utils.ThreadHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class GameDataRequest {
    /**
     * Endpoint URLs are fixed when the class is first initialized, so later changes to the base
     * URL do not reach them.
     */
    private static final String gameInfoUrl = AppContext.getBaseUrl() + "/xyx_sdk/config/get_game_info";
    private static final String styleTabsUrl = AppContext.getBaseUrl() + "/xyx_sdk/config/get_style3_tabs";
    private static final String supportUrl = AppContext.getBaseUrl() + "/xyx_sdk/config/support";

    /**
     * A new two-count latch replaces this on every refreshGameList call; both request tasks count
     * down this shared field, so it must be assigned before they run.
     */
    private static CountDownLatch refreshLatch;
    /**
     * requestGameInfo and requestClassifyTabs set these to true when the server data differed from
     * the local copy and was saved; refreshGameList reads them to decide whether to broadcast.
     */
    private static boolean gameInfoUpdated = false;
    private static boolean classifyInfoUpdated = false;

    /**
     * 获取游戏详细信息
     */
    private static void requestGameInfo() {

        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    // The GET query carries the app id, a fixed version string, the uid as decimal
                    // text, the platform and the Android id.
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", AppContext.getAppId());
                    params.put("ver", "1.1.9_20200409141100");
                    params.put("uid", Long.toString(AppContext.getUid()));
                    params.put("platform", "android");
                    params.put("x", DeviceUtils.getAndroidId(AppContext.getContext()));
                    // A null result is treated as a failed request and only logged; a non-success
                    // response logs the server's ret code instead.
                    SdkInfoResponse infoResult = HttpClient.getJson(gameInfoUrl,
                            params, SdkInfoResponse.class);
                    if (infoResult != null) {
                        if (infoResult.isSuccess()) {
                            CmGameSdkInfo localInfo = GameDataStore.getSdkInfo();
                            CmGameSdkInfo netInfo = infoResult.getData();
                            // Change detection compares the Gson JSON of both objects, so
                            // identical fields give equal strings and nothing is saved or flagged.
                            // A null local copy serializes to "null", so the first fetch that
                            // returns data counts as changed.
                            if (!TextUtils.equals(new Gson().toJson(localInfo), new Gson().toJson(netInfo))) {
                                Logger.info("gamesdk_GameData",
                                        "getGameData success and net data is not equal to local data");
                                // Marks the object as coming from the server before it is stored
                                // and written to disk.
                                netInfo.setFromRemote(true);
                                GameDataStore.saveSdkInfo(netInfo);

                                // The same JSON is also written to a file in the cache directory;
                                // if no cache directory is returned, only GameDataStore is
                                // updated.
                                File cacheFile = FileStore.getCacheFile(AppContext.getContext());
                                if (cacheFile != null) {
                                    FileStore.writeText(PathUtils.withSeparator(cacheFile.getPath()) +
                                            "cmgamenetinfo.json", new Gson().toJson(netInfo));
                                }

                                gameInfoUpdated = true;
                            } else {
                                Logger.info("gamesdk_GameData", "getGameData success and net data is equal to local data");
                            }
                        } else {
                            Logger.warn("gamesdk_GameData", "Request " + gameInfoUrl + " error and ret:" + infoResult.getError().getRet());
                        }
                    } else {
                        Logger.warn("gamesdk_GameData", "Request " + gameInfoUrl + " error");
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_GameData", "GetGameData error", e);
                } finally {
                    // Counting down in finally lets refreshGameList's await end on every outcome,
                    // including an exception or unchanged data.
                    refreshLatch.countDown();
                }
            }

            @Override
            public String getName() {
                return "getGameData";
            }
        });
    }

    /**
     * 获取游戏分类信息
     */
    private static void requestClassifyTabs() {
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", AppContext.getAppId());
                    params.put("ver", "1.1.9_20200409141100");
                    params.put("uid", Long.toString(AppContext.getUid()));
                    params.put("platform", "android");
                    params.put("x", DeviceUtils.getAndroidId(AppContext.getContext()));
                    // Same flow as requestGameInfo, but for tab data: it saves with
                    // saveClassifyInfo, uses its own cache file name and sets classifyInfoUpdated.
                    ClassifyTabsResponse c3tabResult = HttpClient.getJson(styleTabsUrl,
                            params, ClassifyTabsResponse.class);
                    if (c3tabResult != null) {
                        if (c3tabResult.isSuccess()) {
                            CmGameClassifyTabsInfo localInfo = GameDataStore.getClassifyTabsInfo();
                            CmGameClassifyTabsInfo netInfo = c3tabResult.getData();
                            if (!TextUtils.equals(new Gson().toJson(localInfo), new Gson().toJson(netInfo))) {
                                Logger.info("gamesdk_GameData",
                                        "getGameClassifyData success and net data is not equal to local data");
                                netInfo.setFromRemote(true);
                                GameDataStore.saveClassifyInfo(netInfo);

                                File cacheFile = FileStore.getCacheFile(AppContext.getContext());
                                if (cacheFile != null) {
                                    FileStore.writeText(PathUtils.withSeparator(cacheFile.getPath()) +
                                            "cmgamenet_classify_info_1.json", new Gson().toJson(netInfo));
                                }

                                classifyInfoUpdated = true;
                            } else {
                                Logger.info("gamesdk_GameData", "getGameClassifyData success and net data is equal to local data");
                            }
                        } else {
                            Logger.warn("gamesdk_GameData", "Request " + styleTabsUrl + " error and ret:" + c3tabResult.getError().getRet());
                        }
                    } else {
                        Logger.warn("gamesdk_GameData", "Request " + styleTabsUrl + " error");
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_GameData", "GetGameClassifyData error", e);
                } finally {
                    // This is the latch's second count-down, matching the count of 2 set in
                    // refreshGameList.
                    refreshLatch.countDown();
                }
            }

            @Override
            public String getName() {
                return "getGameClassifyData";
            }
        });
    }

    /**
     * Fetches both configs and, once both have finished, broadcasts action_refresh_game_list when
     * force is true or either fetch saved new data. The waiting runs inside its own task, so the
     * caller does not block.
     */
    public static void refreshGameList(final boolean force) {
        // Must be created before either request task starts, because both count it down; the count
        // of 2 matches the two requests.
        refreshLatch = new CountDownLatch(2);
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    // These calls only queue the fetches; the await below is what waits for them
                    // to finish.
                    requestGameInfo();
                    requestClassifyTabs();
                    // 等待两个请求都结束
                    refreshLatch.await();

                    // Example: force is false, game info is unchanged, and the tabs changed and
                    // set classifyInfoUpdated, so the broadcast is still sent.
                    if (force || gameInfoUpdated || classifyInfoUpdated) {
                        Logger.info("gamesdk_GameData", "requestGameListConfig");

                        LocalBroadcastManager.getInstance(AppContext.getContext())
                                .sendBroadcast(new Intent("action_refresh_game_list"));
                    }
                } catch (InterruptedException e) {
                    // If the wait is interrupted, no broadcast is sent.
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "GetNetworkData";
            }
        });
    }

    /**
     * Builds the POST body by joining strings: common params from AppRequestParams, the scene,
     * scene_params with last_played_game when gameId is non-empty, a fixed count of 8 and the
     * Android id. For scene s and gameId g the body is
     * {"common":...,"scene":"s","scene_params":{"last_played_game":"g"},"count":8,"x":"..."}. With
     * an empty gameId the scene_params entry is left out.
     */
    private static String buildRelatedGamesParams(String scene, String gameId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"common\":" + new AppRequestParams().toJson() + ",");
        sb.append("\"scene\":\"" + scene + "\",");
        if (!TextUtils.isEmpty(gameId)) {
            JsonObject block = new JsonObject();
            block.addProperty("last_played_game", gameId);
            sb.append("\"scene_params\":" + block.toString() + ",");
        }
        sb.append("\"count\":8,");
        sb.append("\"x\":\"" + DeviceUtils.getAndroidId(AppContext.getContext()) + "\"}");

        return sb.toString();
    }

    /**
     * 上报游戏进度
     */
    public static void reportGameData(final String gameId, final String gameData) {
        // Returns at once when the SDK is disabled; reportPlayDuration has no such check.
        if (!AppContext.isSdkEnabled()) {
            return;
        }

        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    // The body holds a common block (account token, uid, device id, app id) plus
                    // game_id and the parsed game_data.
                    JSONObject body = new JSONObject();

                    JSONObject common = new JSONObject();
                    common.put("token", AccountManager.getInstance().getToken2());
                    common.put("uid", String.valueOf(AppContext.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(AppContext.getContext()));
                    common.put("app_id", AppContext.getAppId());

                    body.put("common", common);
                    body.put("game_id", gameId);

                    // gameData must be a JSON object string; if it cannot be parsed, a
                    // JSONException is caught below and logged, and nothing is sent.
                    JSONObject data = new JSONObject(gameData);

                    body.put("game_data", data);

                    String url = "https://reward-api.example/xyxjili/gamedata/report";
                    // The callback only logs the outcome, and a failed report is not retried.
                    HttpClient.postAsync(url, RequestBody.create(HttpClient.MEDIA_TYPE_JSON, body.toString())
                            , new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.debug("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Logger.error("gamesdk_GameData", "reportTotalPlayTime onFailure: ", t);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }

            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }
        });
    }

    // 获取广告类型的config
    public static void requestAdConfig(String appId, boolean defaultAd) {
        final String configUrl;
        // defaultAd picks the shared default config path instead of the one keyed by appId.
        if (defaultAd) {
            configUrl = "https://config-cdn.example/gamesdk/" + "default" + "/cmgamesdk_ad_config.json";
        } else {
            configUrl = "https://config-cdn.example/gamesdk/" + appId + "/cmgamesdk_ad_config.json";
        }
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    // The raw response text is parsed into CmGameAdConfig and also cached exactly
                    // as received; unlike the other fetches, it is saved without comparing it to
                    // the local copy.
                    String configResult = HttpClient.request(configUrl, null, null);
                    Logger.info("gamesdk_GameData", "getGameAdConfigData got response:" + configResult.length());

                    if (!TextUtils.isEmpty(configResult)) {
                        // A response that Gson cannot parse throws and is caught below, so nothing
                        // is stored.
                        CmGameAdConfig adConfig = new Gson().fromJson(configResult, CmGameAdConfig.class);
                        adConfig.setFromRemote(true);
                        GameDataStore.saveAdConfig(adConfig);
                        File cacheFile = FileStore.getCacheFile(AppContext.getContext());
                        if (cacheFile != null) {
                            FileStore.writeText(PathUtils.withSeparator(cacheFile.getPath()) +
                                            "cmgamenet_ad_config.json", configResult);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_GameData", "GetGameAdConfigData error", e);
                }
            }

            @Override
            public String getName() {
                return "getGameAdConfigData";
            }
        });
    }

    /**
     * Looks up cached related games keyed by gameId when one is given, otherwise by scene, and
     * returns without a request when that list is non-empty. Otherwise it posts the built params
     * with a signature header and stores a non-empty result under the same key.
     */
    public static void requestRelatedGames(String scene, String gameId) {
        List<CmRelatedGameBean> gameBeans = null;
        if (!TextUtils.isEmpty(gameId)) {
            gameBeans = GameDataStore.getRelatedGames(gameId);
        } else {
            gameBeans = GameDataStore.getRelatedGames(scene);
        }
        // Example: scene "s", gameId empty, and three games cached under "s" means an early
        // return; a null or empty list goes on to the network.
        if (gameBeans != null && gameBeans.size() > 0) {
            if (CompatUtil.isDebug()) {
                Logger.debug("gamesdk_GameDataRequest", "getGameRecommendRelatedData scene: " + scene + " gameId: " + gameId);
            }
            return;
        }
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    String paramsJson = buildRelatedGamesParams(scene, gameId);
                    // The signature header is computed over the exact body string that is sent.
                    RelatedGamesResponse response = HttpClient.postJson(
                            "http://personalize-api.example/xyx-personalize/recommend/related_games",
                            HttpClient.buildSignHeader(paramsJson),
                            null,
                            paramsJson,
                            RelatedGamesResponse.class);
                    if (response != null && response.isSuccess()) {
                        List<CmRelatedGameBean> result = response.getData();
                        // A null or empty result is not saved, so the next call for this key
                        // requests again.
                        if (result != null && result.size() > 0) {
                            Logger.info("gamesdk_GameDataRequest", "getGameRecommendRelatedData success and scene: " + scene);
                            if (!TextUtils.isEmpty(gameId)) {
                                GameDataStore.saveRelatedGames(gameId, result);
                            } else {
                                GameDataStore.saveRelatedGames(scene, result);
                            }
                        }
                    } else {
                        Logger.warn("gamesdk_GameDataRequest", "getGameRecommendRelatedData error and scene: " + scene);
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_GameDataRequest", "getGameRecommendRelatedData error", e);
                }
            }

            @Override
            public String getName() {
                return "getGameRecommendRelatedData";
            }
        });
    }

    //上报总时长。
    public static void reportPlayDuration(final String gameId, final int gameTime) {
        // Follows the same report pattern as reportGameData, but with the keys gameid and
        // gametime, sends gameTime as a number, and skips the SDK-enabled check.
        ThreadHelper.execute(new ThreadHelper.NamedTask() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();

                    JSONObject common = new JSONObject();
                    common.put("token", AccountManager.getInstance().getToken2());
                    common.put("uid", String.valueOf(AppContext.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(AppContext.getContext()));
                    common.put("app_id", AppContext.getAppId());

                    body.put("common", common);
                    body.put("gameid", gameId);
                    body.put("gametime", gameTime);

                    String url = "https://reward-api.example/xyxjili/gametime_report";
                    HttpClient.postAsync(url, RequestBody.create(HttpClient.MEDIA_TYPE_JSON, body.toString())
                            , new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.debug("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Logger.error("gamesdk_GameData", "reportTotalPlayTime onFailure: ", t);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }

            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }
        });
    }
}
