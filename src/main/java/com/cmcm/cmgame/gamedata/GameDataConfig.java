/*
 * Serves two roles: an instance is a template ad size, express_width by express_height, both 0
 * when absent, and the static methods look up slot ids and sizes in the ad config held by
 * GameDataStore. Every static method goes through ads(), which substitutes an empty CmGameAdConfig
 * when none is loaded, so a missing config makes the lookups return null instead of throwing.
 */
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.ad.GameDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

/**
 * The ad slot ids of the fetched ad config, and the size of a template (express) ad slot: each
 * config getter returns the size block of one slot kind, or null when the config has none.
 */
public class GameDataConfig {

    private int express_width;
    private int express_height;

    public int getExpress_width() {
        return express_width;
    }

    public int getExpress_height() {
        return express_height;
    }

    private static CmGameAdConfig ads() {
        // A fresh empty config is made on each call while the config is missing; nothing is stored
        // back, so a later save is picked up at once.
        CmGameAdConfig config = GameDataStore.getAdConfig();
        return config == null ? new CmGameAdConfig() : config;
    }

    /** Size of the in-game interstitial template. */
    public static GameDataConfig getConfig() {
        return ads().getInterstitialExpress();
    }

    public static GameDataConfig getBannerExpressConfig() {
        return ads().getBannerExpress();
    }

    public static GameDataConfig getInteractionExpressConfig() {
        return ads().getInteractionExpress();
    }

    /** Size of the game-list feed template. */
    public static GameDataConfig getExpressConfig() {
        return ads().getGameListExpress();
    }

    /** Size of the exit-game feed template. */
    public static GameDataConfig getExpressAdConfig() {
        return ads().getExitExpress();
    }

    /**
     * Slot ids are returned as stored; a null or empty id is not filtered here.
     */
    public static String getRewardVideoId() {
        return ads().getRewardVideoId();
    }

    public static String getFullVideoId() {
        return ads().getFullVideoId();
    }

    public static String getExpressBannerId() {
        return ads().getExpressBannerId();
    }

    public static String getBannerAdId() {
        return ads().getBannerId();
    }

    public static String getInteractionAdId() {
        return ads().getInteractionId();
    }

    public static String getExpressInteractionId() {
        return ads().getExpressInteractionId();
    }

    public static String getFeedAdId() {
        return ads().getExitFeedId();
    }

    public static String getExpressFeedAdId() {
        return ads().getExitExpressFeedId();
    }

    /**
     * The plain feed id and the template feed id of the game list come from separate keys,
     * game_list_feed_id and game_list_express_feed_id.
     */
    public static String getFeedId() {
        return ads().getGameListFeedId();
    }

    public static String getExpressFeedId() {
        return ads().getGameListExpressFeedId();
    }

    public static String getGameListFeedId() {
        return ads().getGameListExpressFeedId();
    }
}
