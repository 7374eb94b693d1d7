/*
 * Holds the app id given at construction, which never changes, and two display switches that stay
 * false until set.
 */
package com.cmcm.cmgame;

/**
 * The host app's settings for the game centre: its app id and which extras it shows.
 */
public class CmGameAppInfo {

    private String appId;
    private boolean showReward;
    private boolean showVip;

    public CmGameAppInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isShowReward() {
        return showReward;
    }

    public void setShowReward(boolean showReward) {
        this.showReward = showReward;
    }

    public boolean isShowVip() {
        return showVip;
    }

    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
    }
}
