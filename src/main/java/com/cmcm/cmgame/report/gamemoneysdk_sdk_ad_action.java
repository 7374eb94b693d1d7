/*
 * Logs one ad action as a debug line under gamesdk_adAction, built from the game, ad id, action,
 * scene, type and source.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * The ad action report (table gamemoneysdk_sdk_ad_action), written to the log.
 */
public class gamemoneysdk_sdk_ad_action {

    public void doReportEx(String gameName, String adId, String extra, byte action, String adScene,
                           String gameName2, String adType, String adSource) {
        // action is a byte, so it prints as its decimal number and a negative value keeps its
        // sign.
        Logger.debug("gamesdk_adAction", "game: " + gameName + " ad: " + adId + " action: " + action
                + " scene: " + adScene + " type: " + adType + " source: " + adSource);
    }
}
