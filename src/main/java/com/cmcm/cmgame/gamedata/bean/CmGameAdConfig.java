/*
 * Holds the ad config as read from JSON: ten slot ids, five template sizes, a free-form settings
 * map and a fromRemote flag. GameDataStore fills it with Gson and no name annotations, so the
 * field names are the JSON keys, and renaming a field silently drops its value on load. Each
 * getter returns its field as is, so an absent key gives null, which GameDataConfig passes on as
 * its own null result.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.cmcm.cmgame.gamedata.GameDataConfig;

import java.util.Map;

/**
 * The ad config (cmgamesdk_ad_config.json): ad slot ids, template sizes and the ad switches.
 */
public class CmGameAdConfig {

    /**
     * Each plain slot id has an express_ counterpart; they are separate keys, and either can be
     * missing on its own.
     */
    private String reward_video_id;
    private String full_video_id;
    private String express_banner_id;
    private String banner_id;
    private String interaction_id;
    private String express_interaction_id;
    private String exit_feed_id;
    private String exit_express_feed_id;
    private String game_list_feed_id;
    private String game_list_express_feed_id;

    private GameDataConfig interstitial_express;
    private GameDataConfig banner_express;
    private GameDataConfig interaction_express;
    private GameDataConfig game_list_express;
    private GameDataConfig exit_express;

    /** Switches and numbers by name; a game's own as "gameId_name". */
    private Map<String, Object> settings;

    /**
     * Gson fills it only if the JSON has a fromRemote key; GameDataStore.loadCache never sets it.
     */
    private boolean fromRemote;

    public String getRewardVideoId() {
        return reward_video_id;
    }

    public String getFullVideoId() {
        return full_video_id;
    }

    public String getExpressBannerId() {
        return express_banner_id;
    }

    public String getBannerId() {
        return banner_id;
    }

    public String getInteractionId() {
        return interaction_id;
    }

    public String getExpressInteractionId() {
        return express_interaction_id;
    }

    public String getExitFeedId() {
        return exit_feed_id;
    }

    public String getExitExpressFeedId() {
        return exit_express_feed_id;
    }

    public String getGameListFeedId() {
        return game_list_feed_id;
    }

    public String getGameListExpressFeedId() {
        return game_list_express_feed_id;
    }

    public GameDataConfig getInterstitialExpress() {
        return interstitial_express;
    }

    public GameDataConfig getBannerExpress() {
        return banner_express;
    }

    public GameDataConfig getInteractionExpress() {
        return interaction_express;
    }

    public GameDataConfig getGameListExpress() {
        return game_list_express;
    }

    public GameDataConfig getExitExpress() {
        return exit_express;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }
}
