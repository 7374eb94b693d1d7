/*
 * Holds the game list, tabs, ad config and related-game lists in static fields for the whole
 * process. loadCache fills the first three from JSON cache files, but only where a part is still
 * null, so data the server already delivered is not replaced by the older cache. The save methods
 * replace a part outright, and the getters return it without copying. Related games live in a
 * concurrent map keyed by the caller's string and are never read from disk.
 */
package com.cmcm.cmgame.ad;

import android.content.Context;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.FileStore;
import com.cmcm.cmgame.utils.PathUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game data in memory: the game list, the tabs, the ad config and the related games. The
 * first three come from the cache files of the last fetch until the server answers.
 */
public class GameDataStore {

    /**
     * volatile, so a value saved on one thread is seen by other threads without locking.
     */
    private static volatile CmGameSdkInfo sdkInfo;
    private static volatile CmGameClassifyTabsInfo classifyTabsInfo;
    private static volatile CmGameAdConfig adConfig;
    private static final Map<String, List<CmRelatedGameBean>> relatedGames = new ConcurrentHashMap<>();

    /**
     * Reads the cache files written by GameDataRequest; a missing or broken file leaves that
     * part empty.
     */
    public static void loadCache(Context context) {
        File cacheDir = FileStore.getCacheFile(context);
        if (cacheDir == null) {
            return;
        }
        String dir = PathUtils.withSeparator(cacheDir.getPath());
        Gson gson = new Gson();
        // All three reads share one try, so an exception on the first file leaves the other two
        // unread as well.
        try {
            String text = FileStore.readText(dir + "cmgamenetinfo.json");
            // A part is filled only while it is still empty, so a server answer that arrived first
            // wins.
            if (text != null && sdkInfo == null) {
                sdkInfo = gson.fromJson(text, CmGameSdkInfo.class);
            }
            text = FileStore.readText(dir + "cmgamenet_classify_info_1.json");
            if (text != null && classifyTabsInfo == null) {
                classifyTabsInfo = gson.fromJson(text, CmGameClassifyTabsInfo.class);
            }
            text = FileStore.readText(dir + "cmgamenet_ad_config.json");
            if (text != null && adConfig == null) {
                adConfig = gson.fromJson(text, CmGameAdConfig.class);
            }
        } catch (Exception e) {
            // A broken cache is refetched by the next refresh.
        }
    }

    public static CmGameSdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public static void saveSdkInfo(CmGameSdkInfo info) {
        sdkInfo = info;
    }

    public static CmGameClassifyTabsInfo getClassifyTabsInfo() {
        return classifyTabsInfo;
    }

    public static void saveClassifyInfo(CmGameClassifyTabsInfo info) {
        classifyTabsInfo = info;
    }

    public static CmGameAdConfig getAdConfig() {
        return adConfig;
    }

    public static void saveAdConfig(CmGameAdConfig config) {
        adConfig = config;
    }

    public static List<CmRelatedGameBean> getRelatedGames(String key) {
        // A null key returns null rather than reaching ConcurrentHashMap, which rejects null keys.
        return key == null ? null : relatedGames.get(key);
    }

    public static void saveRelatedGames(String key, List<CmRelatedGameBean> games) {
        // ConcurrentHashMap accepts neither null keys nor null values, so both are filtered out; a
        // repeated key replaces the old list.
        if (key != null && games != null) {
            relatedGames.put(key, games);
        }
    }

    /**
     * The game of the list with this id, or null.
     */
    public static GameInfo getGameInfo(String gameId) {
        // Read once into a local so a concurrent save can't swap the list between the null check
        // and the loop.
        CmGameSdkInfo info = sdkInfo;
        if (gameId == null || info == null || info.getGameList() == null) {
            return null;
        }
        // Linear scan; if ids repeat, the first matching game wins.
        for (GameInfo game : info.getGameList()) {
            if (gameId.equals(game.getGameId())) {
                return game;
            }
        }
        return null;
    }
}
